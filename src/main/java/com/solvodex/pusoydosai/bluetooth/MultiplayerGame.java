/*
 * Hosts a multi-device game at one four-seat table shared by the local human, remote players each
 * reached through a ConnectedThread, and AI players. The constructor creates aiCount AI players,
 * one remote player per connection with a message handler, and the human, and the total must be
 * four. start() opens the connections, and after a delay deal() shuffles the seating, tells each
 * remote player its seat, broadcasts the state and starts a game thread. That thread plays
 * consecutive AI turns and halts at any active player, human or remote. Remote MOVE and PASS
 * messages are checked against the sender's seat, applied, relayed and followed by a new game
 * thread; each status change also sends the encoded table to every connection. The stopped flag
 * silences messages and loops, and restart() deals a new game.
 */
package com.solvodex.pusoydosai.bluetooth;

import com.solvodex.cards.Game;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.cards.Player;
import com.solvodex.cards.PusoyRules;
import com.solvodex.cards.Seat;
import com.solvodex.pusoydosai.GameCodec;
import com.solvodex.pusoydosai.MessageListener;
import com.solvodex.pusoydosai.MessageType;
import com.solvodex.pusoydosai.SortOrder;
import com.solvodex.search.Goal;
import com.solvodex.search.MoveGenerator;
import com.solvodex.search.SearchException;
import com.solvodex.search.SearchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MultiplayerGame implements GameSession {
	/**
	 * Volatile because deal() replaces the table on a background thread while message handlers and
	 * the UI read it.
	 */
	volatile Game table;
	private GameUiListener listener;
	final AtomicBoolean stopped = new AtomicBoolean(false);
	final AtomicBoolean turnActive = new AtomicBoolean(false);
	final AtomicBoolean myTurn = new AtomicBoolean(false);
	MoveGenerator rules = new PusoyRules();
	/**
	 * Set by deal() after shuffling; -1 until the first deal.
	 */
	volatile int humanIndex = -1;
	int moveTimeMillis = 3000;
	private int threadCount = 1;
	private String status = "Loading...";
	/**
	 * Players in creation order, which deal() shuffles; seats holds the resulting table order.
	 */
	final List<Player> players = new ArrayList<Player>();
	final Player[] seats = new Player[4];
	/**
	 * Makes the think threads of one seat take turns between beforeSimulation and afterSimulation.
	 */
	SearchListener lock = new SearchListener() {
		Lock lock = new ReentrantLock();

		@Override
		public void beforeSimulation() {
			lock.lock();
		}

		@Override
		public void afterSimulation() {
			lock.unlock();
		}
	};
	SortOrder sortMode = SortOrder.BYVALUE;
	/**
	 * One connection per remote player; the constructor reads entries 0 to 2 - aiCount.
	 */
	ConnectedThread[] connections;
	String humanName;
	Player human;

	public MultiplayerGame(int moveTimeMillis, int aiCount,
			ConnectedThread[] connections, String humanName) {
		this.moveTimeMillis = moveTimeMillis;
		this.connections = connections;
		this.humanName = humanName;
		// Set up players.
		for (int i = 0; i < aiCount; ++i) {
			Player p = new Player();
			p.setActive(false);
			p.setName("Ai no. " + (i + 1));
			players.add(p);
		}
		// Remote players fill the seats left after the AI players and the human, e.g. aiCount 1
		// gives two remote players on connections[0] and [1]; each keeps an empty name until a
		// NAME message arrives.
		for (int i = 0; i < 4 - aiCount - 1; ++i) {
			final Player player = new Player();
			player.setActive(true);
			player.setName("");
			player.setAttachment(connections[i]);
			players.add(player);
			connections[i].setListener(new MessageListener() {
				@Override
				public void onMessage(MessageType type, String message) {
					// After disconnect, or during restart before play resumes, incoming messages
					// are ignored.
					if (stopped.get()) {
						return;
					}
					switch (type) {
					case DISCONNECT:
						disconnect();
						// A disconnect from any remote player stops the whole game and cancels
						// every connection.
						listener.onUiEvent(GameEvent.DISCONNECTED);
						break;
					case MOVE:
						// A MOVE body is "seat,cards": the seat index, then the encoded cards.
						String[] split = message.split(",");
						int seatIdx = Integer.parseInt(split[0]);
						// A connection may only move for the seat its own player holds; isSeatOf
						// also rejects out-of-range indexes.
						if (!isSeatOf(seatIdx, player)) {
							break;
						}
						Hand moveHand = GameCodec.decodeCards(split[1]);
						table.applyMove(seats[seatIdx],
								Move.playMove(moveHand));
						broadcastState();
						announce(seats[seatIdx].getName() + " moved.");
						getListener().onUiEvent(GameEvent.REFRESHUI);
						// The card field of a MOVE message is a fixed placeholder.
						broadcast(MessageType.MOVE, seatIdx + ",AA");
						listener.onUiEvent(GameEvent.PLAYSOUND);
						listener.onUiEvent(GameEvent.VIBRATE);
						// A new game thread plays any AI turns that come next.
						newGameThread().start();
						break;
					case NAME:
						// The trimmed name is broadcast, and if it is this player's turn the
						// status is rebuilt so it shows the new name.
						player.setName(message.trim());
						broadcastState();
						if (isStarted() && table.getSide() == player) {
							announce(player.getName() + "'s turn.");
						}
						getListener().onUiEvent(GameEvent.REFRESHUI);
						break;
					case PASS:
						// A PASS body holds only the seat index.
						seatIdx = Integer.parseInt(message);
						if (!isSeatOf(seatIdx, player)) {
							break;
						}
						table.applyMove(seats[seatIdx], Move.passMove());
						broadcastState();
						announce(seats[seatIdx].getName() + " passed.");
						getListener().onUiEvent(GameEvent.REFRESHUI);
						broadcast(MessageType.PASS, "" + seatIdx);
						listener.onUiEvent(GameEvent.VIBRATE);
						newGameThread().start();
						break;
					default:
						break;
					}
				}
			});
		}
		human = new Player();
		human.setActive(true);
		players.add(human);
		human.setName(humanName);
		if (players.size() != 4) {
			throw new IllegalStateException();
		}
	}

	private boolean isSeatOf(int seatIdx, Player player) {
		// Before the first deal, seats holds only nulls, so no player matches.
		return seatIdx >= 0 && seatIdx < seats.length
				&& seats[seatIdx] == player;
	}

	private void deal() {
		// Each deal randomises the seating, so humanIndex must be recomputed.
		Collections.shuffle(players);
		humanIndex = players.indexOf(human);
		for (int i = 0; i < 4; ++i) {
			seats[i] = players.get(i);
			// Hands and move lists are reset before the new Game is built on these seats.
			seats[i].getHand().clear();
			seats[i].setMoves(null);
		}
		table = new Game(seats);
		for (int i = 0; i < 4; ++i) {
			Player p = players.get(i);
			if (!p.isActive()) {
				p.setSeat(new Seat(table, p, rules, 0.5f, Goal.PlayerMustWin));
			}
			// Each remote player learns its seat index i through a PLAYERINDEX message.
			if (p.isActive() && p.getAttachment() != null) {
				((ConnectedThread) p.getAttachment()).sendMessage(
						MessageType.PLAYERINDEX, "" + i);
			}
		}
		human.getHand().sortNatural();
	}

	@Override
	public void start() {
		if (getListener() == null) {
			throw new IllegalStateException();
		}
		// Connections start first, so NAME messages can arrive during the three-second wait before
		// the deal.
		for (ConnectedThread c : connections) {
			c.start();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e1) {
				}
				deal();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				broadcastState();
				newGameThread().start();
			}
		}.start();
	}

	@Override
	public void setUiListener(GameUiListener listener) {
		this.listener = listener;
	}

	@Override
	public Hand getHand() {
		return human.getHand().copy();
	}

	@Override
	public Hand getOpponentHand(int offset) {
		if (offset < 1 || offset > 3) {
			throw new IllegalArgumentException();
		}
		// The offset counts seats from the human, e.g. humanIndex 2 with offset 3 gives 5%4 = 1.
		int index = (humanIndex + offset) % 4;
		Hand r = table.getSeats()[index].getHand().copy();
		r.sortNatural();
		return r;
	}

	@Override
	public Hand getLastPlayed() {
		return table.getLastPlayed() == null ? new Hand() : table
				.getLastPlayed();
	}

	@Override
	public String getOpponentName(int offset) {
		if (offset < 1 || offset > 3) {
			throw new IllegalArgumentException();
		}
		int index = (humanIndex + offset) % 4;
		return table.getSeats()[index].getName();
	}

	@Override
	public MoveResult playMove(Move move) {
		MoveResult r = (MoveResult) table.applyMove(human, move);
		if (r == MoveResult.Success) {
			myTurn.set(false);
			getListener().onUiEvent(GameEvent.REFRESHUI);
			getListener().onUiEvent(GameEvent.VIBRATE);
			if (!move.isPass()) {
				getListener().onUiEvent(GameEvent.PLAYSOUND);
			}
			// Remote players receive the human's move in the same message shapes the handlers
			// accept, then the full state.
			if (move.isPass()) {
				broadcast(MessageType.PASS, "" + table.seatIndex(human));
			} else {
				broadcast(MessageType.MOVE, table.seatIndex(human) + ",AA");
			}
			broadcastState();
			newGameThread().start();
		}
		return r;
	}

	@Override
	public boolean isGameActive() {
		return table.isInProgress();
	}

	private Thread newGameThread() {
		return new Thread() {
			@Override
			public void run() {
				runGame();
			}
		};
	}

	private void runGame() {
		// Wait a second.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
		}
		// Play.
		Game t = table;
		// The loop halts at any active side, the human or a remote player, whose move arrives
		// through playMove or a message.
		while (t.isInProgress()
				&& !((Player) t.getSide()).isActive()
				&& !stopped.get()) {
			Player p = (Player) t.getSide();
			String status = p.getName() + "'s turn.";
			if (t.getLeader() == p) {
				status += " Control. ";
			}
			announce(status);
			try {
				p.getSeat().expandRoot();
			} catch (SearchException e) {
				e.printStackTrace();
			}
			turnActive.set(true);
			newTimeoutThread().start();
			int[] counters = new int[threadCount];
			Thread[] threads = new Thread[threadCount];
			for (int i = 0; i < threadCount; ++i) {
				counters[i] = 0;
				threads[i] = newThinkThread(p, counters, i);
				// Each think thread starts as soon as it is created; the timeout thread is already
				// running.
				threads[i].start();
			}
			for (int i = 0; i < threadCount; ++i) {
				try {
					threads[i].join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Move move = (Move) p.getSeat().bestMove();
			t.applyMove(p, move);
			rules.applyMoveTo(p, move);
			if (move.isPass()) {
				announce(p.getName() + " passed.");
				// AI moves are relayed to the remote players with the same PASS and MOVE shapes.
				broadcast(MessageType.PASS, "" + t.seatIndex(p));
			} else {
				announce(p.getName() + " moved.");
				getListener().onUiEvent(GameEvent.PLAYSOUND);
				broadcast(MessageType.MOVE, t.seatIndex(p) + ",AA");
			}
			getListener().onUiEvent(GameEvent.VIBRATE);
			broadcastState();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		// A stopped session leaves the status as it is; otherwise the status names the next
		// player, and a remote player's turn waits for its message.
		if (!stopped.get()) {
			if (t.isInProgress()) {
				String status;
				if (t.getSide() == human) {
					myTurn.set(true);
					status = "Your turn.";
				} else {
					status = ((Player) t.getSide()).getName()
							+ "'s turn.";
				}
				announce(t.getLeader() == t.getSide() ? status
						+ " Control." : status);
			} else {
				announce("Game finished.");
				// DONE tells every remote player that the game has ended.
				broadcast(MessageType.DONE, "");
			}
		}
	}

	private Thread newThinkThread(final Player p, final int[] counters,
			final int idx) {
		return new Thread() {
			@Override
			public void run() {
				while (turnActive.get() && !stopped.get()) {
					try {
						p.getSeat().runIterations(50, lock);
						counters[idx] += 50;
					} catch (SearchException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void announce(String s) {
		setStatus(s);
		getListener().onUiEvent(GameEvent.REFRESHUI);
	}

	private Thread newTimeoutThread() {
		return new Thread() {
			@Override
			public void run() {
				try {
					sleep(moveTimeMillis);
					turnActive.set(false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void setThreadCount(int count) {
		threadCount = count;
	}

	@Override
	public String getStatusText() {
		return status;
	}

	private void setStatus(String s) {
		status = s;
		getListener().onUiEvent(GameEvent.REFRESHUI);
		// Every status change also pushes the full table to all remote players.
		broadcastState();
	}

	@Override
	public boolean isMyTurn() {
		return myTurn.get();
	}

	@Override
	public void toggleSortOrder() {
		if (sortMode == SortOrder.BYVALUE) {
			sortMode = SortOrder.BYSUITE;
			human.getHand().sortBySuit();
		} else {
			sortMode = SortOrder.BYVALUE;
			human.getHand().sortNatural();
		}
		getListener().onUiEvent(GameEvent.REFRESHUI);
	}

	@Override
	public void disconnect() {
		stopped.set(true);
		// Cancels every connection, which ends the session for all remote players.
		stopPlayers();
	}

	private void stopPlayers() {
		for (ConnectedThread c : connections) {
			c.cancel();
		}
	}

	@Override
	public boolean isStarted() {
		// True once deal() has created a table.
		return table != null;
	}

	@Override
	public void restart() {
		myTurn.set(false);
		// stopped ends the running loops and think threads and blocks incoming messages until the
		// new deal has been broadcast.
		stopped.set(true);
		turnActive.set(false);
		setStatus("Starting new game...");
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				broadcast(MessageType.NEWGAME, "");
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				deal();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				broadcastState();
				stopped.set(false);
				newGameThread().start();
			}
		}.start();
	}

	private void broadcastState() {
		// Nothing is sent before the first deal, since there is no table to encode.
		if (!isStarted()) {
			return;
		}
		String m = GameCodec.encodeState(table);
		for (ConnectedThread c : connections) {
			c.sendMessage(MessageType.GAME, m);
		}
	}

	private void broadcast(MessageType type, String message) {
		for (ConnectedThread c : connections) {
			c.sendMessage(type, message);
		}
	}

	public GameUiListener getListener() {
		return listener;
	}
}

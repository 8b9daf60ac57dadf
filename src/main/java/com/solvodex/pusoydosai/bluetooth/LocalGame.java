/*
 * Runs a one-device game in which a human plays three search-driven AI players at a four-seat
 * table. The constructor seats the players and gives each AI player its own Seat search. start()
 * and each successful human playMove launch a game thread that plays consecutive AI turns until
 * the human is to move or the game ends. On each AI turn, think threads run search batches until a
 * timeout thread clears turnActive, and then the best move is applied. Status text and GameEvents
 * go to the GameUiListener, which must be set before start(); myTurn tells the UI when the human
 * may play.
 */
package com.solvodex.pusoydosai.bluetooth;

import android.util.Log;

import com.solvodex.cards.Game;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.cards.Player;
import com.solvodex.cards.PusoyRules;
import com.solvodex.cards.Seat;
import com.solvodex.pusoydosai.GameCodec;
import com.solvodex.pusoydosai.SortOrder;
import com.solvodex.search.Goal;
import com.solvodex.search.MoveGenerator;
import com.solvodex.search.SearchException;
import com.solvodex.search.SearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalGame implements GameSession {
	private GameUiListener listener;
	/**
	 * Set by disconnect and never cleared here; it ends the game loop and the think loops.
	 */
	final AtomicBoolean stopped = new AtomicBoolean(false);
	/**
	 * True while an AI turn is being searched; the timeout thread clears it after moveTimeMillis,
	 * which ends every think loop.
	 */
	final AtomicBoolean turnActive = new AtomicBoolean(false);
	/**
	 * Set by runGame when play reaches the human, and cleared by a successful playMove.
	 */
	final AtomicBoolean myTurn = new AtomicBoolean(false);
	/**
	 * getAndSet in runGame makes only the first game thread pause before play.
	 */
	final AtomicBoolean firstRound = new AtomicBoolean(true);
	MoveGenerator rules = new PusoyRules();
	int humanIndex = -1;
	int moveTimeMillis = 3000;
	private int threadCount = 1;
	private String status = "Loading...";
	/**
	 * Locks in beforeSimulation and unlocks in afterSimulation, so when several think threads
	 * search the same seat, the work between those callbacks is done by one thread at a time.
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
	Game table;
	Player human;

	public LocalGame(int moveTimeMillis) {
		this.moveTimeMillis = moveTimeMillis;
		// Set up players.
		List<Player> players = new ArrayList<Player>();
		for (int i = 0; i < 3; ++i) {
			Player p = new Player();
			// Inactive players are the AI side, and only they get a Seat below.
			p.setActive(false);
			p.setName("Ai no. " + (i + 1));
			players.add(p);
		}
		human = new Player();
		human.setActive(true);
		human.setName("Human");
		players.add(human);
		// The human is added fourth, so humanIndex is 3, and seat i holds player i.
		humanIndex = players.indexOf(human);
		Player[] seats = new Player[4];
		for (int i = 0; i < seats.length; ++i) {
			seats[i] = players.get(i);
		}
		// Create game table.
		table = new Game(seats);
		// Assign seats.
		for (int i = 0; i < 4; ++i) {
			Player p = players.get(i);
			if (!p.isActive()) {
				// Each AI seat gets its own search over the shared table and rules.
				p.setSeat(new Seat(table, p, rules, 0.5f, Goal.PlayerMustWin));
			}
		}
		Log.i("Controller", GameCodec.encodeState(table));
		human.getHand().sortNatural();
	}

	@Override
	public void start() {
		// runGame and playMove call the listener without a null check, so it must exist first.
		if (getListener() == null) {
			throw new IllegalStateException();
		}
		newGameThread().start();
	}

	@Override
	public Hand getHand() {
		return human.getHand().copy();
	}

	@Override
	public Hand getLastPlayed() {
		// Maps a null last play to an empty Hand, so callers never receive null.
		return table.getLastPlayed() == null ? new Hand() : table
				.getLastPlayed();
	}

	@Override
	public MoveResult playMove(Move move) {
		MoveResult r = (MoveResult) table.applyMove(human, move);
		// On any result other than Success nothing changes, and the result is returned so the UI
		// can reject the move.
		if (r == MoveResult.Success) {
			myTurn.set(false);
			getListener().onUiEvent(GameEvent.REFRESHUI);
			getListener().onUiEvent(GameEvent.VIBRATE);
			if (!move.isPass()) {
				getListener().onUiEvent(GameEvent.PLAYSOUND);
			}
			// A fresh thread plays the AI turns that follow, and returns control once it is the
			// human's turn again.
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
		if (firstRound.getAndSet(false)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		// Play.
		while (table.isInProgress() && table.getSide() != human
				&& !stopped.get()) {
			Player p = (Player) table.getSide();
			String status = p.getName() + "'s turn.";
			// " Control." is added when the side to move is also the table's leader.
			if (table.getLeader() == p) {
				status += " Control.";
			}
			announce(status);
			try {
				// The root is expanded before the think threads start; a failure is only printed
				// and the turn continues.
				p.getSeat().expandRoot();
			} catch (SearchException e) {
				e.printStackTrace();
			}
			// turnActive must be true before the threads start, or their loops would exit at once.
			turnActive.set(true);
			int[] counters = new int[threadCount];
			Thread[] threads = new Thread[threadCount];
			for (int i = 0; i < threadCount; ++i) {
				counters[i] = 0;
				threads[i] = newThinkThread(p, counters, i);
			}
			newTimeoutThread().start();
			for (int i = 0; i < threadCount; ++i) {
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
			// The chosen move is applied both to the table and, through rules, to the player.
			table.applyMove(p, move);
			rules.applyMoveTo(p, move);
			if (move.isPass()) {
				announce(p.getName() + " passed.");
			} else {
				announce(p.getName() + " moved.");
				getListener().onUiEvent(GameEvent.PLAYSOUND);
			}
			getListener().onUiEvent(GameEvent.VIBRATE);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		// After the loop, a game still in progress means the human is to move, or the session was
		// stopped.
		if (table.isInProgress()) {
			myTurn.set(true);
			String status = "Your turn.";
			if (table.getLeader() == human) {
				status += " Control.";
			}
			announce(status);
		} else {
			announce("Game finished.");
		}
	}

	private Thread newThinkThread(final Player p, final int[] counters,
			final int idx) {
		return new Thread() {
			@Override
			public void run() {
				// Searches in batches of 50 iterations, so a turn can run past moveTimeMillis by
				// up to one batch.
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
					// One timeout thread is created per AI turn.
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
	public Hand getOpponentHand(int offset) {
		if (offset < 1 || offset > 3) {
			throw new IllegalArgumentException();
		}
		// The offset counts seats from the human, e.g. humanIndex 3 with offset 1 gives (3+1)%4 =
		// 0, the first AI.
		int index = (humanIndex + offset) % 4;
		Hand r = table.getSeats()[index].getHand().copy();
		r.sortNatural();
		return r;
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
	public String getStatusText() {
		return status;
	}

	private void setStatus(String s) {
		status = s;
		getListener().onUiEvent(GameEvent.REFRESHUI);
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
		// Only raises the flag; think threads finish their current batch before seeing it.
		stopped.set(true);
	}

	@Override
	public boolean isStarted() {
		return true;
	}

	@Override
	public void restart() {
	}

	public GameUiListener getListener() {
		return listener;
	}

	@Override
	public void setUiListener(GameUiListener l) {
		this.listener = l;
	}
}

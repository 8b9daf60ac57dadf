/*
 * Runs a networked pusoy game from one player's seat, driven by messages from a ConnectedThread.
 * Each incoming GAME message replaces the whole state. MOVE and PASS messages only trigger status
 * text, UI events and a delayed turn check. The UI reads hands, names and status from the latest
 * state and submits moves through playMove, which applies them locally and sends them out. Atomic
 * flags are shared between the reading thread, short-lived timer threads and the UI caller.
 */
package com.solvodex.pusoydosai.bluetooth;

import com.solvodex.cards.Candidate;
import com.solvodex.cards.Game;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.cards.Player;
import com.solvodex.pusoydosai.GameCodec;
import com.solvodex.pusoydosai.MessageListener;
import com.solvodex.pusoydosai.MessageType;
import com.solvodex.pusoydosai.SortOrder;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkGameSession implements GameSession{
	
	private GameUiListener uiListener;
	/**
	 * Null until the first GAME message arrives; isStarted reports this, and most getters read it
	 * without a null check.
	 */
	volatile Game state = null;
	/**
	 * This player's cards as last shown, kept so that getHand can carry the flagged marks across
	 * state updates.
	 */
	volatile Hand hand = new Hand(); 
	volatile int mySeat = 0;
	private SortOrder sortOrder = SortOrder.BYVALUE;
	String statusMessage = "";
	final AtomicBoolean showingStatus = new AtomicBoolean(false);
	final AtomicBoolean myTurn = new AtomicBoolean(false);
	/**
	 * True until a GAME message starts a game, and set again by NEWGAME, so the next GAME message
	 * starts the round afresh.
	 */
	final AtomicBoolean awaitingGameStart = new AtomicBoolean(true);
	final AtomicBoolean nameNotSent = new AtomicBoolean(true);
	final AtomicBoolean disconnected = new AtomicBoolean(false);
	final AtomicBoolean gameActive = new AtomicBoolean(true);
	
	ConnectedThread connection;
	String playerName;
	
	public NetworkGameSession(ConnectedThread connection, String myPlayerName){
		this.connection = connection;
		this.playerName = myPlayerName;
		connection.setListener(new MessageListener(){
			public void onMessage(MessageType event, String args){
				if(disconnected.get()) return;
				switch(event){
				case GAME:
					Game decoded;
					try{
						decoded = GameCodec.decodeState(args);
					}catch(IllegalArgumentException e){
						break;
					}
					state = decoded;
					
					// getAndSet ensures the name is sent once, on the first GAME message only.
					if(nameNotSent.getAndSet(false)){
						sendPlayerName();
					}
					if(awaitingGameStart.getAndSet(false)){
						gameActive.set(true);
						showStatusMessage("New game started.");
						// Reads mySeat as it stands at this moment; it is 0 until a PLAYERINDEX
						// message sets it.
						hand = state.getSeats()[mySeat].getHand();
						scheduleTurnCheck();
					}
					// uiListener must be set by now; start enforces this before reading begins.
					uiListener.onUiEvent(GameEvent.REFRESHUI);
					
					break;
					
				case NAME:
					
					break;
				case MOVE:
					// The argument has the form seat,cards, but only the seat is read here; an
					// out-of-range seat is ignored.
					int playerIndex = Integer.parseInt(args.split(",")[0]);
					if(!isSeatIndex(playerIndex)){
						break;
					}
					// Every valid move schedules a turn check, including one from this player's
					// own seat.
					scheduleTurnCheck();
					if(playerIndex != mySeat ){
						
						showStatusMessage( state.getSeats()[playerIndex].getName() + " moved.");
						uiListener.onUiEvent(GameEvent.REFRESHUI);
						uiListener.onUiEvent(GameEvent.PLAYSOUND);
						uiListener.onUiEvent(GameEvent.VIBRATE);
					}
					break;
				case PASS:
					int passingPlayer = Integer.parseInt(args);
					if(!isSeatIndex(passingPlayer)){
						break;
					}
					//opponent passed, so refresh the UI.
					if(passingPlayer != mySeat){
						showStatusMessage(state.getSeats()[passingPlayer].getName() + " passed.");
						uiListener.onUiEvent(GameEvent.REFRESHUI);
						uiListener.onUiEvent(GameEvent.VIBRATE);
						scheduleTurnCheck();
						
					}
					
					
					break;
				case PLAYERINDEX:
					int seatIndex = Integer.parseInt(args);
					if(!isSeatIndex(seatIndex)){
						break;
					}
					mySeat = seatIndex;
					// PLAYERINDEX may arrive before a UI listener exists, so this call checks for
					// null.
					if(uiListener != null){
						uiListener.onUiEvent(GameEvent.REFRESHUI);
					}
					break;
				case NEWGAME:
					getUiListener().onUiEvent(GameEvent.AD);
					myTurn.set(false);
					awaitingGameStart.set(true);
					break;
				case DISCONNECT:
					getUiListener().onUiEvent(GameEvent.DISCONNECTED);
					// disconnect sets the flag that makes this listener ignore any later messages.
					disconnect();
					break;
				case DONE:
					
					gameActive.set(false);
					getUiListener().onUiEvent(GameEvent.REFRESHUI);
					break;
				default:
					break;
				}
			}
		});
	}
	
	public void start(){
		if(getUiListener() == null){
			throw new IllegalStateException();
		}
		connection.start();
		
		
		
		getUiListener().onUiEvent(GameEvent.REFRESHUI);
	}
	
	
	private static boolean isSeatIndex(int index){
		return index >= 0 && index < 4;
	}
	
	private void sendPlayerName(){
		connection.sendMessage(MessageType.NAME, playerName.replace("*", "").replace("#", "").replace("|", "").replace(",", "").trim());
	}
	
	public void setUiListener(GameUiListener listener){
		this.uiListener = listener;
	}
	
	public synchronized Hand getHand(){
		// Rebuilt from the state on each call. Flags are copied by position rather than by card,
		// so card i takes the mark of old card i.
		Hand newHand = state.getSeats()[mySeat].getHand().copy();
		
		//retain state of flag.
		Hand oldHand = this.hand.copy();
		
		for(int i =0; i < newHand.size(); i++){
			if(i < oldHand.size()){
			newHand.get(i).setFlagged(oldHand.get(i).isFlagged());
			}
		}
		
		this.hand = newHand;
		
		// The stored hand stays in state order and only the returned copy is sorted, so flag
		// positions keep matching the state.
		Hand ret = hand.copy();
		
		if(sortOrder == SortOrder.BYVALUE){
			ret.sortNatural();
		}else{
			ret.sortBySuit();
		}
		
		return ret;
	}
	
	public Hand getLastPlayed(){
		return state.getLastPlayed() ==null ? new Hand() : state.getLastPlayed();
	}
	
	public MoveResult playMove(Move move){
		
		MoveResult ret;
		// Only the delayed turn check sets myTurn, so a move is refused until about a second after
		// the turn arrives.
		if(!myTurn.get()){
			ret = MoveResult.NotYourTurn;
		}else{
			// The move is applied to the local state first, and only a Success result is sent to
			// the other side.
			ret = (MoveResult) state.applyMove(getMyPlayer(), move);
			if(ret == MoveResult.Success){
				
				if(move.isPass()){
					connection.sendMessage(MessageType.PASS, "" + mySeat);
					getUiListener().onUiEvent(GameEvent.VIBRATE);
				}else{
					getUiListener().onUiEvent(GameEvent.PLAYSOUND);
					getUiListener().onUiEvent(GameEvent.VIBRATE);
					connection.sendMessage(MessageType.MOVE, mySeat + "," + GameCodec.encodeCards(move.getCards()));
					for(int i = 0; i < move.getCards().size(); i++){
						Candidate c = move.getCards().get(i);
						hand.removeCard(c);
						}
					}
				
				// Cleared after any successful move or pass; a later turn check sets it again.
				myTurn.set(false);
				}
			this.uiListener.onUiEvent(GameEvent.REFRESHUI);	
			
		}
		
		
		return ret;
	}
	public boolean isGameActive() {
	return gameActive.get();	
	}
	
	public void setThreadCount(int threadCount) {
		
	}
	
	public Hand getOpponentHand(int i){
		if(i < 1 || i > 3){
			throw new IllegalArgumentException();
		}
		// i counts seats after this player; for example, mySeat 2 and i 3 give (2+3)%4 = seat 1.
		int offset =(mySeat + i)% 4;
		Hand ret = state.getSeats()[offset].getHand().copy();
		ret.sortNatural();
		return ret;
	}
	
	public String getOpponentName(int i){
		if(i < 1 || i > 3){
			throw new IllegalArgumentException();
		}
		int offset =(mySeat + i)% 4;
		return state.getSeats()[offset].getName();
	}
	
	private void showStatusMessage(String message){
		showingStatus.set(true);
		this.statusMessage = message;
		
		// The message shows for about one second, after which this thread clears the flag and
		// refreshes the UI.
		new Thread(){
			public void run(){
				try{
					Thread.sleep(1000);
					}catch(InterruptedException e){
						
						}
				showingStatus.set(false);
				getUiListener().onUiEvent(GameEvent.REFRESHUI);
			}
		}.start();
	}
	
	private void scheduleTurnCheck(){
		
		new Thread(){
			public void run(){
				try{
					Thread.sleep(1000);
					}catch(InterruptedException e){
						
						}
				// The check runs a second later against whatever state is current then, comparing
				// by identity with this seat's Player.
				if(state.getSide() == getMyPlayer()){
					myTurn.set(true);
				}
			}
		}.start();
	}
	
	public String getStatusText(){
		String ret;
		// The order of checks is: waiting before the first state, then a transient status, then
		// game over, then whose turn it is.
		if(!isStarted()){
			ret = "Waiting for other players...";
		}
		else if(showingStatus.get()){
			ret = statusMessage;
		}else if(!gameActive.get()){
			ret = "Game finished.";
		}
		else{
			if(state.getSide() == getMyPlayer()){
				ret = "Your turn."; 
			}
			else{
				ret = ((Player)(this.state.getSide())).getName() + "'s turn.";
			}
			// Control is shown when the current player is also the leader.
			if(state.getLeader() == state.getSide()){
				ret += " Control.";
			}
		}
		
		return ret;
	}

	public boolean isMyTurn() {
		return this.myTurn.get();
	}

	public void toggleSortOrder() {
		if(this.sortOrder == SortOrder.BYVALUE){
		this.sortOrder = SortOrder.BYSUITE;
		}else{
			this.sortOrder = SortOrder.BYVALUE;
		}
		this.getUiListener().onUiEvent(GameEvent.REFRESHUI);
		
	}

	public void disconnect() {
		disconnected.set(true);
		connection.cancel();
	}

	public boolean isStarted() {
	return this.state != null;
	}
	
	//ignored, this network game starts itself based on the state.
	public void restart(){
		
	}

	public GameUiListener getUiListener() {
		return uiListener;
	}
	
	public Player getMyPlayer() {
		return state.getSeats()[mySeat];
	}
}

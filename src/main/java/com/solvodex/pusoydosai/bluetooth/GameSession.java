/*
 * Lists the operations the UI uses to drive one game: start it, read hands, names and status text,
 * submit moves, and disconnect. The network implementation requires a UI listener before start.
 */
package com.solvodex.pusoydosai.bluetooth;

import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;

/**
 * API of a game session, implemented by {@link NetworkGameSession}.
 */
public interface GameSession {
	public void start();
	public void setUiListener(GameUiListener ui);
	public Hand getHand();
	public Hand getLastPlayed();
	public MoveResult playMove(Move move) ;
	public boolean isGameActive();
	public void setThreadCount(int threadCount);
	public Hand getOpponentHand(int i);
	public String getOpponentName(int i);
	public String getStatusText();
	public boolean isMyTurn();
	public void toggleSortOrder();
	public void disconnect();
	public boolean isStarted();
	public void restart();
}

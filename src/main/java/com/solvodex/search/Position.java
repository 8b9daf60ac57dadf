/*
 * Game state the search changes through applyMove and queries to end and judge a play-out.
 */
package com.solvodex.search;

public interface Position {

	boolean isSideToMove();
	
	boolean isInProgress();
	
	boolean isWinFor(Side side);
	
	boolean isSafeFor(Side side);
	
	boolean isWon();

	Side getSide();
	
	Verdict applyMove(Side side, Move move);
}

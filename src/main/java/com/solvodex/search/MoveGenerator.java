/*
 * Lists moves, builds each simulation's starting position and side, and hears of every applied
 * move.
 */
package com.solvodex.search;

import java.util.List;

public interface MoveGenerator {

	public List<Move> listMoves(Side side, Position position, boolean cheap);

	public SearchStep createCandidate(Position position, Side side, Goal goal);

	public void applyMoveTo(Side side, Move move);
}

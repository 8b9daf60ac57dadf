package com.solvodex.search;

class SearchNode {

	/**
	 * Move to get from board in parent to board in this node.
	 */
	private Move move;
	private int visits;
	private int wins;

	public SearchNode(Move move) {
		this.move = move;
		visits = 0;
		wins = 0;
	}

	public Move getMove() {
		return move;
	}

	public int getVisits() {
		return visits;
	}

	public int getWins() {
		return wins;
	}

	public void incrementVisits() {
		visits++;
	}

	public void incrementWins() {
		wins++;
	}

	/**
	 * 0 wins over 0 visits gives NaN, not 0.
	 */
	public double getWinRate() {
		return wins / (double) visits;
	}
}

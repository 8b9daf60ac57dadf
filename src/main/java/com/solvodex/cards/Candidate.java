package com.solvodex.cards;

/**
 * A scored node that can be flagged.
 */
public class Candidate implements Comparable {

	private Suit node;
	private int score;
	private boolean flagged;

	public Candidate(int score, Suit node) {
		this.setScore(score);
		this.setNode(node);
		this.setFlagged(false);
	}

	/**
	 * Is this better than the other? If scores are equal, break ties
	 * using node ordering.
	 */
	public boolean isBetterThan(Candidate other) {
		// A higher score wins. With equal scores, the candidate whose node isBelow the other's
		// wins.
		return getScore() > other.getScore()

				|| (getNode().isBelow(other.getNode()) && getScore() == other.getScore());
	}

	public boolean isTied(Candidate other) {
		// Nodes are compared by reference, so a different Suit instance with the same score is not
		// a tie.
		return getScore() == other.getScore() && getNode() == other.getNode();
	}

	/**
	 * Toggles the flag.
	 */
	public void toggleFlag() {
		flagged = !flagged;
	}

	public Suit getNode() {
		return node;
	}

	public void setNode(Suit node) {
		this.node = node;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for any object that is not a Candidate.
		Candidate other = (Candidate) o;
		if (isBetterThan(other)) {
			// Better candidates compare greater
			return 1;
		} else if (isTied(other)) {
			return 0;
		} else {
			// Returned whenever this is neither better nor tied, including for equal scores with
			// different nodes where neither node is below the other.
			return -1;
		}
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}

package com.solvodex.cards;

/**
 * A card: a score and a suit, with a flag that marks it selected.
 */
public class Candidate implements Comparable {

	private Suit suit;
	private int score;
	private boolean flagged;

	public Candidate(int score, Suit suit) {
		this.setScore(score);
		this.setSuit(suit);
		this.setFlagged(false);
	}

	/**
	 * Is this better than the other? If scores are equal, break ties
	 * using suit ordering.
	 */
	public boolean isBetterThan(Candidate other) {
		// A higher score wins. With equal scores, the candidate whose suit outranks the other's
		// wins.
		return getScore() > other.getScore()

				|| (getSuit().outranks(other.getSuit()) && getScore() == other.getScore());
	}

	public boolean isTied(Candidate other) {
		// The same score and the same suit: the same card.
		return getScore() == other.getScore() && getSuit() == other.getSuit();
	}

	/**
	 * Toggles the flag.
	 */
	public void toggleFlag() {
		flagged = !flagged;
	}

	public Suit getSuit() {
		return suit;
	}

	public void setSuit(Suit suit) {
		this.suit = suit;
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
			// Returned whenever this is neither better nor tied, including for equal scores where
			// the other suit outranks this one.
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

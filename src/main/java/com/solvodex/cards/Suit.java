package com.solvodex.cards;

/**
 * Represents card suit.
 */
public enum Suit{
	Diamond,
	Heart,
	Spade,
	Clover;
	 /**
	  * Declaration order is the rank, highest first: Diamond highest, Clover lowest.
	  */
	 boolean outranks(Suit other){
		return this.ordinal() < other.ordinal();
	}
}

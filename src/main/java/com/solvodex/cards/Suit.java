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
	  * Declaration order is the rank: Diamond lowest, Clover highest.
	  */
	 boolean isBelow(Suit node){
		return this.ordinal() < node.ordinal();
	}
}

/*
 * Declaration order is rank, since Hand.beats compares five-card types by ordinal.
 */
package com.solvodex.cards;

public enum HandType
{
    NOTACOMBINATION, SINGLE, PAIR, TRIPLE, STRAIGHT, FLUSH, FULLHOUSE, FOUR, STRAIGHTFLUSH        
}

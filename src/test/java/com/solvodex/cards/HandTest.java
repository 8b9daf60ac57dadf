/*
 * Tests Hand's combination rules on hands decoded from card strings such as "5H|5C". getType names
 * the kind of hand of one to five cards. beats compares two hands of the same size, by type first
 * and then by rank and suit. The builder methods list the pairs, triples, fours, full houses,
 * straights and flushes a hand can form, and the counts are checked against hand-worked totals.
 */
package com.solvodex.cards;

import static com.solvodex.cards.HandType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvodex.pusoydosai.GameCodec;

import org.junit.Test;

/** Cards are written as on the wire: score (0 is the 3, 11 the Ace, 12 the 2) and suit. */
public class HandTest {

    /**
     * GameTest and SearchTest also build every hand through this, so a change to the codec's
     * format changes what all three test classes build.
     */
    static Hand h(String cards) {
        return GameCodec.decodeCards(cards);
    }

    @Test
    public void getTypeNamesEachCombination() {
        assertEquals(SINGLE, h("5H").getType());
        assertEquals(PAIR, h("5H|5C").getType());
        assertEquals(NOTACOMBINATION, h("5H|6H").getType());
        assertEquals(TRIPLE, h("5H|5C|5D").getType());
        assertEquals(NOTACOMBINATION, h("5H|5C|6D").getType());
        // Four of a kind on its own is not a hand; it counts as FOUR only with a fifth card.
        assertEquals(NOTACOMBINATION, h("5H|5C|5D|5S").getType());
        assertEquals(STRAIGHT, h("7H|3C|4D|5S|6S").getType());
        assertEquals("A 2 3 4 5", STRAIGHT, h("0H|1C|2D|11S|12S").getType());
        assertEquals("2 3 4 5 6", STRAIGHT, h("0H|1C|2D|3S|12S").getType());
        // K 2 3 4 5 does not wrap, so it is no combination.
        assertEquals(NOTACOMBINATION, h("0H|1C|2D|10S|12S").getType());
        assertEquals(FLUSH, h("0H|2H|4H|6H|8H").getType());
        assertEquals(FULLHOUSE, h("4H|4C|4D|9S|9H").getType());
        // A full house counts either way round: three 7s with two Queens, or two 7s with three
        // Queens.
        assertEquals(FULLHOUSE, h("4H|4C|9D|9S|9H").getType());
        assertEquals(FOUR, h("4H|4C|4D|4S|9H").getType());
        // A quad still counts as FOUR when the odd card is lower than it.
        assertEquals(FOUR, h("2H|9C|9D|9S|9H").getType());
        assertEquals(STRAIGHTFLUSH, h("3S|4S|5S|6S|7S").getType());
        // The pair of 6s breaks the straight flush.
        assertEquals(NOTACOMBINATION, h("3S|3H|5S|6S|7S").getType());
    }

    @Test
    public void beatsNeedsTheSameSizeAndAHigherHand() {
        // Singles by score, then by suit: Diamond, Heart, Spade, Clover.
        assertTrue(h("6C").beats(h("5D")));
        assertTrue(h("5D").beats(h("5H")));
        assertTrue(h("5H").beats(h("5S")));
        assertTrue(h("5S").beats(h("5C")));
        assertFalse(h("5C").beats(h("5D")));
        assertFalse(h("5C").beats(h("5C")));
        // A pair never beats a single, because the sizes differ.
        assertFalse(h("6C|6D").beats(h("5D")));
        // Pairs by score, then by the better suit of each.
        assertTrue(h("6C|6S").beats(h("5D|5H")));
        // 5D|5C wins because its best suit, Diamond, outranks Heart, the best suit of 5H|5S.
        assertTrue(h("5D|5C").beats(h("5H|5S")));
        assertFalse(h("5H|5S").beats(h("5D|5C")));
        // 6C|7S is no pair, so it beats nothing.
        assertFalse(h("6C|7S").beats(h("5D|5H")));
        assertTrue(h("6C|6S|6H").beats(h("5D|5H|5S")));
        assertFalse(h("5D|5H|5S").beats(h("6C|6S|6H")));
        // Four cards form no combination, so neither hand beats the other.
        assertFalse(h("5H|5C|5D|5S").beats(h("4H|4C|4D|4S")));

        // Five-card types from lowest to highest: straight, flush, full house, four, straight
        // flush. Each must beat the one before it and lose the other way round.
        String[] byType = {"8H|9C|10D|11S|12S", "0H|2H|4H|6H|8H", "4H|4C|4D|9S|9H", "1H|1C|1D|1S|0H", "3S|4S|5S|6S|7S"};
        for (int i = 1; i < byType.length; i++) {
            assertTrue(byType[i], h(byType[i]).beats(h(byType[i - 1])));
            assertFalse(byType[i], h(byType[i - 1]).beats(h(byType[i])));
        }
        // Within a type.
        assertTrue(h("1H|2C|3D|4S|5S").beats(h("0H|1C|2D|3S|4D")));
        // With the same ranks, the top cards decide: 4D outranks 4S.
        assertTrue(h("0H|1C|2D|3S|4D").beats(h("0D|1D|2S|3H|4S")));
        assertTrue("a Diamond flush beats any Heart flush", h("0D|2D|4D|6D|8D").beats(h("1H|3H|5H|7H|9H")));
        // Flushes of the same suit compare by top card: a Queen beats a Jack.
        assertTrue(h("1H|2H|4H|6H|9H").beats(h("0H|2H|4H|6H|8H")));
        // Full houses compare by the triple, so three 8s beat three 7s even with a lower pair.
        assertTrue(h("5H|5C|5D|0S|0H").beats(h("4H|4C|4D|9S|9H")));
        assertFalse(h("4H|4C|4D|9S|9H").beats(h("5H|5C|5D|0S|0H")));
        // Fours compare by the quad: four 8s beat four 7s.
        assertTrue(h("5H|5C|5D|5S|0H").beats(h("4H|4C|4D|4S|9H")));
        assertFalse(h("4H|4C|4D|4S|9H").beats(h("5H|5C|5D|5S|0H")));
    }

    @Test
    public void theBuildersListEachCombination() {
        // Four 7s, two Queens and a 3. There are C(4,2) = 6 pairs of 7s plus 1 pair of Queens, 7
        // in all, and C(4,3) = 4 triples.
        Hand sets = h("4H|4C|4D|4S|9H|9C|0D");
        assertEquals(7, sets.copy().pairCombinations().size());
        assertEquals(4, sets.copy().tripleCombinations().size());
        // Each quad takes one of the three spare cards (9H, 9C or 0D), hence 3.
        HandList fours = sets.copy().quadCombinations();
        assertEquals(3, fours.size());
        // Only the Queen pair can join a triple of 7s without sharing a card, so 4 triples × 1
        // pair = 4.
        HandList fullHouses = sets.crossCombine(sets.copy().tripleCombinations(), sets.copy().pairCombinations());
        assertEquals(4, fullHouses.size());
        for (Hand hand : fours) {
            assertEquals(FOUR, hand.getType());
        }
        for (Hand hand : fullHouses) {
            assertEquals(FULLHOUSE, hand.getType());
        }

        // The cards are 3 4 5 6 7 7 A 2. The run from 3 to 7 can use either 7, which makes 2, and
        // the wrapping runs A to 5 and 2 to 6 add 1 each: 2 + 1 + 1 = 4.
        HandList straights = h("0H|1C|2D|3S|4S|4H|11D|12S").fiveCardCombinations();
        assertEquals(4, straights.size());
        for (Hand hand : straights) {
            assertEquals(STRAIGHT, hand.getType());
        }

        // There are C(6,5) = 6 five-card heart sets, and 3 to 7 of hearts is a straight flush, so
        // 6 - 1 = 5.
        HandList flushes = h("3H|4H|5H|6H|7H|9H|0C").flushCombinations();
        assertEquals("six hearts, less the straight flush", 5, flushes.size());
        for (Hand hand : flushes) {
            assertEquals(FLUSH, hand.getType());
        }

        Hand all = h("4H|4C|4D|9S|9H|0D");
        // 6 singles, 3 + 1 pairs, 1 triple and 1 full house.
        assertEquals(12, all.allCombinations().size());
        // The builders above ran on copies, but allCombinations ran on the hand itself, which must
        // still hold six cards.
        assertEquals(6, all.size());
    }
}

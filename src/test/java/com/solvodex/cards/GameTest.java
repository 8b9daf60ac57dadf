/*
 * Checks Game's turn, control and finishing rules by playing fixed hands. table() deals each of
 * four players a few cards decoded from the wire format and builds a Game with a to move. play
 * turns a card string into a play move, or null into a pass, and returns Game's MoveResult. The
 * going-out test first replays the control test and continues from its final position.
 */
package com.solvodex.cards;

import static com.solvodex.cards.MoveResult.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameTest {

    /**
     * table() rebuilds these before each test, so no test sees moves made in another.
     */
    Player a, b, c, d;
    Game game;

    private static Player seat(String cards) {
        Player p = new Player();
        p.getHand().addAll(HandTest.h(cards));
        return p;
    }

    private MoveResult play(Player p, String cards) {
        return (MoveResult) game.applyMove(p, cards == null ? Move.passMove() : Move.playMove(HandTest.h(cards)));
    }

    @Before
    public void table() {
        // Score 0 is the 3, so a holds the 3 of Clover and must open. c holds 12D, the 2 of
        // Diamond, which is the highest single.
        a = seat("0C|0D|9H|7D");
        b = seat("1C|1D|2S|6C");
        c = seat("3H|12D");
        d = seat("4S|4H|8C|10S");
        game = new Game(new Player[] {a, b, c, d}, null, a, 0, null);
    }

    @Test
    public void theFirstMoveHoldsThe3OfCloverAndRefusedMovesChangeNothing() {
        // Three refused moves: 9H lacks the 3 of Clover, b moves out of turn, and a pass is
        // refused on the opening move.
        assertEquals(FirstMoveMustContain3Clover, play(a, "9H"));
        assertEquals(NotYourTurn, play(b, "1C"));
        assertEquals(PassNotAllowed, play(a, null));
        assertSame(a, game.getSide());
        assertEquals(4, a.getHand().size());
        assertNull(game.getLastPlayed());

        // 0C|0D is a pair holding the 3 of Clover, so it is accepted and removes two cards from a.
        assertEquals(Success, play(a, "0C|0D"));
        assertSame(b, game.getSide());
        // After a pair, a single is the wrong size, and 1C|2S is no combination at all.
        assertEquals(WrongSize, play(b, "2S"));
        assertEquals(WrongCombination, play(b, "1C|2S"));
        assertEquals(4, b.getHand().size());
        assertEquals(2, a.getHand().size());
    }

    @Test
    public void whenTheOthersPassTheLastToPlayHasControl() {
        // a opens with the pair of 3s, both b and c pass, and d beats it with the pair of 7s
        // (score 4).
        play(a, "0C|0D");
        play(b, null);
        play(c, null);
        assertEquals(Success, play(d, "4S|4H"));
        play(a, null);
        play(b, null);
        // The third pass in a row after d's play gives control back to d.
        assertEquals(Success, play(c, null));
        assertSame(d, game.getSide());
        assertSame(d, game.getLeader());
        assertEquals(PassNotAllowed, play(d, null));
        // With control, d may play a single even though the last play was a pair.
        assertEquals("control plays any combination", Success, play(d, "8C"));
        assertEquals(Success, play(a, "9H"));
        // 1C, a 4, cannot beat 9H, a Queen.
        assertEquals(MustBeHigher, play(b, "1C"));
        play(b, null);
        assertEquals("the 2 of Diamond keeps the lead", Success, play(c, "12D"));
        assertSame(c, game.getSide());
        assertSame(c, game.getLeader());
    }

    @Test
    public void goingOutGivesTheNextControlAndTheLastHolderLoses() {
        whenTheOthersPassTheLastToPlayHasControl();
        // c plays its last card. Control moves to d, the next seat, and only three players remain.
        assertEquals(Success, play(c, "3H"));
        assertSame("after C went out", d, game.getSide());
        assertSame(d, game.getLeader());
        assertEquals(3, game.getPlayerCount());
        // d plays 10S, its last card, and also goes out, so a gets control.
        assertEquals(Success, play(d, "10S"));
        assertSame(a, game.getSide());
        assertSame(a, game.getLeader());
        assertTrue(game.isInProgress());
        // a plays 7D, its last card. This ends the game with b still holding all four of its
        // cards.
        assertEquals(Success, play(a, "7D"));

        // Only c, the first to go out, wins. a, who also went out, is safe, and b, left holding
        // cards, is not.
        assertFalse(game.isInProgress());
        assertTrue(game.isWinFor(c));
        assertFalse(game.isWinFor(d));
        assertTrue(game.isSafeFor(a));
        assertFalse(game.isSafeFor(b));
        assertTrue(game.isWon());
    }

    @Test
    public void aNewGameDeals13CardsEachAndThe3OfCloverStarts() {
        Player[] seats = {new Player(), new Player(), new Player(), new Player()};
        Game dealt = new Game(seats);
        Hand all = new Hand();
        for (Player p : seats) {
            assertEquals(13, p.getHand().size());
            for (Candidate card : p.getHand()) {
                // Fails if any card is dealt to two seats or twice to one.
                assertFalse(all.containsCard(card));
                all.add(card);
            }
        }
        // Candidate(0, Clover) is the 3 of Clover, since score 0 is the 3.
        assertTrue(((Player) dealt.getSide()).getHand().hasCard(new Candidate(0, Suit.Clover)));
    }
}

/*
 * Tests the parts the game search relies on. The first test deals a real game and checks four
 * things. PusoyRules lists only legal opening moves. applyMoveTo drops every listed hand that
 * shares a played card. A pass comes last once a play is on the table. createCandidate builds a
 * sample game that keeps the searcher's hand and seat and each seat's card count. The second test
 * runs 200 search iterations from a fixed position for every Goal and checks that the chosen move
 * is legal and that the real hand is left unchanged.
 */
package com.solvodex.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvodex.search.Goal;
import com.solvodex.search.SearchListener;
import com.solvodex.search.SearchStep;

import org.junit.Test;

import java.util.List;

public class SearchTest {

    @Test
    public void theRulesListOnlyLegalMovesAndForgetPlayedCards() {
        Player[] seats = {new Player(), new Player(), new Player(), new Player()};
        Game game = new Game(seats);
        Player first = (Player) game.getSide();
        PusoyRules rules = new PusoyRules();

        List<com.solvodex.search.Move> moves = rules.listMoves(first, game, false);
        assertFalse(moves.isEmpty());
        for (com.solvodex.search.Move move : moves) {
            Move m = (Move) move;
            assertFalse("no pass before the first play", m.isPass());
            assertTrue(m.getCards().hasCard(new Candidate(0, Suit.Clover)));
            // Each listed move is checked again against Game's own validation.
            assertEquals(MoveResult.Success, game.validateMove(first, m));
        }

        Move played = (Move) moves.get(0);
        int before = first.getMoves().size();
        rules.applyMoveTo(first, played);
        // Every hand left in the list must be free of the played cards, not just fewer in number.
        assertTrue(first.getMoves().size() < before);
        for (Hand left : first.getMoves()) {
            for (Candidate card : played.getCards()) {
                assertFalse(left.containsCard(card));
            }
        }

        game.applyMove(first, played);
        Player next = (Player) game.getSide();
        moves = rules.listMoves(next, game, false);
        // Once a play is on the table the next player may pass, and the pass is listed last.
        assertTrue(((Move) moves.get(moves.size() - 1)).isPass());

        // next keeps its real hand and seat in the sample, and every seat keeps its real card
        // count.
        SearchStep step = rules.createCandidate(game, next, Goal.PlayerMustWin);
        Game sample = (Game) step.getPosition();
        assertEquals(next.getHand(), ((Player) step.getSide()).getHand());
        assertEquals(game.seatIndex(next), sample.seatIndex((Player) sample.getSide()));
        Hand dealt = new Hand();
        for (int i = 0; i < 4; i++) {
            assertEquals(seats[i].getHand().size(), sample.getSeats()[i].getHand().size());
            dealt.addAll(sample.getSeats()[i].getHand());
        }
        // Every card of the real game's deck must turn up in some sampled hand.
        for (Candidate card : game.getDeck()) {
            assertTrue(dealt.containsCard(card));
        }
    }

    @Test
    public void theSearchAnswersALegalMoveForEachGoal() throws Exception {
        // Does nothing around each simulation; the test reads only the chosen move.
        SearchListener none = new SearchListener() {
            @Override
            public void beforeSimulation() {
            }

            @Override
            public void afterSimulation() {
            }
        };
        // A fresh table for each goal, so one goal's search cannot affect the next.
        for (Goal goal : Goal.values()) {
            Player a = new Player(), b = new Player(), c = new Player(), d = new Player();
            // a holds a pair of 8s, a Queen and the 2 of Spade, while b, c and d hold 2, 3 and 2
            // cards.
            a.getHand().addAll(HandTest.h("5D|5H|9C|12S"));
            b.getHand().addAll(HandTest.h("6D|2C"));
            c.getHand().addAll(HandTest.h("7S|7C|1H"));
            d.getHand().addAll(HandTest.h("8S|11C"));
            Game game = new Game(new Player[] {a, b, c, d}, a, a, 0, HandTest.h("4C"));
            Seat seat = new Seat(game, a, new PusoyRules(), 0.5f, goal);
            seat.expandRoot();
            // Runs after expandRoot; 200 iterations with the do-nothing listener, then the best
            // move is checked against the real game.
            seat.runIterations(200, none);
            Move best = (Move) seat.bestMove();
            assertEquals(goal.name(), MoveResult.Success, game.validateMove(a, best));
            assertEquals("the real table is left alone", 4, a.getHand().size());
        }
    }
}

package com.solvodex.pusoydosai;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.solvodex.cards.Game;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.cards.Player;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a finger's tap on a view (the screens are 480×800, so design units are pixels),
 * waiting on the app's own threads while the main looper runs what they post, and a legal move.
 */
public final class Taps {

    public static void tap(View view, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The first legal play from the hand for that player of that table, or a pass. */
    public static Move legalMove(Game table, Player player, Hand hand) {
        for (Hand cards : hand.copy().allCombinations()) {
            if (table.validateMove(player, Move.playMove(cards)) == MoveResult.Success) {
                return Move.playMove(cards);
            }
        }
        return Move.passMove();
    }
}

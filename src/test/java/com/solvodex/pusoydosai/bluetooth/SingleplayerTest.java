/*
 * Tests a single-player GameActivity through taps on its GameView. startGame registers media and
 * then launches the activity with the singleplayer game type, and tapCard turns a card into the x
 * at which it is drawn. The tests play one human turn and try the play, sort, pass and new-game
 * buttons. They also confirm the new-game and exit dialogs, and check that the static bitmap cache
 * ends complete when a second game starts while the first is still loading.
 */
package com.solvodex.pusoydosai.bluetooth;

import static com.solvodex.pusoydosai.Taps.legalMove;
import static com.solvodex.pusoydosai.Taps.tap;
import static com.solvodex.pusoydosai.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.solvodex.cards.Candidate;
import com.solvodex.cards.Hand;
import com.solvodex.cards.Move;
import com.solvodex.cards.Player;
import com.solvodex.cards.Suit;
import com.solvodex.pusoydosai.Start;
import com.solvodex.pusoydosai.activity.GameActivity;
import com.solvodex.pusoydosai.activity.MainActivity;
import com.solvodex.pusoydosai.view.GameView;
import com.solvodex.pusoydosaiclassic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SingleplayerTest {

    private static GameActivity startGame() {
        // Media is registered before each launch, ahead of the activity's setup.
        Start.registerMedia();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("com.solvodex.pusoydosai.GAMETYPE", "singleplayer");
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** Taps the card on screen that matches the given one; the hand is laid out 31 pixels a card. */
    private static void tapCard(GameView view, Hand shown, Candidate card) {
        // The hand is centred on x 240: gaps of 31 between cards plus a 70-wide last card. For 13
        // cards, (12 × 31 + 70) / 2 is 221, so the first card's left edge is at 19.
        int startX = 240 - ((shown.size() - 1) * 31 + 70) / 2;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).isTied(card)) {
                // The tap lands 5 pixels into the card's visible strip at y 650, so a later card
                // can't cover it.
                tap(view, startX + i * 31 + 5, 650);
                return;
            }
        }
        // The card isn't in the shown hand, so nothing is tapped.
        throw new AssertionError("no such card");
    }

    @Test
    public void theHumanPlaysAndTheAiSeatsAnswer() throws Exception {
        GameActivity activity = startGame();
        GameView view = activity.findViewById(R.id.gameCanvas);
        LocalGame game = (LocalGame) view.getGameDisplayController();
        for (Player seat : game.table.getSeats()) {
            assertEquals(13, seat.getHand().size());
        }
        // The seat to move first must hold the card built as Candidate(0, Suit.Clover).
        assertTrue(((Player) game.table.getSide()).getHand().hasCard(new Candidate(0, Suit.Clover)));

        // AI seats may move before the human, so the test waits up to 30 s for the human's turn.
        waitFor("the human's turn", 30000, game::isMyTurn);
        assertTrue(game.getStatusText().startsWith("Your turn."));
        Hand shown = game.getHand();
        Candidate low = shown.get(0), high = shown.get(shown.size() - 1);
        tapCard(view, shown, low);
        tapCard(view, shown, high);
        assertTrue(low.isFlagged() && high.isFlagged());
        // x 45 on the button row is play; the lowest and highest cards together are refused, and
        // the hand keeps its size.
        tap(view, 45, 775);
        assertEquals("Wrong combination of cards", ShadowToast.getTextOfLatestToast());
        assertEquals(shown.size(), game.getHand().size());
        // Tapping flagged cards again unflags them, which clears the selection before the real
        // play.
        tapCard(view, shown, low);
        tapCard(view, shown, high);
        assertFalse(low.isFlagged() || high.isFlagged());

        // The sort button toggles the order: the first tap changes it, and the second restores the
        // order first shown.
        tap(view, 130, 775);
        assertNotEquals("Sort orders by suit", shown, game.getHand());
        tap(view, 130, 775);
        assertEquals(shown, game.getHand());

        // legalMove gives the first legal combination or a pass; a pass uses the button at x 210.
        Move legal = legalMove(game.table, game.human, shown);
        if (legal.isPass()) {
            tap(view, 210, 775);
        } else {
            for (Candidate card : legal.getCards()) {
                tapCard(view, shown, card);
            }
            tap(view, 45, 775);
            assertEquals(shown.size() - legal.getCards().size(), game.getHand().size());
            assertEquals(legal.getCards().size(), game.getLastPlayed().size());
        }
        assertFalse(game.isMyTurn());
        // Once the turn has gone to the AI seats, a pass is refused with a toast.
        tap(view, 210, 775);
        assertEquals("Not your turn", ShadowToast.getTextOfLatestToast());

        // The AI round ends either back at the human or with the game over.
        waitFor("the AI seats to play round", 30000, () -> game.isMyTurn() || !game.isGameActive());
        assertTrue(game.table.getSide() == game.human || !game.isGameActive());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // By this point the vibrator has been run for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void newGameAndBackAskFirst() throws Exception {
        GameActivity activity = startGame();
        GameView view = activity.findViewById(R.id.gameCanvas);
        // The buttons act only once the controller and its listener exist, so the test waits for
        // both.
        waitFor("the buttons", 10000, () -> view.getGameDisplayController() != null
                && ((LocalGame) view.getGameDisplayController()).getListener() != null);
        // x 420 is the new-game button; confirming starts a fresh singleplayer game and finishes
        // this one.
        tap(view, 420, 775);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start a new game?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("singleplayer", next.getStringExtra("com.solvodex.pusoydosai.GAMETYPE"));
        assertTrue(activity.isFinishing());

        GameActivity other = startGame();
        // Back asks first; confirming starts the main menu and finishes the game.
        other.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game?", shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the menu", 5000, () -> other.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGameStartedWhileTheCardsLoadGetsThemAll() throws Exception {
        // The static cache is cleared through reflection so that this test makes the loader run
        // again.
        Field cache = GameView.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        cache.set(null, null);
        GameView view;
        // The loader waits for the assets while this holds them, so the second game starts mid-load.
        synchronized (RuntimeEnvironment.getApplication().getAssets()) {
            startGame();
            // The pause gives the first game's loader time to start and block on the assets.
            Thread.sleep(300);
            view = startGame().findViewById(R.id.gameCanvas);
        }
        waitFor("the game", 10000, () -> ((LocalGame) view.getGameDisplayController()).getListener() != null);
        // Once the lock is released the loader completes, and the cache must hold all 58 entries
        // rather than a partial set.
        assertEquals(58, ((Map<?, ?>) cache.get(null)).size());
    }
}

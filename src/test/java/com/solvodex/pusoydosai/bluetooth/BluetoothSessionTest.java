/*
 * Plays a networked round over two shadow sockets. pump copies bytes each way; the host runs a
 * MultiplayerGame over one ConnectedThread, and the guest runs a NetworkGameSession over the other
 * socket. The test checks that a name arriving before the start is trimmed and that the guest's
 * seat index and hand match the host's. It then plays legal moves for whichever human has the turn
 * until the guest makes a real play that the host applies, and finally restarts and waits for a
 * fresh deal on both sides.
 */
package com.solvodex.pusoydosai.bluetooth;

import static com.solvodex.pusoydosai.Taps.legalMove;
import static com.solvodex.pusoydosai.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.solvodex.cards.Move;
import com.solvodex.cards.MoveResult;
import com.solvodex.cards.Player;
import com.solvodex.pusoydosai.GameCodec;
import com.solvodex.pusoydosai.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSessionTest {

    /**
     * Carries what one socket sends into the other. It reads only what is there, since a read past
     * a writer thread that has ended fails, and it stays alive as the other side's one writer.
     */
    static void pump(BluetoothSocket from, BluetoothSocket to) {
        // The sink holds what the first socket wrote, and the feeder is what the second socket
        // reads.
        InputStream sent = shadowOf(from).getOutputStreamSink();
        OutputStream received = shadowOf(to).getInputStreamFeeder();
        Thread pump = new Thread(() -> {
            byte[] bytes = new byte[1024];
            try {
                while (true) {
                    // Each copy is capped at the 1024-byte buffer, and available() keeps read from
                    // blocking.
                    int count = Math.min(sent.available(), bytes.length);
                    if (count > 0) {
                        received.write(bytes, 0, sent.read(bytes, 0, count));
                        received.flush();
                    } else {
                        // With nothing to copy, the thread polls again every 5 ms.
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // A daemon thread lets the JVM exit even though this loop only ends by an exception.
        pump.setDaemon(true);
        pump.start();
    }

    @Test
    public void aGuestPlaysAMoveThatTheHostPlaysAndANewGameReachesIt() throws Exception {
        BluetoothSocket hostSide = WireTest.socket(), guestSide = WireTest.socket();
        pump(hostSide, guestSide);
        pump(guestSide, hostSide);
        ConnectedThread link = new ConnectedThread(hostSide);
        MultiplayerGame host = new MultiplayerGame(300, 2, new ConnectedThread[] {link}, "Hal");
        host.setUiListener(event -> { });
        // The host's listener is called directly with a padded name before start; index 2 of
        // players then holds it trimmed.
        link.getListener().onMessage(MessageType.NAME, " Early ");
        assertEquals("Early", host.players.get(2).getName());
        NetworkGameSession guest = new NetworkGameSession(new ConnectedThread(guestSide), "Gil");
        guest.setUiListener(event -> { });
        host.start();
        guest.start();

        waitFor("the deal", 10000, () -> guest.isStarted());
        Player seat = null;
        // The seat that carries an attachment belongs to the remote guest; the loop keeps the last
        // such seat it finds.
        for (Player p : host.seats) {
            seat = p.getAttachment() != null ? p : seat;
        }
        int index = host.table.seatIndex(seat);
        // The guest's seat index and its decoded hand must agree with the host's table.
        assertEquals(index, guest.mySeat);
        assertEquals(GameCodec.encodeCards(seat.getHand()), GameCodec.encodeCards(guest.state.getSeats()[index].getHand()));
        Player guestSeat = seat;
        // The guest's own NAME message later replaces the name set earlier.
        waitFor("the guest's name", 5000, () -> "Gil".equals(guestSeat.getName()));

        while (true) {
            // && binds tighter than ||, so the guest acts only once the host's table also shows
            // the guest's seat to move. This keeps the guest from playing on a turn the host
            // hasn't reached.
            waitFor("a human's turn", 30000, () -> host.isMyTurn() || guest.isMyTurn()
                    && host.table.getSide() == guestSeat);
            if (host.isMyTurn()) {
                // The AI seats move on their own between human turns; the host's human plays its
                // first legal move and the loop waits again.
                assertEquals(MoveResult.Success, host.playMove(legalMove(host.table, host.human, host.getHand())));
                continue;
            }
            Move move = legalMove(guest.state, guest.getMyPlayer(), guest.getHand());
            int before = seat.getHand().size();
            assertEquals(MoveResult.Success, guest.playMove(move));
            // A pass removes no cards, so there is nothing to wait for on the host, and the loop
            // goes on.
            if (move.isPass()) {
                continue;
            }
            // The host's copy of the guest's seat must shrink by exactly the cards played; for
            // example, 13 cards less a pair leaves 11.
            waitFor("the host to play it", 5000, () -> guestSeat.getHand().size() == before - move.getCards().size());
            assertEquals(GameCodec.encodeCards(move.getCards()), GameCodec.encodeCards(host.table.getLastPlayed()));
            assertFalse(guest.isMyTurn());
            break;
        }
        // The new deal has reached both sides when the host's table has no last play and the guest
        // holds 13 cards with an empty last play.
        host.restart();
        waitFor("the next deal", 10000, () -> host.table.getLastPlayed() == null && guest.getHand().size() == 13
                && guest.getLastPlayed().isEmpty());
        host.disconnect();
        guest.disconnect();
    }
}

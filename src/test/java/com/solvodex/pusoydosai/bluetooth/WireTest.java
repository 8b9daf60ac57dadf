/*
 * Tests the wire layer. GameCodec's state string must round-trip and refuse bad seat fields.
 * ConnectedThread splits TYPE*args# frames, drops unknown types and reports DISCONNECT when its
 * stream is lost or closed. A guest NetworkGameSession keeps its state against bad seats and
 * refuses moves off its turn. socket(), feed() and read() give a fresh shadow socket, push bytes
 * for it to receive, and take the bytes it sent.
 */
package com.solvodex.pusoydosai.bluetooth;

import static com.solvodex.pusoydosai.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.solvodex.cards.Game;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WireTest {

    /** A socket of its own, as a host's accept hands it on. */
    static BluetoothSocket socket() throws Exception {
        // Listening on a fresh random UUID and connecting a remote device to that server socket
        // gives a connected socket with its own streams.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return shadowOf(adapter.listenUsingRfcommWithServiceRecord("Test", UUID.randomUUID()))
                .deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
    }

    /** Writes from a thread that then ends, so that a read past these bytes fails as a lost link does. */
    static void feed(BluetoothSocket socket, String frames) throws Exception {
        OutputStream in = shadowOf(socket).getInputStreamFeeder();
        Thread writer = new Thread(() -> {
            try {
                in.write(frames.getBytes());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        writer.start();
        writer.join();
    }

    /**
     * read() may return fewer bytes than asked, so the loop keeps reading until exactly count
     * bytes have arrived.
     */
    static String read(BluetoothSocket socket, int count) throws Exception {
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[count];
        for (int n = 0; n < count; ) {
            n += sent.read(bytes, n, count - n);
        }
        return new String(bytes);
    }

    private static Game table() {
        Player[] seats = new Player[4];
        // The names include frame and separator characters and an empty one; decoded, the second
        // reads "Bob" and the empty one "Unnamed".
        String[] names = {"Ana", " B*o#b|, ", "", "Dee"};
        for (int i = 0; i < 4; i++) {
            seats[i] = new Player();
            seats[i].setName(names[i]);
            // Each seat gets two cards built from its index, so the hands differ seat by seat.
            seats[i].getHand().addAll(GameCodec.decodeCards(i + "D|" + (i + 4) + "S"));
        }
        // The assertions below show the leader at index 2, the side to move at index 1 and a turn
        // count of 2.
        return new Game(seats, seats[2], seats[1], 2, GameCodec.decodeCards("9H|9C"));
    }

    @Test
    public void theStateSurvivesTheWireAndBadSeatsAreRefused() {
        Game game = table();
        Game back = GameCodec.decodeState(GameCodec.encodeState(game));
        for (int i = 0; i < 4; i++) {
            assertEquals(GameCodec.encodeCards(game.getSeats()[i].getHand()),
                    GameCodec.encodeCards(back.getSeats()[i].getHand()));
        }
        assertEquals("9H|9C", GameCodec.encodeCards(back.getLastPlayed()));
        assertEquals(1, back.seatIndex((Player) back.getSide()));
        assertEquals(2, back.seatIndex(back.getLeader()));
        assertEquals(2, back.getTurnCount());
        assertEquals("Bob", back.getSeats()[1].getName());
        assertEquals("Unnamed", back.getSeats()[2].getName());

        Player[] seats = table().getSeats();
        // A table with no leader and no last play must decode with both still null.
        Game fresh = GameCodec.decodeState(GameCodec.encodeState(new Game(seats, null, seats[0], 0, null)));
        assertNull(fresh.getLeader());
        assertNull(fresh.getLastPlayed());

        // Each pair sets one field of the encoded state to a value it may not hold; decodeState
        // must throw IllegalArgumentException every time, and fail() names the pair that got
        // through.
        String[] parts = GameCodec.encodeState(game).split(",");
        for (String[] bad : new String[][] {{"5", "4"}, {"5", "-1"}, {"6", "4"}, {"6", "-2"}}) {
            String[] wrong = parts.clone();
            wrong[Integer.parseInt(bad[0])] = bad[1];
            try {
                GameCodec.decodeState(String.join(",", wrong));
                fail(String.join(" ", bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void framesAreSplitUnknownOnesDroppedAndALostOrClosedLinkDisconnects() throws Exception {
        BluetoothSocket socket = socket();
        ConnectedThread connection = new ConnectedThread(socket);
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        connection.setListener((type, args) -> got.add(type + " " + args));
        connection.start();
        connection.sendMessage(MessageType.MOVE, "1,0C|0D");
        // 13 bytes is exactly the length of the frame that sendMessage writes.
        assertEquals("MOVE*1,0C|0D#", read(socket, 13));

        // The FOO frame has an unknown type and is dropped. Once the writer thread has ended, the
        // next read fails, and the listener then gets DISCONNECT with empty arguments.
        feed(socket, "GAME*a,b#FOO*x#PASS*2#NEWGAME*#");
        waitFor("the lost link", 10000, () -> got.contains("DISCONNECT "));
        assertEquals(List.of("GAME a,b", "PASS 2", "NEWGAME ", "DISCONNECT "), got);
        connection.cancel();

        BluetoothSocket closing = socket();
        ConnectedThread closed = new ConnectedThread(closing);
        closed.setListener((type, args) -> got.add("closed " + type));
        closed.start();
        // Closing the feeder ends the stream, which must also produce DISCONNECT.
        shadowOf(closing).getInputStreamFeeder().close();
        waitFor("the closed link", 10000, () -> got.contains("closed DISCONNECT"));
    }

    @Test
    public void aGuestKeepsItsStateAgainstBadSeatsAndMovesOnlyOnItsTurn() throws Exception {
        BluetoothSocket socket = socket();
        NetworkGameSession guest = new NetworkGameSession(new ConnectedThread(socket), "Gil");
        List<GameEvent> events = Collections.synchronizedList(new ArrayList<GameEvent>());
        guest.setUiListener(events::add);
        guest.start();
        String state = GameCodec.encodeState(table());
        // Frames: seat index 2, a valid state, a copy with one seat value changed to 7, seat index
        // 9, a move with a bad seat and cards, and a pass for -1. Only the first index and the
        // first state may be kept.
        feed(socket, "PLAYERINDEX*2#GAME*" + state + "#GAME*" + state.replace(",1,2,2,", ",7,2,2,")
                + "#PLAYERINDEX*9#MOVE*9,AA#PASS*-1#");
        waitFor("the lost link", 10000, () -> events.contains(GameEvent.DISCONNECTED));
        // On start, the guest first sends its NAME frame, which is 9 bytes long.
        assertEquals("NAME*Gil#", read(socket, 9));
        assertEquals(1, guest.state.seatIndex((Player) guest.state.getSide()));
        assertEquals(2, guest.mySeat);
        // Seat 1 is to move and the guest sits at seat 2, so the play is refused and the guest
        // keeps both cards.
        assertEquals(MoveResult.NotYourTurn, guest.playMove(Move.playMove(guest.getHand())));
        assertEquals(2, guest.getHand().size());
    }
}

/*
 * Robolectric tests drive the Bluetooth host and guest screens through their start-up paths. The
 * host asks to be discoverable, then asks for an opponent count, then waits on its accept thread,
 * and starts the game once a device connects. The guest starts discovery, lists each found device
 * once, and starts the game when a row is tapped. The two nested shadow classes make socket
 * creation throw IOException, so the last test can check that each side shows a message instead of
 * losing a thread to an uncaught exception. assertGameStarted is the shared end check for both
 * successful paths.
 */
package com.solvodex.pusoydosai.activity;

import static com.solvodex.pusoydosai.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodex.pusoydosaiclassic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScreensTest {

    /**
     * Robolectric's default adapter; the tests use it to make remote devices and to set the
     * enabled flag on its shadow.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** A device whose service can't be reached. */
    @Implements(BluetoothDevice.class)
    public static class UnreachableDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("unreachable");
        }
    }

    /** An adapter whose service is already taken. */
    @Implements(BluetoothAdapter.class)
    public static class TakenAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            throw new IOException("taken");
        }
    }

    /**
     * waitFor idles the main looper on each poll, so work posted from other threads runs before
     * isFinishing is read again. Exactly one pending client is expected because each test connects
     * a single device.
     */
    private static void assertGameStarted(Activity screen, String gameType) throws Exception {
        waitFor("the game", 10000, screen::isFinishing);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(gameType, game.getStringExtra("com.solvodex.pusoydosai.GAMETYPE"));
        assertEquals(1, GameActivity.pendingClients.length);
    }

    @Test
    public void theHostAcceptsItsGuestAndStartsTheGame() throws Exception {
        // setup() runs the screen up to resumed, and by then the host has already asked to be made
        // discoverable.
        BluetoothServerActivity host = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.getAction());
        assertTrue(((TextView) host.findViewById(R.id.versionTextView)).getText().toString().endsWith("v1.0 (#1)"));
        // A RESULT_OK answer leads on to the opponent-count dialog; the RESULT_CANCELED answer at
        // the end of this test finishes the screen instead.
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, null);

        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No. of human opponents:", shadowOf(count).getTitle());
        // The first item means one opponent, which matches the status text the test then waits
        // for.
        shadowOf(count).clickOnItem(0);
        TextView status = host.findViewById(R.id.bluetooth_server_status_textview);
        waitFor("the wait", 5000, () -> "Waiting for 1 connection.".equals(status.getText().toString()));

        // An incoming device can only be simulated on the shadow of the exact server socket the
        // accept thread listens on, so reflection reads its private serverSocket field.
        Object accepting = host.acceptThread;
        Field socket = accepting.getClass().getDeclaredField("serverSocket");
        socket.setAccessible(true);
        shadowOf((BluetoothServerSocket) socket.get(accepting))
                .deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        assertGameStarted(host, "bluetoothserver");

        // A second host checks the other answer: when discoverability is refused, the screen
        // finishes.
        BluetoothServerActivity refused = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aGuestJoinsAFoundHost() throws Exception {
        // The adapter is enabled before the guest is built so that the guest starts discovery at
        // once instead of asking to enable Bluetooth, as the third test shows.
        shadowOf(adapter).setEnabled(true);
        BluetoothClientActivity guest = Robolectric.buildActivity(BluetoothClientActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice host = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(host).setName("Hal");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Olga");
        BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:44:77");
        // The first host is broadcast twice, then a named device, then one with no name. Three
        // rows are expected: the duplicate is dropped, rows keep arrival order, and the nameless
        // row shows its address.
        for (BluetoothDevice found : new BluetoothDevice[] {host, host, other, nameless}) {
            guest.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        // Broadcast receivers run on the main looper, so it is idled before the list is read.
        shadowOf(guest.getMainLooper()).idle();
        ListView list = guest.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Hal", list.getAdapter().getItem(0));
        assertEquals("00:11:22:33:44:77", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

        // After discovery is cancelled, the search button must start it again.
        adapter.cancelDiscovery();
        guest.findViewById(R.id.searchButton).performClick();
        assertTrue(adapter.isDiscovering());

        // Tapping the first row connects to that device; the default device shadow lets the
        // connection be made, so the game starts with the client game type.
        list.performItemClick(list, 0, 0);
        assertGameStarted(guest, BluetoothClientActivity.clientGameType);
    }

    @Test
    public void withoutBluetoothTheGuestSaysSoOrAsksForIt() {
        // With Bluetooth unsupported, only create() is run; the guest toasts and finishes during
        // onCreate, and destroy() releases it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BluetoothClientActivity> none = Robolectric.buildActivity(BluetoothClientActivity.class).create();
        assertEquals("No bluetooth support detected.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.get().isFinishing());
        none.destroy();

        // Support is turned back on with the adapter off, so the guest asks to enable it, and a
        // refusal finishes the screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothClientActivity off = Robolectric.buildActivity(BluetoothClientActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(off).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(off).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());
    }

    @Test
    @Config(shadows = {UnreachableDevice.class, TakenAdapter.class})
    public void socketsThatCantBeMadeEndInAMessageAndNotACrash() throws Exception {
        // The handler records exceptions from worker threads while the test thread reads the list,
        // so a copy-on-write list keeps those reads and writes apart.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception that kills a worker thread would otherwise pass unseen; it is collected
        // here and checked to be absent at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(adapter).setEnabled(true);
            BluetoothClientActivity guest = Robolectric.buildActivity(BluetoothClientActivity.class).setup().get();
            BluetoothDevice hal = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(hal).setName("Hal");
            guest.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hal));
            shadowOf(guest.getMainLooper()).idle();
            ListView list = guest.findViewById(R.id.listView);
            // The tap makes the guest try to connect; UnreachableDevice throws, and the screen
            // must report "Connection failed."
            list.performItemClick(list, 0, 0);
            waitFor("the failure", 5000, () -> "Connection failed.".equals(ShadowToast.getTextOfLatestToast()));

            BluetoothServerActivity host = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // The accept thread fails as soon as TakenAdapter throws, so joining it for up to 5 s
            // lets the host's error handling finish before it is checked.
            Thread accepting = host.acceptThread;
            accepting.join(5000);
            waitFor("the menu", 5000, host::isFinishing);
            assertEquals("Bluetooth error.", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            // A short pause gives any late exception time to reach the handler before the list is
            // checked for emptiness.
            Thread.sleep(200);
            assertEquals(List.of(), crashes);
        } finally {
            // The handler is restored in finally so that later tests keep the usual handling even
            // when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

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
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodex.pusoydosaiclassic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScreensTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private static void assertGameStarted(Activity screen, String gameType) throws Exception {
        waitFor("the game", 10000, screen::isFinishing);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(gameType, game.getStringExtra("com.solvodex.pusoydosai.GAMETYPE"));
        assertEquals(1, GameActivity.pendingClients.length);
    }

    @Test
    public void theHostAcceptsItsGuestAndStartsTheGame() throws Exception {
        BluetoothServerActivity host = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(host);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.getAction());
        assertTrue(((TextView) host.findViewById(R.id.versionTextView)).getText().toString().endsWith("v1.0 (#1)"));
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, null);

        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No. of human opponents:", shadowOf(count).getTitle());
        shadowOf(count).clickOnItem(0);
        TextView status = host.findViewById(R.id.bluetooth_server_status_textview);
        waitFor("the wait", 5000, () -> "Waiting for 1 connection.".equals(status.getText().toString()));

        Object accepting = host.acceptThread;
        Field socket = accepting.getClass().getDeclaredField("serverSocket");
        socket.setAccessible(true);
        shadowOf((BluetoothServerSocket) socket.get(accepting))
                .deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        assertGameStarted(host, "bluetoothserver");

        BluetoothServerActivity refused = Robolectric.buildActivity(BluetoothServerActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aGuestJoinsAFoundHost() throws Exception {
        shadowOf(adapter).setEnabled(true);
        BluetoothClientActivity guest = Robolectric.buildActivity(BluetoothClientActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice host = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(host).setName("Hal");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("Olga");
        for (BluetoothDevice found : new BluetoothDevice[] {host, host, other}) {
            guest.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(guest.getMainLooper()).idle();
        ListView list = guest.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hal", list.getAdapter().getItem(0));

        adapter.cancelDiscovery();
        guest.findViewById(R.id.searchButton).performClick();
        assertTrue(adapter.isDiscovering());

        list.performItemClick(list, 0, 0);
        assertGameStarted(guest, BluetoothClientActivity.clientGameType);
    }

    @Test
    public void withoutBluetoothTheGuestSaysSoOrAsksForIt() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothClientActivity none = Robolectric.buildActivity(BluetoothClientActivity.class).create().get();
        assertEquals("No bluetooth support detected.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothClientActivity off = Robolectric.buildActivity(BluetoothClientActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(off).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        shadowOf(off).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(off.isFinishing());
    }
}

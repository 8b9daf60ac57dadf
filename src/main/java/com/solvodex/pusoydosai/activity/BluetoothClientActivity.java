package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodex.pusoydosai.bluetooth.ConnectedThread;
import com.solvodex.pusoydosaiclassic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An activity for handling bluetooth discovery and connection to services.
 */
public class BluetoothClientActivity extends Activity {

    /**
     * This is null on devices without Bluetooth. In that case onCreate shows a message and
     * finishes before any other setup.
     */
    BluetoothAdapter adapter;

    ListView deviceList;

    SharedPreferences preferences = null;

    /**
     * deviceNames and devices are kept aligned: list row i shows the name of devices.get(i).
     * onItemClick relies on this.
     */
    List<String> deviceNames = new ArrayList<String>();

    List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    // so we can reference the activity from within functions
    Context context = this;

    // keeps track of whether we are currently trying to connect
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     *  The current search status
     */
    private static AtomicBoolean isSearching = new AtomicBoolean(false);

    /**
     * This is static, and it is set only after a connection succeeds and the game start has been
     * posted.
     */
    static BluetoothDevice connectedDevice;                 // the bluetooth device that was chosen by the user to play with

    int versionCode = 0;                    // application build number

    // gameType constant for communicating that the client should be started
    public static String clientGameType = "bluetoothclient";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_client);

        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            // display a message if there is no adapter
            Toast.makeText(context, "No bluetooth support detected." , Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // Discovery starts here if Bluetooth is already on. Otherwise it starts in
        // onActivityResult once the user agrees. Request code 1 must match there.
        if (adapter.isEnabled() == false) {
            // if the user does not allow bluetooth to be enabled, we quit them out
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            adapter.startDiscovery();
        }

        // Register the BroadcastReceiver for the relevant bluetooth events
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        deviceList = (ListView) findViewById(R.id.listView);

        // set a a function for connecting to whichever device the user selects
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                // Only one ConnectThread runs at a time. The flag is cleared again only when
                // socket creation or connect fails.
                if (!connecting.get()) {
                    connecting.set(true);
                    // The row position indexes devices directly, so the two lists must stay in the
                    // same order.
                    ConnectThread connectThread = new ConnectThread(devices.get(position));
                    connectThread.start();
                }
            }
        });


        // default the list view
        deviceList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, deviceNames));

        // show the version number
        String versionName = null;

        try
        {
            // get the version information
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            versionName = "";
        }

        // For example, "1.2" and 7 give "v1.2 (#7)".
        versionName = "v" + versionName + " (#" + versionCode + ")";

        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionTextView.setText(versionName);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Called upon reply to bluetooth enable request
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The user cancelling the enable request ends this screen. Any other result starts
        // discovery.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                adapter.startDiscovery();
            }
        }
    }

    /**
     * This BroadcastReceiver listens for events in the bluetooth process and updates us as necessary
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each new search empties both lists together, so they stay aligned.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // started discovery process
                devices = new ArrayList<BluetoothDevice>();
                Toast.makeText(getApplicationContext(), "Searching", Toast.LENGTH_SHORT).show();

                devices.clear();
                deviceNames.clear();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // done discovering
                if (!connecting.get())
                    Toast.makeText(getApplicationContext(), "Done searching", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // found a device

                final BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // List changes and the adapter refresh are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // Devices are matched by address, so a device reported twice during one
                        // search appears only once.
                        for (BluetoothDevice eachDevice : devices) {
                            if (foundDevice.getAddress().equals(eachDevice.getAddress())) {
                                // device is already an item in the list
                                return;
                            }
                        }

                        devices.add(foundDevice);

                        // A device that reports no name is listed by its address.
                        deviceNames.add(foundDevice.getName() != null ? foundDevice.getName() : foundDevice.getAddress());

                        // update the list to reflect changes
                        ((ArrayAdapter<String>) deviceList.getAdapter()).notifyDataSetChanged();

                    }
                });
            }
        }
    };

    /**
     * Called when the activity is destroyed. This case clean up our receiver.
     */
    @Override
    public void onDestroy() {
        // Without an adapter onCreate returned before registering it.
        if (adapter != null) {
            unregisterReceiver(discoveryReceiver);
        }
        super.onDestroy();
    }

    /**
     * Called when the search button is tapped.
     * @param v
     */
    public void searchButtonTap(View v) {
        adapter.startDiscovery();
    }

    /**
     * This thread handles the logic for initiating an outgoing bluetooth connection.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;                 // the socket to the chosen bluetooth device
        BluetoothDevice device;

        /**
         * This runs on the thread that creates it, the UI thread from onItemClick. The blocking
         * connect happens later in run().
         */
        public ConnectThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to socket,
            // because socket is final
            BluetoothSocket tmp = null;

            this.device = device;          // save the chosen bluetooth device

            showMessage("Connecting...");

            try {
                // Get a BluetoothSocket to connect with the given BluetoothDevice
                UUID uuid = UUID.fromString(getResources().getString(R.string.uuid));
                // The UUID comes from the same R.string.uuid resource the server listens on, so
                // both sides must share it.
                tmp = device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                // if creating the socket failed, signal this to the user
                BluetoothClientActivity.this.showMessage("Connection failed.");
                connecting.set(false);
            }

            // socket stays null if creating it threw.
            socket = tmp;
        }

        /**
         * Attempts to connect to a bluetooth socket.
         */
        public void run() {
            // The constructor has already reported a socket that could not be created.
            if (socket == null) {
                return;
            }
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            try {
                // This blocks this worker thread, not the UI, until it connects or throws.
                socket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and get out
                BluetoothClientActivity.this.showMessage("Connection failed.");
                connecting.set(false);

                try {
                    socket.close();
                } catch (IOException closeException) { }
                return;
            }


            // The connection attempt succeeded; start the game with the connected socket.
            onSocketConnected(socket);
            connectedDevice = device;
        }
    }

    /**
     * Called to begin the game when a socket has been successfully connected.
     * @param socket
     */
    private void onSocketConnected(BluetoothSocket socket) {
        // A client holds exactly one connection, to the host. GameActivity reads it as
        // pendingClients[0].
        ConnectedThread[] clients = new ConnectedThread[1];
        clients[0] = new ConnectedThread(socket);
        startGame(clients);
    }

    /**
     * Starts the game.
     * @param pendingClients An array of ConnectedThread objects representing each AI and human player
     */
    private void startGame(ConnectedThread[] pendingClients)
    {
        final ConnectedThread[] clients = pendingClients;
        // The static handoff field is set before startActivity so that GameActivity.onCreate can
        // read it. GameActivity clears it afterwards.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameActivity.pendingClients = clients;
                Intent i = new Intent(context, GameActivity.class);
                // pass the intended game type as an extra
                i.putExtra("com.solvodex.pusoydosai.GAMETYPE", BluetoothClientActivity.clientGameType);
                context.startActivity(i);
                finish();
            }
        });
    }


    /**
     * Shows a Toast message.
     * @param message
     */
    private void showMessage(String message) {
        // This can be called from any thread. The Toast is always shown on the main looper.
        final String msg = message;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

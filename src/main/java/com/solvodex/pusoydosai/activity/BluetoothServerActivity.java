package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodex.pusoydosai.bluetooth.ConnectedThread;
import com.solvodex.pusoydosaiclassic.R;

import java.io.IOException;
import java.util.UUID;

/**
 * An activity for handling the bluetooth serving context.
 */
public class BluetoothServerActivity extends Activity {

    BluetoothAdapter adapter;         // Bluetooth adapter

    SharedPreferences preferences = null;

    ConnectedThread clients[];        // the pending remote connections

    /**
     * The default of 4 is replaced with 1–3 when the user picks from the dialog, before
     * AcceptThread is created.
     */
    int humanCount = 4;              // number of human opponents to play with

    // so we can reference the activity from within functions
    Context context = this;

    AcceptThread acceptThread;              // accepting the connections thread

    int versionCode = 0;                    // application build number

    TextView statusView;                    // for showing the current bluetooth status


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_server);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        adapter = BluetoothAdapter.getDefaultAdapter();

        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // This asks for 300 seconds of discoverability. Request code 40 is matched in
        // onActivityResult.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, 40);

        this.statusView = (TextView) findViewById(R.id.bluetooth_server_status_textview);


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

        // For example, "1.2" and 7 end with "Your version is: v1.2 (#7)".
        versionName = "Please make sure all participants are running the same version. Your version is: v" + versionName + " (#" + versionCode + ")";

        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        versionTextView.setText(versionName);

    }

    /**
     * Called upon reply to the bluetooth discoverable request.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the discoverable request, only RESULT_CANCELED means refusal. Any other result lets
        // hosting continue.
        if (requestCode == 40) {
            // start accepting connections if the device became discoverable
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {

                // get the number of human opponents

                // the choices offered to the user
                final CharSequence[] items = {"1", "2", "3"};

                // create alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // set dialog message
                builder.setTitle("Show dialog")
                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                            // The checked index 0–2 maps to 1–3 humans. For example, picking "2"
                            // is index 1, so humanCount is 2. The dialog cannot be cancelled, so a
                            // choice is required to go on.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // dismiss the dialog
                                dialog.dismiss();

                                // retrieve the selected item's index
                                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                                // set the number of human opponents
                                humanCount = selectedPosition + 1;


                                // array holding the incoming connections
                                clients = new ConnectedThread[humanCount];

                                // start accepting connections
                                acceptThread = new AcceptThread();
                                // clients is sized to humanCount before the thread starts. The
                                // thread fills indices 0 to humanCount-1 in arrival order.
                                acceptThread.start();

                                Log.i("BluetoothServer", "waiting for " + humanCount + " connections...");

                            }
                        })
                        .setCancelable(false)
                        .setTitle("No. of human opponents:");

                // create alert dialog
                AlertDialog alertDialog = builder.create();

                // show it
                alertDialog.show();

            }
        }
    }

    /**
     * Start the game with all relevant connections. This method will be called after the
     * last pending connection is received.
     */
    private void startGame(ConnectedThread[] pendingClients)
    {
        final ConnectedThread[] clients = pendingClients;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GameActivity.pendingClients = clients;
                Intent i = new Intent(context, GameActivity.class);

                // indicate that the server is starting the game
                i.putExtra("com.solvodex.pusoydosai.GAMETYPE", "bluetoothserver");

                // indicate the number of human opponents
                i.putExtra("HUMANCOUNT", humanCount);
                // GameActivity derives the AI count from this.
                context.startActivity(i);
                finish();
            }
        });


    }

    /**
     * This thread handles the logic for accepting incoming Bluetooth connections.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;          // the server socket

        public AcceptThread() {

            BluetoothServerSocket tmp = null;

            try {
                // Create a new listening server socket
                UUID uuid = UUID.fromString(getResources().getString(R.string.uuid));
                // The same R.string.uuid is used by BluetoothClientActivity, so clients can find
                // this service.
                tmp = adapter.listenUsingRfcommWithServiceRecord("Server", uuid);
            } catch (IOException e) {
                showError();
            }
            // serverSocket is null if listening failed. showError then returns the user to the
            // main menu.
            serverSocket = tmp;


        }

        public void run() {
            BluetoothSocket socket = null;

            // showError has already been posted when listening failed.
            if (serverSocket == null) {
                return;
            }

            int receivedConnections = 0;

            // Keep listening until we receive enough connections or an exception occurs
            while (receivedConnections < humanCount) {
                // For example, 3 remaining shows "Waiting for 3 connections." and 1 remaining
                // shows "Waiting for 1 connection."
                showStatus("Waiting for " + (humanCount - receivedConnections) + " connection" + (((humanCount - receivedConnections) == 1) ? "." : "s."));
                try {
                    // accept the connection
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // accept() throws when cancel() closes the socket, so a back press leaves the
                    // loop with too few connections and no game starts.
                    break;
                }
                // If a connection was accepted
                if (socket != null) {
                    // register the thread with the server
                    ConnectedThread t = new ConnectedThread(socket);

                    // register the client
                    clients[receivedConnections] = t;

                    //increase the number of received connections
                    receivedConnections++;

                    Log.i("BluetoothServer", "Received connection #" + receivedConnections);

                    // wait for the next connection
                    continue;
                }
            }
            try {
                // Once the loop ends, no further connections are accepted.
                serverSocket.close();
            } catch (IOException e) {
                showError();
            }

            // if all expected connections were received, start the game
            if (receivedConnections == humanCount) {
                // The game starts only when every expected connection arrived.
                startGame(clients);             // start the game
            } else {
                // no game starts, so let the players that already joined go
                for (int i = 0; i < receivedConnections; i++) {
                    clients[i].cancel();
                }
            }
        }

        /** Will cancel the listening socket and cause the thread to finish */
        public void cancel() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) { }
        }
    }

    /**
     * Called when the user back-presses
     */
    @Override
    public void onBackPressed() {
        // cancel the server
        if (acceptThread != null) {
            // Closing the server socket unblocks accept() in the thread.
            acceptThread.cancel();
        }

        // return to the calling activity
        finish();
    }

    /**
     * Stops listening however the activity ends.
     */
    @Override
    protected void onDestroy() {
        if (acceptThread != null) {
            acceptThread.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows an error message when a Bluetooth-related error occurs.
     */
    private void showError() {
        // This is posted to the main looper because it can be called from AcceptThread.run(). It
        // returns to the main menu and finishes this activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Bluetooth error.", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, MainActivity.class);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Displays the given message on the status label.
     * @param status
     */
    private void showStatus(String status) {
        final String text = status;
        // AcceptThread calls this from its own thread, so the label update is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(text);
            }
        });
    }
}

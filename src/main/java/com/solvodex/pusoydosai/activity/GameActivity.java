package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solvodex.pusoydosai.bluetooth.ConnectedThread;
import com.solvodex.pusoydosai.bluetooth.GameSession;
import com.solvodex.pusoydosai.bluetooth.LocalGame;
import com.solvodex.pusoydosai.bluetooth.MultiplayerGame;
import com.solvodex.pusoydosai.bluetooth.NetworkGameSession;
import com.solvodex.pusoydosai.view.GameView;
import com.solvodex.pusoydosaiclassic.R;

/**
 * An Activity for manipulating the GameView and handling activity-level logic.
 */
public class GameActivity extends Activity {
    /**
     * List of pending ConnectedThread objects waiting to begin the game.
     */
    public static ConnectedThread pendingClients[];

    private Context context = this;                         // allow the Context to be accessed by nested functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lock the screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set the layout to the view
        setContentView(R.layout.activity_game);

        try
        {
            // the version code is read but not used
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
        }

        GameView gameView = (GameView)findViewById(R.id.gameCanvas);       // get the GameView object
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);           // for accessing the application settings
        // The same fixed thinking time is passed to the local and multiplayer sessions.
        final int thinkingTime = 1000;
        Log.i("GameActivity", "thinkingtime: " + thinkingTime);

        // get the player name
        String playerName = settings.getString("bluetooth_name", "");

        // retrieve the intended preferred game type of the GameView
        Intent intent = getIntent();
        String gameType = intent.getStringExtra("com.solvodex.pusoydosai.GAMETYPE");       // retrieve the intended game type from the Intent extra

        // number of human opponents (used only in bluetooth mode)
        int humanCount = intent.getIntExtra("HUMANCOUNT", 1);

        // There are four seats: this player plus humanCount humans, with AI filling the rest. For
        // example, 2 humans give 1 AI. HUMANCOUNT is absent outside server mode, so it defaults to
        // 1, giving 2.
        int aiCount = 4 - (humanCount + 1);     // number of AI opponents

        // pass the game type to the GameView
        gameView.setGameType(gameType);

        // The GAMETYPE extra is "singleplayer", "bluetoothserver" or clientGameType, set by the
        // activity that launched this one.
        if (gameType.equals("singleplayer"))
        {
            // if the game type is single player, create and start a matchup
            GameSession localGame = new LocalGame(thinkingTime);
            localGame.setThreadCount(Runtime.getRuntime().availableProcessors());
            gameView.setGameDisplayController(localGame);
        }
        else if (gameType.equals("bluetoothserver"))
        {
            // create and start the multiplayer game
            GameSession multiplayerGame = new MultiplayerGame(thinkingTime, aiCount, pendingClients, playerName);
            multiplayerGame.setThreadCount(Runtime.getRuntime().availableProcessors());
            gameView.setGameDisplayController(multiplayerGame);
        }
        else if (gameType.equals(BluetoothClientActivity.clientGameType))
        {
            // In client mode pendingClients holds only the connection to the host, set by
            // BluetoothClientActivity.
            NetworkGameSession networkGame = new NetworkGameSession(pendingClients[0], playerName);
            gameView.setGameDisplayController(networkGame);
        }
        else
        {
            // unsupported game type encountered
            throw new AssertionError();
        }

        // The static handoff is cleared after use so a later launch cannot pick up these
        // connections again.
        pendingClients = null;                 // release memory

        // start the game
        gameView.startGame();
    }

    /**
     * Called when the back button is pressed.
     */
    @Override
    public void onBackPressed() {
        // handle when the user exits the game

        // create the listener for the Yes and No button taps
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "Yes" acts. "No" just closes the dialog and the game continues.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // leave the game and return to the main menu
                        GameView gameView = (GameView)findViewById(R.id.gameCanvas);       // get the GameView object
                        gameView.returnToMainMenu();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Exit game?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }
}

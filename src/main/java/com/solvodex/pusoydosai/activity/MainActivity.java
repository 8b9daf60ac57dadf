package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.solvodex.pusoydosai.activity.util.DebugChecker;
import com.solvodex.pusoydosai.view.MainView;
import com.solvodex.pusoydosaiclassic.R;

/**
 * An activity for manipulating the main menu (layout widgets and handling main menu events).
 */
public class MainActivity extends Activity {

    private MainView mainView;       // the main menu view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // don't let this activity rotate: lock the screen portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // After the layout is set, defaults from pref_general are written for keys not yet stored.
        // Values the user already chose are kept.
        setContentView(R.layout.activity_main);		
				
		// load the default settings before anything else
		PreferenceManager.setDefaultValues(this, R.xml.pref_general, true);
		
		// get a reference to the MainView object
		mainView = (MainView)findViewById(R.id.mainCanvas);

        // show a special message if this is a debug build
        Context context = getApplicationContext();
        boolean isDebugBuild = DebugChecker.isDebugBuild(context);

        if(isDebugBuild)
            Toast.makeText(context, "DEBUG MODE", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the menu. Other screens
        // return here by starting MainActivity.
        moveTaskToBack(true);
    }

}

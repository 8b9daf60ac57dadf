/*
 * Shows the activity_bluetooth layout as its whole screen and adds no fields, listeners or
 * lifecycle handling beyond onCreate.
 */
package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solvodex.pusoydosaiclassic.R;

/**
 * An activity for showing the Bluetooth menu.
 */
public class BluetoothActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
    }
}

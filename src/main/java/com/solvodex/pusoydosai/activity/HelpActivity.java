package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvodex.pusoydosaiclassic.R;

/**
 * An activity for displaying the "Help" screen.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // display how to play in the WebView
        ((WebView) findViewById(R.id.helpWebView)).loadUrl("file:///android_asset/help.html");
    }

    /**
     * The menu finished when Help opened, so Back starts a new MainActivity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // return to the main menu
        startActivity(i);
        finish();
    }
}

package com.solvodex.pusoydosai.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvodex.pusoydosai.activity.util.DebugChecker;
import com.solvodex.pusoydosaiclassic.R;

/**
 * An activity for displaying the "About" screen.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        final WebView aboutWebView = (WebView) findViewById(R.id.aboutWebView);

        String versionName = "";
        String finalVersion;
        int versionCode=0;

        // get the version information
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            versionName = "";
        }

        // For example, versionName "1.2" and versionCode 7 give "1.2 (build #7)". If the package
        // lookup fails, versionCode stays 0.
        finalVersion = versionName + " (build #" + versionCode + ")";

        // display a special message if in debug mode
        boolean isDebugBuild = DebugChecker.isDebugBuild(this);

        if(isDebugBuild)
        {
            finalVersion += " debug";
        }

        // This is an effectively final copy, so the anonymous WebViewClient below can capture it.
        final String versionText = finalVersion;

        // enable JavaScript so the page can be given the version number once it has loaded
        aboutWebView.getSettings().setJavaScriptEnabled(true);
        aboutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs only after about.html has loaded, so callMe is defined when it is
                // called. The version text is placed inside double quotes in the script.
                aboutWebView.loadUrl("javascript:callMe(\"" + versionText + "\")");
            }
        });

        // display the content in the WebView
        aboutWebView.loadUrl("file:///android_asset/about.html");
    }

    /**
     * Back starts a new MainActivity and finishes this one, rather than returning to whatever was
     * underneath.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // return to the main menu
        startActivity(i);
        finish();
    }
}

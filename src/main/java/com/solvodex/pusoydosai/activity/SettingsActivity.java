package com.solvodex.pusoydosai.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.solvodex.pusoydosaiclassic.R;

import java.util.List;

/**
 * A preference options activity for allowing the user to choose various settings.
 */
public class SettingsActivity extends PreferenceActivity {

	/**
	 * A preference value change listener that updates the preference's summary to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
		// This is shared by the single-pane setup and GeneralPreferenceFragment through
		// bindSummaryToValue.
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();
			
			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in the preference's "entries" list
				ListPreference listPreference = (ListPreference)preference;
				// An index of -1 means the value is not among the list's values, and the summary
				// is then cleared to null.
				int index = listPreference.findIndexOfValue(stringValue);
				
				// set the summary to reflect the new value
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			} else {
				// for other preferences, set the summary to the value's simple string representation
				preference.setSummary(stringValue);
			}
			
			// Returning true lets the new value be stored.
			return true;
		}
	};

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupPreferences();
    }

    /**
     * The single-pane layout is built here, on pre-Honeycomb or non-xlarge screens. Multi-pane
     * layouts use headers and GeneralPreferenceFragment instead.
     */
    private void setupPreferences()
    {
        // this setup step is only needed when the settings are shown in a single pane
        if (useSinglePane(this))
        {
            // add the container preference xml
            addPreferencesFromResource(R.xml.pref_container);

            // add in a category header programmatically
            PreferenceCategory fakeHeader = new PreferenceCategory(this);
            // The container is added first, then this header, then pref_general, so the general
            // settings appear under the header.
            fakeHeader.setTitle(R.string.pref_header_general);
            getPreferenceScreen().addPreference(fakeHeader);

            // finally add the first preference in categories
            addPreferencesFromResource(R.xml.pref_general);

            // Only bluetooth_name shows its value as the summary. The sound and vibrate listeners
            // below accept every change unchanged.
            bindSummaryToValue(findPreference("bluetooth_name"));

            findPreference("sound").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return true;
                }
            });

            findPreference("vibrate").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeScreen(this) && !useSinglePane(this);
    }

    private static boolean isXLargeScreen(Context context) {
        // The mask keeps only the screen-size bits of screenLayout. Sizes at or above XLARGE count
        // as xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }



    private static boolean useSinglePane(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeScreen(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers are loaded only in multi-pane mode. Single pane is built in setupPreferences.
        if(!useSinglePane(this))
        {
            // use the headers
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment	{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This mirrors the single-pane setup but without the container or category header.
            addPreferencesFromResource(R.xml.pref_general);

            // bind the summaries of the various settings fields to their values to update the summary text
            bindSummaryToValue(findPreference("bluetooth_name"));
        }
    }
	
	/**
	 * Binds a preference's summary to its value.
	 * @param preference           The preference whose summary is being bound
	 * 
	 */
	private static void bindSummaryToValue(Preference preference) {
        // set the change listener to update the preference's summary to reflect its new value
		preference.setOnPreferenceChangeListener(summaryChangeListener);
		
		// trigger the change listener immediately with the preference's current value
		summaryChangeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}
}

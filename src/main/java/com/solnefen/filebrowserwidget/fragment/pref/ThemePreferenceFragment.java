/*
 * Preference screen whose entries all come from the theme_pref XML resource, loaded in onCreate.
 */
package com.solnefen.filebrowserwidget.fragment.pref;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.solnefen.filebrowserwidget.R;

public class ThemePreferenceFragment extends PreferenceFragment {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.theme_pref);
	}
}

/*
 * Preference fragment that adds no preferences and no behavior of its own.
 */
package com.solnefen.filebrowserwidget.fragment.pref;

import android.preference.PreferenceFragment;

public class GeneralPreferenceFragment extends PreferenceFragment {
	
}

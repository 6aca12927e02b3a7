/*
 * Shows the preference screen defined by R.xml.prefs, letting users change wallpaper settings
 * stored as shared preferences.
 */
package com.myapp.livewallpaperfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Настройки: the screen that R.xml.prefs describes, opened by the picker's Settings button. **/
public class LiveWallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}

/*
 * Reads the stored player mode from the default shared preferences and turns its name back into a
 * PlayerMode. A missing or unrecognised name falls back to STREAM. All the static readers return
 * the same value.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The listener's playback preferences, kept in the app's default preferences. The player mode
 * says how the stations play their tracks; STREAM, playing straight from the address, unless
 * another mode is stored. The stations read it under several names.
 */
final class PodcastPreferences
{
	/**
	 * The preference holds the enum constant's name, so renaming a PlayerMode constant makes
	 * stored values fall back to STREAM.
	 */
	static final String KEY_PLAYER_MODE = "playerMode";

	private PodcastPreferences()
	{
	}

	/** The stored player mode; STREAM when none or an unknown one is stored. */
	static PlayerMode getPlayerMode(Context context)
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// STREAM's name is the default, so a missing key goes through valueOf like any stored
		// value.
		final String name = preferences.getString(KEY_PLAYER_MODE, PlayerMode.STREAM.name());
		try
		{
			return PlayerMode.valueOf(name);
		}
		catch(IllegalArgumentException e)
		{
			// Reached when the stored name matches no constant, for example an empty string.
			return PlayerMode.STREAM;
		}
	}

	/**
	 * These alias readers add no logic of their own; each one returns getPlayerMode(context).
	 */
	static PlayerMode getPlaybackSource(Context context) { return getPlayerMode(context); }
	static PlayerMode getStreamType(Context context) { return getPlayerMode(context); }
	static PlayerMode loadPlayerMode(Context context) { return getPlayerMode(context); }
	static PlayerMode load(Context context) { return getPlayerMode(context); }
}

/*
 * Static helpers that each station's activity calls with its ActionBarSherlock bar. They resolve
 * the theme's accent once, paint the bar with it when it is a real colour, and toggle the up
 * affordance. They also name the app, and route the shared About menu item to showDialog with
 * DIALOG_ABOUT_APP, which the station's onCreateDialog must handle.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * What the stations share in their action bar: the accent colour, the app title and the menu
 * items common to every station.
 */
public final class ActionBarHelper
{
	/** Dialog id that every station's onCreateDialog builds the About dialog for. */
	static final int DIALOG_ABOUT_APP = 0;

	private ActionBarHelper() {
	}

	/**
	 * The theme's accent colour, or 0 when the theme sets none. Stations keep -1 for a colour not
	 * yet resolved, so 0 is resolved once and then left alone.
	 */
	public static int getAccentColor(Context context)
	{
		TypedValue value = new TypedValue();
		// resolveAttribute with resolveRefs true follows references. The type range check rejects
		// an accent that resolves to a drawable or other non-colour value, whose data would not be
		// an ARGB int. A null context also gives 0.
		if (context != null && context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return 0;
	}

	/** Shows or hides the home button's up affordance; stations start without it. */
	public static void setHomeEnabled(ActionBar actionBar, boolean enabled)
	{
		if (actionBar == null)
			return;
		actionBar.setDisplayHomeAsUpEnabled(enabled);
		actionBar.setHomeButtonEnabled(enabled);
	}

	/**
	 * Paints the action bar in the accent colour. Called from onCreate and again from onStart, as
	 * the bar may have been rebuilt in between. 0 and -1 (none, not resolved) keep the theme's bar.
	 */
	public static void applyAccentColor(ActionBar actionBar, int accentColor)
	{
		if (actionBar == null || accentColor == 0 || accentColor == -1)
			return;
		actionBar.setBackgroundDrawable(new ColorDrawable(accentColor));
	}

	/**
	 * The title that the station's texts name the app by: the activity's label, else the app name.
	 * The accent colour does not change the plain text.
	 */
	public static String getAppTitle(Context context, int accentColor)
	{
		if (context instanceof Activity) {
			CharSequence title = ((Activity) context).getTitle();
			if (title != null && title.length() > 0)
				return title.toString();
		}
		// Reached for non-activity contexts and for activities with an empty title. Unlike
		// getAccentColor, this needs a non-null context.
		return context.getString(R.string.app_name);
	}

	/**
	 * Handles the menu items of default_options_menu that a station leaves: About shows the
	 * station's About dialog. Returns false for any other item.
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		// A null item falls through to false. showDialog is the managed-dialog API: the activity
		// builds the dialog in onCreateDialog on first show and reuses it after.
		if (item != null && item.getItemId() == R.id.about) {
			activity.showDialog(DIALOG_ABOUT_APP);
			return true;
		}
		return false;
	}
}

/*
 * The action bar gets the share view from onCreateActionView, which wires an ActivityChooserView
 * to this provider's AppResolver. The resolver is created lazily with the default history file
 * unless setShareHistoryFileName created one first. setShareIntent passes the intent to whichever
 * resolver exists at that moment.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share menu item's action: an ActivityChooserView over the activities that take the share
 * intent, ranked by the choices kept in the share history file.
 */
public class ShareActionProvider extends ActionProvider {

	public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

	private final Context context;
	/**
	 * This is replaced on every setShareHistoryFileName call, and the new resolver does not carry
	 * over an intent set on the old one.
	 */
	private AppResolver resolver;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView view = new ActivityChooserView(context);
		view.setActivityChooserModel(getResolver());
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		// A theme without the attribute leaves resourceId at 0, and the overflow button keeps its
		// default drawable.
		if (value.resourceId != 0) {
			view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
		}
		view.setProvider(this);
		return view;
	}

	/**
	 * Sets the file, among the app's private files, that keeps the choices. Set it before the
	 * intent.
	 */
	public void setShareHistoryFileName(String fileName) {
		resolver = new AppResolver(context, fileName);
	}

	public void setShareIntent(Intent intent) {
		getResolver().setIntent(intent);
	}

	private AppResolver getResolver() {
		if (resolver == null) {
			resolver = new AppResolver(context, DEFAULT_SHARE_HISTORY_FILE_NAME);
		}
		return resolver;
	}
}

/*
 * Share widget that pairs a default-activity button with an expand button, both fed by an
 * ActivityChooserAdapter over an AppResolver. The constructor inflates the layout and sends
 * clicks, long clicks, item clicks and popup dismissals to one ActivityChooserListener. showPopup
 * sets the adapter's row cap and options and shows the ListPopupWindow, which is built lazily.
 * notifyChooserChanged redraws both buttons from the adapter's current list. The resolver is
 * observed only while the view is attached, and setActivityChooserModel must come before any popup
 * is shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button that starts the default activity of its AppResolver at once,
 * and a button that opens a popup list of the other activities, capped at popupRowLimit rows with a "see all"
 * row. A long click on the default button opens the list for choosing another default.
 */
public class ActivityChooserView extends FrameLayout {

	/** rows can show an activated state */
	static final boolean SUPPORTS_ACTIVATED_STATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	ActionProvider provider;
	final ActivityChooserAdapter adapter;
	final FrameLayout expandButton;
	final FrameLayout defaultButton;
	final ChooserDataObserver dataModelObserver = new ChooserDataObserver(this);
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Read by showPopup: while true, the default activity is listed as a row, so a new default can
	 * be picked from it.
	 */
	boolean choosingDefault;
	/**
	 * Row cap used when setActivityChooserModel reopens the popup. With 4, an overflowing list
	 * shows three activities plus the see-all row.
	 */
	int popupRowLimit = 4;
	final Context context;

	private final ActivityChooserListener listener;
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final ImageView expandButtonImage;
	private final ImageView defaultButtonImage;
	/**
	 * Half the screen width at construction; the popup's content width is never set above it.
	 */
	private final int popupMaxWidth;
	/**
	 * Built on first use by getPopup and kept for the view's lifetime.
	 */
	private ListPopupWindow popup;

	public ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		this.listener = new ActivityChooserListener(this, (byte) 0);
		this.defaultButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		this.defaultButton.setOnClickListener(listener);
		this.defaultButton.setOnLongClickListener(listener);
		this.defaultButtonImage = (ImageView) defaultButton.findViewById(R.id.abs__image);
		this.expandButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		this.expandButton.setOnClickListener(listener);
		this.expandButtonImage = (ImageView) expandButton.findViewById(R.id.abs__image);
		this.adapter = new ActivityChooserAdapter(this, (byte) 0);
		this.adapter.registerDataSetObserver(new ChooserDataObserver2(this));
		this.popupMaxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	public void setActivityChooserModel(AppResolver dataModel) {
		adapter.setDataModel(dataModel);
		// A popup already open was laid out for the old model, so it is closed and reopened at
		// popupRowLimit to show the new list.
		if (isShowingPopup()) {
			dismissPopup();
			showPopup(this, popupRowLimit);
		}
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandButtonImage.setImageDrawable(drawable);
	}

	public void setProvider(ActionProvider provider) {
		this.provider = provider;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	/**
	 * Dismisses the popup list; always true.
	 */
	public boolean dismissPopup() {
		if (isShowingPopup()) {
			getPopup().dismiss();
			// Removes the layout listener that showPopup added, so it does not outlive the popup.
			// A dead ViewTreeObserver cannot be changed, hence the isAlive check.
			ViewTreeObserver observer = getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(layoutListener);
			}
		}
		return true;
	}

	public boolean isShowingPopup() {
		// Goes through getPopup, so the popup is built if needed and this never reads a null
		// field.
		return getPopup().isShowing();
	}

	ListPopupWindow getPopup() {
		if (popup == null) {
			popup = new ListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(listener);
			popup.setOnDismissListener(listener);
		}
		return popup;
	}

	/**
	 * Shows the popup with at most maxActivityCount rows, the last one "see all" when more
	 * activities are there; Integer.MAX_VALUE shows them all.
	 */
	static void showPopup(ActivityChooserView view, int maxActivityCount) {
		// Without a model the adapter has nothing to count, so showing is refused.
		if (view.adapter.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setActivityChooserModel?");
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
		boolean defaultButtonShown = view.defaultButton.getVisibility() == VISIBLE;
		int activityCount = view.adapter.getActivityCount();
		int offset = defaultButtonShown ? 1 : 0;
		// The default button already stands for one activity, so the cap is exceeded only when the
		// list holds more than maxActivityCount plus that one. Example: cap 4, default button
		// shown, 6 activities. Since 6 > 5, see-all is on and 3 activity rows plus the see-all row
		// fill the 4 rows. With 5 activities everything fits and the cap stays 4.
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
			view.adapter.setShowAll(true);
			view.adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			view.adapter.setShowAll(false);
			view.adapter.setMaxActivityCount(maxActivityCount);
		}
		ListPopupWindow popup = view.getPopup();
		// An open popup keeps its default-row options and width; only the counts set above change
		// for it.
		if (!popup.isShowing()) {
			// while choosing a default, or with no default button, the default activity is a row
			if (view.choosingDefault || !defaultButtonShown) {
				view.adapter.setDefaultActivityOptions(true, defaultButtonShown);
			} else {
				view.adapter.setDefaultActivityOptions(false, false);
			}
			// Measured after the adapter options are set, since they decide which rows exist, then
			// capped at popupMaxWidth.
			popup.setContentWidth(Math.min(view.adapter.measureContentWidth(), view.popupMaxWidth));
			popup.show();
			// Tells the ActionBarSherlock provider that its sub-UI is now visible.
			if (view.provider != null) {
				view.provider.subUiVisibilityChanged(true);
			}
		}
	}

	/**
	 * The list changed: the expand button is enabled while it has rows, and the default button
	 * shows the default activity's icon while there is one.
	 */
	static void notifyChooserChanged(ActivityChooserView view) {
		// The expand button goes by the adapter's row count, the default button by its activity
		// count. With no activities, no default icon is loaded and the button is hidden.
		view.expandButton.setEnabled(view.adapter.getCount() > 0);
		ResolveInfo defaultActivity = view.adapter.getActivityCount() > 0 ? view.adapter.getDefaultActivity() : null;
		if (defaultActivity != null) {
			view.defaultButton.setVisibility(VISIBLE);
			view.defaultButtonImage.setImageDrawable(defaultActivity.loadIcon(view.context.getPackageManager()));
		} else {
			view.defaultButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Mirrors onDetachedFromWindow, so the resolver holds a reference to this view only while
		// it is attached.
		AppResolver dataModel = adapter.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(dataModelObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppResolver dataModel = adapter.getDataModel();
		if (dataModel != null) {
			try {
				dataModel.unregisterObserver(dataModelObserver);
			} catch (IllegalStateException e) { ; }
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
		// The anchor is leaving the window, so an open popup is closed with it.
		if (isShowingPopup()) {
			dismissPopup();
		}
	}
}

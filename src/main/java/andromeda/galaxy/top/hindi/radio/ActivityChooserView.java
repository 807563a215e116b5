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
 * and a button that opens a popup list of the other activities, capped at p rows with a "see all"
 * row. A long click on the default button opens the list for choosing another default.
 */
public class ActivityChooserView extends FrameLayout {

	/** rows can show an activated state */
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	ActionProvider provider;
	final ActivityChooserAdapter b;
	final FrameLayout f;
	final FrameLayout h;
	final ChooserDataObserver k = new ChooserDataObserver(this);
	PopupWindow.OnDismissListener n;
	boolean o;
	int p = 4;
	final Context s;

	private final ActivityChooserListener listener;
	private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final ImageView expandButtonImage;
	private final ImageView defaultButtonImage;
	private final int popupMaxWidth;
	private ListPopupWindow popup;

	public ActivityChooserView(Context context) {
		super(context);
		this.s = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		this.listener = new ActivityChooserListener(this, (byte) 0);
		this.h = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		this.h.setOnClickListener(listener);
		this.h.setOnLongClickListener(listener);
		this.defaultButtonImage = (ImageView) h.findViewById(R.id.abs__image);
		this.f = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		this.f.setOnClickListener(listener);
		this.expandButtonImage = (ImageView) f.findViewById(R.id.abs__image);
		this.b = new ActivityChooserAdapter(this, (byte) 0);
		this.b.registerDataSetObserver(new ChooserDataObserver2(this));
		this.popupMaxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	public void setActivityChooserModel(AppResolver dataModel) {
		b.setDataModel(dataModel);
		if (isShowingPopup()) {
			b();
			access$2500(this, p);
		}
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandButtonImage.setImageDrawable(drawable);
	}

	public void setProvider(ActionProvider provider) {
		this.provider = provider;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.n = listener;
	}

	/**
	 * Dismisses the popup list; always true.
	 */
	public boolean b() {
		if (isShowingPopup()) {
			getPopup().dismiss();
			ViewTreeObserver observer = getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(layoutListener);
			}
		}
		return true;
	}

	public boolean isShowingPopup() {
		return getPopup().isShowing();
	}

	ListPopupWindow getPopup() {
		if (popup == null) {
			popup = new ListPopupWindow(getContext());
			popup.setAdapter(b);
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
	static void access$2500(ActivityChooserView view, int maxActivityCount) {
		if (view.b.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setActivityChooserModel?");
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);
		boolean defaultButtonShown = view.h.getVisibility() == VISIBLE;
		int activityCount = view.b.getActivityCount();
		int offset = defaultButtonShown ? 1 : 0;
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
			view.b.setShowAll(true);
			view.b.setMaxActivityCount(maxActivityCount - 1);
		} else {
			view.b.setShowAll(false);
			view.b.setMaxActivityCount(maxActivityCount);
		}
		ListPopupWindow popup = view.getPopup();
		if (!popup.isShowing()) {
			// while choosing a default, or with no default button, the default activity is a row
			if (view.o || !defaultButtonShown) {
				view.b.setDefaultActivityOptions(true, defaultButtonShown);
			} else {
				view.b.setDefaultActivityOptions(false, false);
			}
			popup.setContentWidth(Math.min(view.b.measureContentWidth(), view.popupMaxWidth));
			popup.show();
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
		view.f.setEnabled(view.b.getCount() > 0);
		ResolveInfo defaultActivity = view.b.getActivityCount() > 0 ? view.b.getDefaultActivity() : null;
		if (defaultActivity != null) {
			view.h.setVisibility(VISIBLE);
			view.defaultButtonImage.setImageDrawable(defaultActivity.loadIcon(view.s.getPackageManager()));
		} else {
			view.h.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppResolver dataModel = b.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(k);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppResolver dataModel = b.getDataModel();
		if (dataModel != null) {
			try {
				dataModel.unregisterObserver(k);
			} catch (IllegalStateException e) { ; }
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
		if (isShowingPopup()) {
			b();
		}
	}
}

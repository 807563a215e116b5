/*
 * Turns the activities held by an AppResolver into icon-and-label rows for an ActivityChooserView.
 * It can hide the default activity, cap the number of rows and add a final "see all" row.
 * getCount, getItemViewType, getItem and getView all work out positions from the same flags and
 * cap, so each setter calls notifyDataSetChanged when a value changes. measureContentWidth lifts
 * the cap for a moment to find the widest row. Count and item methods read the data model
 * directly, so it must be set before the list asks for rows.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
	/**
	 * Owning view: it supplies the context and the observer that is registered on the data model,
	 * and its adapter holds the model that setDataModel replaces.
	 */
	final ActivityChooserView chooserView;
	
	/**
	 * Limits the number of activity rows, not counting the see-all row; it starts at 4.
	 */
	private int maxActivityCount;
	private AppResolver dataModel;
	private boolean showDefaultActivity;
	private boolean showAll;
	private boolean defaultActivityFirst;
	
	private ActivityChooserAdapter(ActivityChooserView view) {	
		this.maxActivityCount = 4;
		this.showDefaultActivity = true;
		this.chooserView = view;
	}
	ActivityChooserAdapter(ActivityChooserView view, byte unused) {
		this(view);
	}
	/**
	 * Measures every row with the cap set to Integer.MAX_VALUE and keeps the largest width,
	 * passing one view back in for reuse each time. The old cap is put back before returning, so
	 * the visible row count is unchanged.
	 */
	public final int measureContentWidth() {
		int oldMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		int contentWidth = 0;
		View itemView = null;
		// UNSPECIFIED specs let each row report its natural width, with no parent limit.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = this.getCount();

		for (int i = 0; i < count; ++i) {
			itemView = this.getView(i, itemView, null);
			itemView.measure(width, height);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}

		this.maxActivityCount = oldMaxActivityCount;
		return contentWidth;
	}
	public final void setMaxActivityCount(int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}
	/**
	 * The observer moves from the old model to the new one only while the chooser view is shown,
	 * and an IllegalStateException from unregistering is swallowed.
	 */
	public final void setDataModel(AppResolver dataModel) {
		AppResolver oldDataModel = this.chooserView.adapter.dataModel;
		if (oldDataModel != null && chooserView.isShown()) {
			try {
				oldDataModel.unregisterObserver(this.chooserView.dataModelObserver);
			} catch (IllegalStateException e) { ; }
		}

		this.dataModel = dataModel;
		if (dataModel != null && this.chooserView.isShown()) {
			dataModel.registerObserver(this.chooserView.dataModelObserver);
		}

		notifyDataSetChanged();
	}
	public final void setShowAll(boolean showAll) {
		if (this.showAll != showAll) {
			this.showAll = showAll;
			notifyDataSetChanged();
		}
	}
	public final void setDefaultActivityOptions(boolean showDefaultActivity,
			boolean defaultActivityFirst) {
		if (this.showDefaultActivity != showDefaultActivity ||
				this.defaultActivityFirst != defaultActivityFirst) {
			this.showDefaultActivity = showDefaultActivity;
			this.defaultActivityFirst = defaultActivityFirst;
			notifyDataSetChanged();
		}
	}
	public final ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}
	public final int getActivityCount() {
		return this.dataModel.getActivityCount();
	}
	public final int getMaxActivityCount() {
		return maxActivityCount;
	}
	public final AppResolver getDataModel() {
		return dataModel;
	}
	public final boolean isShowDefaultActivity() {
		return showDefaultActivity;
	}
	/**
	 * Example: 6 activities with a default that is hidden gives 5, the cap of 4 brings that to 4,
	 * and showAll adds 1, for 5 rows.
	 */
	@Override
	public final int getCount() {
		int count = this.dataModel.getActivityCount();
		if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
			--count;
		}

		count = Math.min(count, this.maxActivityCount);
		if (this.showAll) {
			++count;
		}

		return count;
	}
	@Override
	public final Object getItem(int position) {
		ResolveInfo item;
		switch(this.getItemViewType(position)) {
		case 0:
			// While the default activity is hidden, positions move up by one, so row 0 reads model
			// index 1.
			if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
				++position;
			}

			item = this.dataModel.getActivity(position);
			break;
		case 1:
			item = null;
			break;
		default:
			throw new IllegalArgumentException();
		}

		return item;
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final int getItemViewType(int position) {
		// The see-all row is always the last position and exists only while showAll is set.
		return this.showAll && position == this.getCount() - 1 ? 1 : 0;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		switch(this.getItemViewType(position)) {
		case 0:
			// A view is reused only if it has the list item id; a see-all view, which has id 1, is
			// inflated afresh instead.
			if (convertView == null || convertView.getId() != R.id.abs__list_item) {
				itemView = LayoutInflater.from(this.chooserView.getContext()).inflate(
						R.layout.abs__activity_chooser_view_list_item, parent, false);
			} else {
				itemView = convertView;
			}

			PackageManager packageManager = this.chooserView.context.getPackageManager();
			ImageView iconView = (ImageView)itemView.findViewById(R.id.abs__icon);
			ResolveInfo resolveInfo = (ResolveInfo)this.getItem(position);
			iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
			TextView titleView = (TextView)itemView.findViewById(R.id.abs__title);
			titleView.setText(resolveInfo.loadLabel(packageManager));
			// Only row 0 is marked activated, and only when the default activity is shown and
			// placed first; other rows are cleared so that recycled views do not keep the state.
			if (ActivityChooserView.SUPPORTS_ACTIVATED_STATE) {
				if (this.showDefaultActivity && position == 0 && this.defaultActivityFirst) {
					itemView.setActivated(true);
				} else {
					itemView.setActivated(false);
				}
			}
			break;
		case 1:
			// the "see all" entry is tagged with id 1 so it can be reused
			if (convertView != null && convertView.getId() == 1) {
				itemView = convertView;
			} else {
				itemView = LayoutInflater.from(this.chooserView.getContext()).inflate(
						R.layout.abs__activity_chooser_view_list_item, parent, false);
				itemView.setId(1);
				// The label is set only when the view is inflated; a reused see-all view keeps the
				// text it already has.
				TextView textView = (TextView)itemView.findViewById(R.id.abs__title);
				textView.setText(this.chooserView.context.getString(
						R.string.activity_chooser_view_see_all));
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		return itemView;
	}
	@Override
	public final int getViewTypeCount() {
		return 3;
	}
}

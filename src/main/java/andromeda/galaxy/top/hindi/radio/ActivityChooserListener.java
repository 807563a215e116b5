package andromeda.galaxy.top.hindi.radio;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener for clicks, long clicks, list item clicks and popup dismissal. Any view it does not
 * expect makes it throw IllegalArgumentException.
 */
final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private final ActivityChooserView view;

    private ActivityChooserListener(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    /**
     * The byte argument is ignored. This constructor only delegates to the private one.
     */
    ActivityChooserListener(ActivityChooserView view, byte unused) {
        this(view);
    }

    @Override
    public void onClick(View view) {
        // A click on the default button starts the default activity, found by its index in the data model. A null
        // intent starts nothing.
        if (view == this.view.defaultButton) {
            this.view.dismissPopup();
            ResolveInfo resolveInfo = this.view.adapter.getDefaultActivity();
            int index = this.view.adapter.getDataModel().getActivityIndex(resolveInfo);
            Intent intent = this.view.adapter.getDataModel().chooseActivity(index);
            if (intent != null) {
                this.view.context.startActivity(intent);
            }
        } else if (view == this.view.expandButton) {
            this.view.choosingDefault = false;
            ActivityChooserView.showPopup(this.view, this.view.popupRowLimit);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDismiss() {
        // Each of the two callbacks runs only if it is set, so a null one is skipped.
        if (this.view.onDismissListener != null) {
            this.view.onDismissListener.onDismiss();
        }
        if (this.view.provider != null) {
            this.view.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long itemId) {
        // View type 0 rows are activities and type 1 rows call showPopup with Integer.MAX_VALUE.
        // Any other type throws.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 0:
                this.view.dismissPopup();
                // While choosingDefault is set, a tap sets the default activity instead of starting one.
                // Position 0 does nothing.
                if (this.view.choosingDefault) {
                    if (position > 0) {
                        this.view.adapter.getDataModel().setDefaultActivity(position);
                        return;
                    }
                    return;
                }
                // The default activity is not part of the list unless it is shown there
                if (!this.view.adapter.isShowDefaultActivity()) {
                    // Example: with the default hidden, row 2 maps to data-model index 3.
                    position++;
                }
                Intent intent = this.view.adapter.getDataModel().chooseActivity(position);
                if (intent != null) {
                    this.view.context.startActivity(intent);
                    return;
                }
                return;
            case 1:
                ActivityChooserView.showPopup(this.view, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the default button accepts long clicks. The event is always consumed by returning true, even when
        // the count is zero.
        if (view != this.view.defaultButton) {
            throw new IllegalArgumentException();
        }
        if (this.view.adapter.getCount() > 0) {
            this.view.choosingDefault = true;
            ActivityChooserView.showPopup(this.view, this.view.popupRowLimit);
        }
        return true;
    }
}

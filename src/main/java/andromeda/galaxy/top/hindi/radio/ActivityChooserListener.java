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
        // A click on h starts the default activity, found by its index in the data model. A null
        // intent starts nothing.
        if (view == this.view.h) {
            this.view.b();
            ResolveInfo resolveInfo = this.view.b.getDefaultActivity();
            int index = this.view.b.getDataModel().getActivityIndex(resolveInfo);
            Intent intent = this.view.b.getDataModel().chooseActivity(index);
            if (intent != null) {
                this.view.s.startActivity(intent);
            }
        } else if (view == this.view.f) {
            this.view.o = false;
            ActivityChooserView.access$2500(this.view, this.view.p);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDismiss() {
        // Each of the two callbacks runs only if it is set, so a null one is skipped.
        if (this.view.n != null) {
            this.view.n.onDismiss();
        }
        if (this.view.provider != null) {
            this.view.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long itemId) {
        // View type 0 rows are activities and type 1 rows call access$2500 with Integer.MAX_VALUE.
        // Any other type throws.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 0:
                this.view.b();
                // While o is set, a tap sets the default activity instead of starting one.
                // Position 0 does nothing.
                if (this.view.o) {
                    if (position > 0) {
                        this.view.b.getDataModel().setDefaultActivity(position);
                        return;
                    }
                    return;
                }
                // The default activity is not part of the list unless it is shown there
                if (!this.view.b.isShowDefaultActivity()) {
                    // Example: with the default hidden, row 2 maps to data-model index 3.
                    position++;
                }
                Intent intent = this.view.b.getDataModel().chooseActivity(position);
                if (intent != null) {
                    this.view.s.startActivity(intent);
                    return;
                }
                return;
            case 1:
                ActivityChooserView.access$2500(this.view, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only h accepts long clicks. The event is always consumed by returning true, even when
        // the count is zero.
        if (view != this.view.h) {
            throw new IllegalArgumentException();
        }
        if (this.view.b.getCount() > 0) {
            this.view.o = true;
            ActivityChooserView.access$2500(this.view, this.view.p);
        }
        return true;
    }
}

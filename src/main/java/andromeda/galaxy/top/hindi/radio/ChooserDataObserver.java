package andromeda.galaxy.top.hindi.radio;

import android.database.DataSetObserver;

/**
 * Passes each change and invalidation of the observed data on to chooserView.adapter, after the base
 * handling.
 */
final class ChooserDataObserver extends DataSetObserver
{

    ChooserDataObserver(ActivityChooserView activitychooserview)
    {
        super();
        chooserView = activitychooserview;
    }

    public final void onChanged()
    {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }

    final ActivityChooserView chooserView;
}

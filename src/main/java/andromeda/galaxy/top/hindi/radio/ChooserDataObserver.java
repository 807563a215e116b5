package andromeda.galaxy.top.hindi.radio;

import android.database.DataSetObserver;

/**
 * Passes each change and invalidation of the observed data on to chooserView.b, after the base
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
        chooserView.b.notifyDataSetChanged();
    }

    public final void onInvalidated()
    {
        super.onInvalidated();
        chooserView.b.notifyDataSetInvalidated();
    }

    final ActivityChooserView chooserView;
}

/*
 * Passes each data-set change to the chooser view it was built with, calling
 * ActivityChooserView.notifyChooserChanged after the base onChanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
  final ActivityChooserView chooserView;
  
  ChooserDataObserver2(ActivityChooserView activitychooserview) {
    super();
    this.chooserView = activitychooserview;
  }
  
  public final void onChanged() {
    super.onChanged();
    ActivityChooserView.notifyChooserChanged(this.chooserView);
  }
}

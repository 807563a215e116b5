/*
 * Plain holder of the title, subtitle and icon views of one item layout.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
  TextView titleView;
  TextView subtitleView;
  ImageView iconView;
}

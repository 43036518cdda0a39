/*
 * Converts density-independent pixels to whole pixels using the view's screen density, rounding to
 * the nearest pixel.
 */
package net.teldemex.tg.common.util;

import android.view.View;

public final class DisplayUtil
{
  public static int dpToPx(View view , int dp)
  {
    float scale = view.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }
}

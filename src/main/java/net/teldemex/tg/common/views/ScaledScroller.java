/*
 * Scroller whose timed scrolls last durationScale times the requested duration.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller 
{
	private double durationScale = 1.0;

	public ScaledScroller(Context context,Interpolator interpolator) 
	{		
		super(context,interpolator);
	}

	public void setDurationScale(double durationScale) 
	{
		this.durationScale = durationScale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,	int duration) 
	{
		// The product is truncated to int: 250 ms at scale 2.5 gives 625 ms, and at 0.5 gives 125
		// ms.
		super.startScroll(startX, startY, dx, dy, (int) (duration* durationScale));
	}
}

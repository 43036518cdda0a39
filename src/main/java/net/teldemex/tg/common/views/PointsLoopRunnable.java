/*
 * Animates a trailing ellipsis on a PointsLoopView: each run shows baseText with zero to three
 * dots, advances dotIndex, and reposts itself while the view's handler is non-null.
 */
package net.teldemex.tg.common.views;

public class PointsLoopRunnable implements Runnable 
{
	private String[] dots = {"",".","..","..."};
	private PointsLoopView view;
	
	public PointsLoopRunnable(PointsLoopView v) 
	{
		view = v;
	}

	@Override
	public final void run() 
	{
		view.dotIndex %= 4;
		view.setText(view.baseText + this.dots[view.dotIndex]);
		view.dotIndex++;
		if (view.handler != null)
		{
			view.handler.postDelayed(view.loopRunnable,PointsLoopView.LOOP_INTERVAL);
		}
	}
}

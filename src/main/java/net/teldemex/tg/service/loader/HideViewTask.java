/*
 * Hides the CityListActivity's float view by making it INVISIBLE, so it keeps its layout space;
 * does nothing when getFloatView() returns null.
 */
package net.teldemex.tg.service.loader;

import android.view.View;

import net.teldemex.tg.citylist.CityListActivity;

public class HideViewTask implements Runnable {

	private CityListActivity activity;
	public HideViewTask(CityListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.getFloatView() != null) {
			activity.getFloatView().setVisibility(View.INVISIBLE);
		}
	}

}

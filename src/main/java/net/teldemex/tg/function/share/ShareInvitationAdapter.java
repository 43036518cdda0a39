/*
 * Binds a grid of share targets for ShareInvitationActivity, reading the activity's platform list
 * on every call so the cells follow its current contents.
 */
package net.teldemex.tg.function.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

public class ShareInvitationAdapter extends BaseAdapter{
	private ShareInvitationActivity activity;

	public ShareInvitationAdapter(ShareInvitationActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.getPlatforms().size();
	}

	@Override
	public Object getItem(int position) {
		return getShareItem(position);
	}
	
	public SharePlatform getShareItem(int index) {
		return activity.getPlatforms().get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps only its layout; its label and icon are rebound below for this
		// position.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.griditem_share_invita, null);
		}
		TextView label = (TextView) convertView.findViewById(R.id.share_name);
		label.setText(getShareItem(position).getLabel());
		ImageView icon = (ImageView) convertView.findViewById(R.id.share_image);
		icon.setImageDrawable(getShareItem(position).getIcon());
		return convertView;
	}

}

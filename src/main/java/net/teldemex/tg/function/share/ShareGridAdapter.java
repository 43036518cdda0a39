/*
 * Binds the share dialog's grid: one cell per SharePlatform, read live from
 * ShareDialog.getShareItems, plus one extra final cell for the QR code entry.
 */
package net.teldemex.tg.function.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.useche.www.R;

public class ShareGridAdapter extends BaseAdapter {
    private ShareDialog dialog;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getShareItem(position);
    }

    public ShareGridAdapter(Context context, ShareDialog dialog) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Example: 7 platforms give 8 cells, and the eighth cell, at position 7, is the QR cell.
        return dialog.getShareItems().size() + 1;
    }

    public SharePlatform getShareItem(int index) {
        // Valid only for indices below the list size, so it must not be called for the QR cell.
        return dialog.getShareItems().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All cells share one layout, so a recycled view may come from either kind of cell; each
        // branch below therefore sets both the label and the image.
        if (convertView == null) {
            convertView = dialog.getLayoutInflater().inflate(
                    R.layout.griditem_base_share, null);
        }
        // the last cell is the QR code entry
        if (position == getCount() - 1) {
            TextView label = (TextView) convertView.findViewById(R.id.share_name);
            label.setText("二维码");
            ((ImageView) convertView.findViewById(R.id.share_image)).setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_base_share_qr));
        } else {
            TextView label = (TextView) convertView.findViewById(R.id.share_name);
            label.setText(getShareItem(position).getLabel());
            ((ImageView) convertView.findViewById(R.id.share_image)).setImageDrawable(getShareItem(position).getIcon());
        }

        return convertView;
    }

}

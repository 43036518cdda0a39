/*
 * Holds one TextView showing the given HTML string as styled text rendered by Html.fromHtml.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 购买须知 自定义 view: the purchase notes, which the server sends as HTML.
 */
public class NeedKnowItemView extends LinearLayout {

	public NeedKnowItemView(Context context, String needKnow) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
		setLayoutParams(new LayoutParams(-1, -2));
		TextView text = new TextView(context);
		text.setText(Html.fromHtml(needKnow));
		addView(text);
	}
}

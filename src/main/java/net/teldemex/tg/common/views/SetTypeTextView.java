/*
 * A TextView that adds no behaviour of its own; each constructor only forwards its arguments, so
 * the view can be created in code or inflated from XML with or without a style.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title line of a deal row, built from XML; the adapters set its text.
 */
public class SetTypeTextView extends TextView {

	public SetTypeTextView(Context context) {
		super(context);
	}

	public SetTypeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetTypeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

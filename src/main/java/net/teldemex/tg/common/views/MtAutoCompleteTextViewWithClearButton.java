/*
 * Adds only the two constructors to AutoCompleteTextView; the one taking an AttributeSet lets
 * layouts inflate it.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The account screens' phone, user-name and code input, built from their layouts. */
public class MtAutoCompleteTextViewWithClearButton extends AutoCompleteTextView {

    public MtAutoCompleteTextViewWithClearButton(Context context) {
        super(context);
    }

    public MtAutoCompleteTextViewWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Puts a clear drawable in the right compound slot whenever the field has text, and empties the
 * field when a touch is released over that drawable. Until setClearButton runs, clearButton is
 * null, so no button shows and every touch goes to EditText. setAutoLitener forwards each
 * afterTextChanged to a caller's listener.
 */
package net.teldemex.tg.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that shows a clear button at its right end while it holds text. */
public class MtEditTextWithClearButton extends EditText {

    /** Told of every change of the text. */
    public interface OnTextChangedListener {
        void onTextChanged(Editable editable);
    }

    private Drawable clearButton;

    public MtEditTextWithClearButton(Context context) {
        super(context);
    }

    public MtEditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClearButton(int resId) {
        clearButton = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the bounds a drawable already has, so they are set to
        // its intrinsic size here.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showClearButton();
            }
        });
        // Sets the button for any text already present, since the watcher only fires on later
        // changes.
        showClearButton();
    }

    public void setAutoLitener(final OnTextChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                listener.onTextChanged(s);
            }
        });
    }

    private void showClearButton() {
        setCompoundDrawables(null, null, length() > 0 ? clearButton : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: width 600, right padding 20, drawable 48 wide, so a release with x above 532
        // clears the text.
        if (clearButton != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            setText("");
            // Only the release is consumed; the matching press already went through super.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

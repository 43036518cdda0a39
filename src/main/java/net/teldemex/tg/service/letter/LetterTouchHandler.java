/*
 * Connects the letter bar to CityListActivity. While a letter is touched it shows that letter in
 * the activity's float view and scrolls the list to the letter's section; on release it schedules
 * the activity's hide task on the activity's handler.
 */
package net.teldemex.tg.service.letter;

import android.view.View;

import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.service.listener.LetterTouchListener;

/** Jumps the city list to the touched letter and shows the letter over the list meanwhile. */
public class LetterTouchHandler implements LetterTouchListener {

    private CityListActivity activity;

    public LetterTouchHandler(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(char letter) {
        activity.getFloatView().setText(String.valueOf(letter));
        activity.getFloatView().setVisibility(View.VISIBLE);
        int position = activity.getAdapter().getPositionForSection(letter);
        // -1 means no section for the letter; the list stays where it is, but the letter is still
        // shown.
        if (position != -1) {
            activity.getListView().setSelection(position);
        }
    }

    @Override
    public void onTouchingLetterReleased() {
        // Removing first leaves only one pending hide, so a second release restarts the 500 ms
        // delay instead of adding another hide.
        activity.getHandler().removeCallbacks(activity.getHideFloatTask());
        activity.getHandler().postDelayed(activity.getHideFloatTask(), 500);
    }
}

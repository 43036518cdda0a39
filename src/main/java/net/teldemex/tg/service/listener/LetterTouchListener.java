/*
 * Callbacks from the letter bar: one each time the touched letter changes, one when the finger
 * lifts.
 */
package net.teldemex.tg.service.listener;

/** Told which letter of the A–Z bar is under the finger. */
public interface LetterTouchListener {
    void onTouchingLetterChanged(char letter);

    void onTouchingLetterReleased();
}

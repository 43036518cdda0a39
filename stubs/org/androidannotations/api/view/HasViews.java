/* Stand-in for the AndroidAnnotations API's HasViews; findViewById is generic so Activity's own method implements it. */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
    <T extends View> T findViewById(int id);
}

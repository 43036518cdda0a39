/* Stand-in for the AndroidAnnotations API's OnViewChangedListener: told when a content view has been set. */
package org.androidannotations.api.view;

public interface OnViewChangedListener {
    void onViewChanged(HasViews hasViews);
}

/*
 * Hosts child activities inside one container view of an ActivityGroup. onCreate calls
 * setupContent, where subclasses build their screens, and createContainer supplies the view that
 * children are placed in. showActivity fetches the local activity manager and the container on
 * first use, starts a child only once per tag, and then swaps that child's window decor view into
 * the container.
 */
package net.teldemex.tg;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class AbstractMyActivityGroup extends ActivityGroup{

    private LocalActivityManager manager;
    private ViewGroup mainView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }
    
    abstract protected void setupContent();
    
    abstract protected ViewGroup createContainer();
    
    private Intent createIntent(Class<?> clz) {
        // CLEAR_TOP is added to every child intent started through showActivity.
        return new Intent(this, clz).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    
    /**
     * Shows the activity registered under the given tag, starting it first if needed.
     */
    protected void showActivity(String tag, Class<?> clz) {
        if(manager == null)
            manager = getLocalActivityManager();
        if(mainView == null) {
            mainView = createContainer();
        }
        // Clearing first means the container holds just the one child view shown last.
        mainView.removeAllViews();
        if (manager.getActivity(tag) == null) {
           manager.startActivity(tag, createIntent(clz));
        }
        mainView.addView(
                manager.getActivity(tag).getWindow().getDecorView(), 
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }
}

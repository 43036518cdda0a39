/*
 * Subclass of DealAlbumActivity that carries out its annotations. It copies the deal extra into
 * the field, and after every setContentView it looks up the annotated views by id and calls
 * setupViews. During onCreate it swaps in its own view-change notifier so the listener
 * registration lands on this instance, then restores the previous one. Because setContentView runs
 * only after super.onCreate, the saved page index has already been read when setupViews runs.
 */
package net.teldemex.tg.function.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.service.model.Deal;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DealAlbumActivity_ extends DealAlbumActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier scopes registerOnViewChangedListener to this activity's
        // notifier. Restoring the previous notifier afterwards leaves other components on their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_albums);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every setContentView overload leads here, so another call rebinds all four views and
        // runs setupViews again, which builds a new adapter. Each id must exist in the layout.
        descriptionView = ((TextView) hasViews.findViewById(R.id.description));
        countView = ((TextView) hasViews.findViewById(R.id.count));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        pager = ((ViewPager) hasViews.findViewById(R.id.pager));
        setupViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("net.teldemex.tg.intent.extra.EXTRA_DEAL")) {
                deal = ((Deal) extras_.getSerializable("net.teldemex.tg.intent.extra.EXTRA_DEAL"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injection only updates the deal field. The views are not refreshed here.
        super.setIntent(newIntent);
        injectExtras();
    }

}

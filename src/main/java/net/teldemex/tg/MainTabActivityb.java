/*
 * Ties a radio-button tab bar to a container that the activity group fills. setupContent lays out
 * the screen and selects the home tab. The change event from that selection loads the first page,
 * and each later selection swaps in the page class kept under its tab name.
 */
package net.teldemex.tg;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.useche.www.R;

import net.teldemex.tg.function.cart.CartListActivity;
import net.teldemex.tg.function.deal.WeekRecommendActivity;
import net.teldemex.tg.function.seller.SellerListActivity;

/**
 * The main screen: a tab bar under a container that shows one tab page (an activity) at a time.
 */
public class MainTabActivityb extends AbstractMyActivityGroup implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void setupContent() {
        setContentView(R.layout.main_tab);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // check fires onCheckedChanged, so the home page appears without a separate call. The
        // listener has to be set before this line, or no page would load at start.
        tabs.check(R.id.tab_home);
    }

    @Override
    protected ViewGroup createContainer() {
        // The view is looked up in the main_tab layout, so setupContent's setContentView has to
        // have run before this is called.
        return (ViewGroup) findViewById(R.id.main_container);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.tab_home) {
            showActivity("home", WeekRecommendActivity.class);
        } else if (checkedId == R.id.tab_seller) {
            showActivity("seller", SellerListActivity.class);
        } else if (checkedId == R.id.tab_cart) {
            showActivity("cart", CartListActivity.class);
        } else if (checkedId == R.id.tab_mine) {
            showActivity("mine", MyActivity_.class);
        }
    }
}

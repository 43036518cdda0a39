/*
 * Main tabbed screen: it inflates the layout, fills the non-swiping pager with an adapter sized by
 * the order string array, and makes the Back key exit the app.
 */
package net.teldemex.tg.function.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.NoScrollViewPager;

public class MainTabActivity extends
        FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_main);

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),getResources().getStringArray(R.array.order));
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mainPagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so they are not recreated
        // on every switch.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back runs the exit preparation, then the app exit, and consumes the event; every other
        // key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            CommonUtils.beforeExit(this);
            CommonUtils.exitApp(this);
            result = true;
        }
        else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}

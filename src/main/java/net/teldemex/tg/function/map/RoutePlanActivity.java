/*
 * Route screen between the user and a seller passed in the intent, with three pages selected by
 * tabs. Each page is a RouteListFragment built with the seller and a type of 0, 1 or 2. selectTab
 * keeps the tab views, their dividers and the pager in step. The exchange button swaps the from
 * and to labels, flips directionForward and asks each page to search again in the new direction.
 */
package net.teldemex.tg.function.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.service.model.Seller;

public class RoutePlanActivity extends BaseActivity {

    TextView fromAddressView, toAddressView;
    Seller seller;
    View busTab, busDivider, driveTab, driveDivider, walkTab, walkDivider;
    ViewPager pager;
    RoutePagerAdapter pagerAdapter;
    /**
     * True when the from side is the user's own position; the first tap of the exchange button
     * sets it to false.
     */
    private boolean directionForward = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.view_route);
        showTitleRes(R.string.ga_category_route);

        // The seller extra must be present, because its address is read right away for the
        // destination label.
        seller = (Seller) getIntent().getSerializableExtra(
                "net.teldemex.tg.intent.extra.EXTRA_SELLER");
        // Index of the tab to open; 0 when the extra is absent.
        int initialTab = getIntent().getIntExtra("net.teldemex.tg.intent.extra.ARG1", 0);

        fromAddressView = (TextView) findViewById(R.id.from_add);
        toAddressView = (TextView) findViewById(R.id.to_add);

        toAddressView.setText(seller.address);

        busTab = findViewById(R.id.bus);
        busTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab clicks only move the pager; the page change listener then updates the tab
                // state.
                pager.setCurrentItem(0);
            }
        });
        busDivider = findViewById(R.id.bus_bottom_divider);
        driveTab = findViewById(R.id.drive);
        driveTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        driveDivider = findViewById(R.id.drive_bottom_divider);
        walkTab = findViewById(R.id.walk);
        walkTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        walkDivider = findViewById(R.id.walk_bottom_divider);

        findViewById(R.id.exchange).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forward to reversed: the seller becomes the origin, "my location" becomes the
                // destination, and the arrow marks swap.
                if (directionForward) {
                    toAddressView.setText("我的位置");
                    findViewById(R.id.to_arror).setVisibility(View.VISIBLE);
                    findViewById(R.id.from_arror).setVisibility(View.GONE);
                    fromAddressView.setText(seller.address);
                    directionForward = false;
                    // instantiateItem returns the fragment the manager already holds for each of
                    // the three positions, or builds one through getItem; each page then searches
                    // with the new direction flag.
                    for (int i = 0; i < 3; i++) {
                        if (!(pagerAdapter.instantiateItem(pager, i) == null)) {
                            ((RouteListFragment) pagerAdapter.instantiateItem(
                                    pager, i)).searchRoute(false);
                        }
                    }

                } else {
                    fromAddressView.setText("我的位置");
                    findViewById(R.id.from_arror).setVisibility(View.VISIBLE);
                    findViewById(R.id.to_arror).setVisibility(View.GONE);
                    toAddressView.setText(seller.address);
                    directionForward = true;
                    for (int i = 0; i < 3; i++) {
                        if (!(pagerAdapter.instantiateItem(pager, i) == null)) {
                            ((RouteListFragment) pagerAdapter.instantiateItem(
                                    pager, i)).searchRoute(true);
                        }
                    }

                }
            }
        });

        pagerAdapter = new RoutePagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // With three pages, a limit of three keeps every route page created while the user
        // switches tabs.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // setCurrentItem reports no page change when the index is already current, as with 0 at
        // start, so the tab state is also set directly.
        pager.setCurrentItem(initialTab);

        selectTab(initialTab);
    }

    /**
     * Marks only the tab at the given position as selected and shows only its divider; a position
     * outside 0 to 2 leaves no tab selected.
     */
    private void selectTab(int position) {
        busTab.setSelected(position == 0);
        busDivider.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        driveTab.setSelected(position == 1);
        driveDivider.setVisibility(position == 1 ? View.VISIBLE
                : View.INVISIBLE);
        walkTab.setSelected(position == 2);
        walkDivider
                .setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    class RoutePagerAdapter extends FragmentPagerAdapter {

        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the three tabs and the loop bounds in the exchange button.
            return 3;
        }

        @Override
        public Fragment getItem(int index) {
            // Each position gets a new fragment with the seller and a type equal to its index;
            // FragmentPagerAdapter calls this only when the manager holds no fragment for that
            // position yet.
            RouteListFragment fragment = new RouteListFragment();
            Bundle args = new Bundle();
            args.putSerializable("seller", seller);
            switch (index) {
                case 0:
                    args.putInt("type", 0);
                    break;
                case 1:
                    args.putInt("type", 1);
                    break;
                case 2:
                    args.putInt("type", 2);
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

    }

}

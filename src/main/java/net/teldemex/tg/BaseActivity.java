/*
 * Base screen for the app's activities. initLayout wraps a layout in a TopBarLayout title bar and
 * registers this activity as click listener on its views; onClick then maps the clicked view to an
 * action id, which subclasses handle in handleAction. The show and set helpers toggle or fill
 * parts of that bar, so they all need initLayout to have run. It also keeps one reusable progress
 * dialog, key-checked cache helpers and request state for subclasses.
 */
package net.teldemex.tg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.cache.CacheManager;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.widget.TopBarLayout;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Action ids passed to handleAction; onClick chooses one by which title bar view was clicked.
     */
    public static final int TITLE_ID = 0 ;
    public static final int SECOND_TITLE_ID = 1;
    public static final int PRIMARY_BUTTON_ID = 2;
    //按钮4
    public static final int SECONDARY_BUTTON_ID = 3;
    public static final int BACK_ID = 4 ;
    //右侧按钮
    public static final int RIGHT_ACTION_ID = 5 ;
    
    /**
     * The favorite and share icons only get a click listener once showIconButton or
     * showOptionButton has run.
     */
    public static final int RIGHT_FAVORITE_ID = 6 ;
    public static final int RIGHT_OPTION_ID = 7 ;
    
    public static final int RIGHT_SELECT_ID = 8 ;
    //扫描二维码
    public static final int RIGHT_SCAN_QR = 9 ;
    
    protected TopBarLayout binding;
    /**
     * DealActivity's loadDeals copies these into each request before its own parameters when the
     * list is non-empty.
     */
    protected List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
    protected Long pageIndex = 0L;
    
    private ProgressDialog progressDialog;
    
    protected void onResultOk() {
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers the onResultOk hook; every other result code goes straight to
        // the superclass.
        switch(resultCode) {
        case RESULT_OK:
            onResultOk();
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Default handling only finishes on back; subclasses override it to react to the other ids.
     */
    protected void handleAction(int id) {
        if(id==BACK_ID) {
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Views are matched by identity in this order; the search view opens search directly
        // rather than going through handleAction.
        if(binding.titleText == v) {
            handleAction(TITLE_ID);
        }
        else if(binding.secondTitleText == v) {
            handleAction(SECOND_TITLE_ID);
        }
        else if (binding.rightButtonThree == v) {
            handleAction(PRIMARY_BUTTON_ID);
        }
        else if (binding.rightButtonFour == v) {
            handleAction(SECONDARY_BUTTON_ID);
        }
        else if (binding.backButton == v) {
            handleAction(BACK_ID);
        }
        else if (binding.actionButton == v) {
            handleAction(RIGHT_ACTION_ID);
        }
        else if(binding.favoriteIcon == v) {
            handleAction(RIGHT_FAVORITE_ID);
        }
        else if (binding.shareIcon == v) {
            handleAction(RIGHT_OPTION_ID);
        }
        else if (binding.searchView == v) {
            CommonUtils.openSearch(this);
        }
        else if(binding.selectView == v) {
            handleAction(RIGHT_SELECT_ID);
        }else if(binding.qrButton == v) {
            handleAction(RIGHT_SCAN_QR);
        }

        
    }

    protected void loadDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();  
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int width = display.getWidth();  
        int height = display.getHeight();
        int dpi = dm.densityDpi;
    }
    
    /**
     * 显示二维码按钮组件
     */
    public void showQrButton() {
        binding.qrButton.setVisibility(View.VISIBLE);
    }
    
    protected void initLayout(int layoutId) {
        loadDisplayMetrics();
        // binding is created here, so any helper below that reads binding throws
        // NullPointerException if called before initLayout.
        binding = new TopBarLayout(this, layoutId);
        setContentView(binding);
        
        // actionButton, favoriteIcon and shareIcon are not registered here; setupRightButton,
        // showIconButton and showOptionButton add their listeners.
        binding.backButton.setOnClickListener(this);
        binding.titleText.setOnClickListener(this);
        binding.secondTitleText.setOnClickListener(this);
        binding.rightButtonThree.setOnClickListener(this);
        binding.rightButtonFour.setOnClickListener(this);
        binding.qrButton.setOnClickListener(this);
        binding.selectView.setOnClickListener(this);
        binding.searchView.setOnClickListener(this);
    }
    
    protected void setCityName() {
       // The city name comes from the application object, so it must be a TeldeMexApplication.
       String city = ((TeldeMexApplication)(getApplication())).getCityName();
       binding.secondTitleText.setText(city);
    }
    
    protected void showRightButton(){
        binding.selectView.setVisibility(View.VISIBLE);

    }
    
    protected void setHeaderText(String text) {
        binding.centerText.setText(text);
    }
    
    /**
     * Like showTitle, but hides the back button as well, leaving only the tab name text.
     */
    protected void showTextRes(int resId) {
        binding.backButton.setVisibility(View.GONE);
        binding.tabNameText.setVisibility(View.VISIBLE);
        binding.tabNameText.setText(getString(resId));
        binding.titleText.setVisibility(View.GONE);
        binding.secondTitleText.setVisibility(View.GONE);
        binding.rightButtonThree.setVisibility(View.GONE);
        binding.rightButtonFour.setVisibility(View.GONE);
    }
    
    protected void showTitleRes(int resId) {
        showTitle(getString(resId));
    }
    
    protected void showTitle(String title) {
        binding.backButton.setVisibility(View.VISIBLE);
        binding.tabNameText.setVisibility(View.VISIBLE);
        binding.tabNameText.setText(title);
        binding.titleText.setVisibility(View.GONE);
        binding.secondTitleText.setVisibility(View.GONE);
        binding.rightButtonThree.setVisibility(View.GONE);
        binding.rightButtonFour.setVisibility(View.GONE);
    }
    
    /**
     * Header with the city text and primary button shown, back and title hidden, and the search
     * layout made visible.
     */
    protected void showButtonPair(String title) {
        binding.backButton.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.secondTitleText.setVisibility(View.VISIBLE);
        binding.rightButtonThree.setVisibility(View.VISIBLE);
        binding.rightButtonFour.setVisibility(View.GONE);
        binding.searchLayout.setVisibility(View.VISIBLE);
    }
    
    protected void showSearchHeader() {
        binding.backButton.setVisibility(View.VISIBLE);
        binding.tabNameText.setVisibility(View.GONE);
        binding.titleText.setVisibility(View.GONE);
        binding.secondTitleText.setVisibility(View.GONE);
        binding.rightButtonThree.setVisibility(View.GONE);
        binding.rightButtonFour.setVisibility(View.GONE);
        binding.searchEdit.setVisibility(View.VISIBLE);
    }
    
    /**
     * Adds the action button through the binding and then listens to it, so its clicks reach
     * handleAction as RIGHT_ACTION_ID.
     */
    protected void setupRightButton(String title) {
        binding.addActionButton(title);
        binding.actionButton.setOnClickListener(this);
    }
    
    protected void showSecondaryButton() {
        binding.rightButtonFour.setVisibility(View.VISIBLE);
    }
    
    protected void showPrimaryButton() {
        binding.rightButtonThree.setVisibility(View.VISIBLE);
    }
    
    protected void showIconButton() {
        binding.favoriteIcon.setVisibility(View.VISIBLE);
        binding.favoriteIcon.setOnClickListener(this);
    }
    
    protected void showOptionButton() {
        binding.shareIcon.setVisibility(View.VISIBLE);
        binding.shareIcon.setOnClickListener(this);
    }
    
    /**
     * liked is unboxed here, so a null Boolean throws NullPointerException.
     */
    protected void setFavoriteState(Boolean liked ) {
        if(liked) {
            binding.favoriteIcon.setImageResource(R.drawable.ic_favorite_on);
        }
        else {
            binding.favoriteIcon.setImageResource(R.drawable.ic_favorite);
        }
    }
    
    protected void setTitleText(String title) {
        binding.tabNameText.setText(title);
    }
    
    protected ProgressBar showProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
        return binding.progressBar;
    }
    
    /**
     * One dialog is created on first use and reused; setCancelable(false) stops the back key from
     * closing it, so dismissProgressDialog has to be called.
     */
    protected void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }
    
    /**
     * Shares the same dialog as the overload above; the message set here stays on it.
     */
    protected void showProgressDialog(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    
    /**
     * Does nothing if no dialog was ever created.
     */
    public void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.cancel();
        }
    }
    
    /**
     * A null or empty key returns without writing; flash is passed to writeCache unchanged.
     */
    protected void saveCache(boolean flash, Object o, String key) {
        if(key==null || TextUtils.isEmpty(key)) 
            return ;
        CacheManager.getInstance(this).writeCache(key, o, flash);
    }
    
    /**
     * A null or empty key returns null without reading the cache.
     */
    protected Object loadCache(String key) {
        if(key == null || TextUtils.isEmpty(key)) 
            return null;
        return CacheManager.getInstance(this).readCache(key);
    }
}

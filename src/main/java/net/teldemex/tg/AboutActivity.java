/*
 * Shows the about screen: a title bar titled with the formatted app name, the support QQ and phone
 * numbers from the application's city data, and the version name. Back finishes the screen, and
 * resume and pause are reported to the Umeng analytics agent.
 */
package net.teldemex.tg;

import android.os.Bundle;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;

public class AboutActivity extends BaseActivity {

    private TextView qqView;
    private TextView phoneView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout builds the title bar binding, so it must run before showTitle and bindViews,
        // which use it and the views it inflates.
        super.initLayout(R.layout.about_tiantuan);
        showTitle(String.format(getString(R.string.about_app), getString(R.string.app_name)));
        
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so that each visible period is reported to analytics.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    private void bindViews() {
        qqView = (TextView)findViewById(R.id.kf_qq);
        // The application object is cast to TeldeMexApplication, so running under another
        // Application class throws ClassCastException.
        qqView.setText(((TeldeMexApplication)getApplication()).getCityDistricts().qq);
        phoneView = (TextView)findViewById(R.id.kf_phone);
        phoneView.setText(((TeldeMexApplication)getApplication()).getCityDistricts().phone);
        TextView text = (TextView)findViewById(R.id.version);
        text.setText(String.format("%s v%s", getString(R.string.app_name), CommonUtils.getVersionName(this)));
    }

    @Override
    protected void handleAction(int action) {
        if(action==BaseActivity.BACK_ID) {
            finish();
        }
    }

}

package net.teldemex.tg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.useche.www.R;

import net.teldemex.tg.function.feedback.FeedBackActivity;
import net.teldemex.tg.function.share.ShareOuthActivity;
import net.teldemex.tg.service.task.VersionCheckTask;

/**
 * 更多 / 设置: the two switches the app reads (new-deal push, no pictures on 3G) and the entries
 * to account sharing, version check, feedback and about.
 */
public class MoreActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences prefs;
    private CheckBox pushSwitch;
    private CheckBox noPicSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.activity_more);
        showTitleRes(R.string.more_title);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        pushSwitch = (CheckBox) findViewById(R.id.more_push_switch);
        pushSwitch.setChecked(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH", true));
        pushSwitch.setOnCheckedChangeListener(this);
        noPicSwitch = (CheckBox) findViewById(R.id.more_no_pic_switch);
        noPicSwitch.setChecked(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
        noPicSwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.more_share_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, ShareOuthActivity.class));
            }
        });
        findViewById(R.id.more_check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VersionCheckTask(MoreActivity.this, "manual").execute();
            }
        });
        findViewById(R.id.more_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, FeedBackActivity.class));
            }
        });
        findViewById(R.id.more_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, AboutActivity.class));
            }
        });
    }

    /** Push takes effect at the next start, where the application reads the setting. */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String key = button == pushSwitch ? "net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH"
                : "net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC";
        prefs.edit().putBoolean(key, checked).commit();
    }
}

/*
 * Binds two preference check boxes to the default shared preferences and wires four rows to other
 * screens or to a version check. A manual check runs VersionCheckTask with the mode "manual". Its
 * answer comes back as a NEW_VERSION broadcast, caught by versionReceiver, which stays registered
 * from onCreate to onDestroy. A change to a switch is written straight back under the same key
 * that onCreate read it from.
 */
package net.teldemex.tg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.feedback.FeedBackActivity;
import net.teldemex.tg.function.share.ShareOuthActivity;
import net.teldemex.tg.service.DownloadService;
import net.teldemex.tg.service.model.VersionInfo;
import net.teldemex.tg.service.task.VersionCheckTask;

/**
 * 更多 / 设置: the two switches the app reads (new-deal push, no pictures on 3G) and the entries
 * to account sharing, version check, feedback and about.
 */
public class MoreActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences prefs;
    private CheckBox pushSwitch;
    private CheckBox noPicSwitch;

    /**
     * The version check's answer (NEW_VERSION, sent on this screen's context): a newer version is
     * offered for download; in a manual check, no newer version is said so. The broadcast without
     * a mode (CountdownTask's) is not a version check.
     */
    private BroadcastReceiver versionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // version is final so that the download button's listener can still read its url after
            // onReceive returns.
            final VersionInfo version = (VersionInfo) intent.getSerializableExtra("net.teldemex.tg.intent.extra.VERSION");
            if (version != null) {
                new AlertDialog.Builder(MoreActivity.this)
                        .setTitle(getString(R.string.version_new, version.version))
                        .setMessage(version.description)
                        .setPositiveButton(R.string.version_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DownloadService gets the apk address under the "download_url"
                                // extra. The dialog closes by itself after either button is
                                // pressed.
                                startService(new Intent(MoreActivity.this, DownloadService.class)
                                        .putExtra("download_url", version.url));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else if ("manual".equals(intent.getStringExtra("net.teldemex.tg.intent.extra.MODE"))) {
                CommonUtils.showToast(MoreActivity.this, R.string.version_latest, Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.activity_more);
        showTitleRes(R.string.more_title);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        pushSwitch = (CheckBox) findViewById(R.id.more_push_switch);
        // When the key has never been written, push defaults to on and no-pictures to off.
        pushSwitch.setChecked(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH", true));
        // The listener is set after setChecked, so restoring the saved state does not write it
        // straight back.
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
                // The "manual" mode comes back on the broadcast, and it is what lets the receiver
                // say that the app is already up to date.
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
        // Registered for this screen only. A check that answers after the screen is destroyed is
        // not received here.
        registerReceiver(versionReceiver, new IntentFilter("net.teldemex.tg.action.NEW_VERSION"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; without it the receiver would leak along
        // with this activity.
        unregisterReceiver(versionReceiver);
        super.onDestroy();
    }

    /** Push takes effect at the next start, where the application reads the setting. */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Any button other than pushSwitch is treated as the no-pictures switch. A third check box
        // given this listener would therefore write the 3G key.
        String key = button == pushSwitch ? "net.teldemex.tg.intent.setting.SETTING_NEWDEAL_PUSH"
                : "net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC";
        // commit writes synchronously, so the value is stored before this method returns.
        prefs.edit().putBoolean(key, checked).commit();
    }
}

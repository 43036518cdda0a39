/*
 * Splash screen that restores the saved city into the application, starts the startup background
 * tasks, fades in an image and then routes onward. With no stored location, InitTask first
 * requests a session token and starts the countdown, sync and settings tasks only once it
 * succeeds. Otherwise the stored session id becomes the token and those tasks start at once. After
 * a 2000 ms fade and a further 1500 ms wait, run() opens the main screen, preceded by LoadTask,
 * when a city id is set, or the city list when none is. The back key takes the same route at once.
 */
package net.teldemex.tg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import cn.useche.www.R;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ValueHelper;
import net.teldemex.tg.service.remote.LocationManager;
import net.teldemex.tg.service.response.ConfigResponse;
import net.teldemex.tg.service.task.CountdownTask;
import net.teldemex.tg.service.task.LoadTask;
import net.teldemex.tg.service.task.SettingsTask;
import net.teldemex.tg.service.task.SyncTask;

public class StartActivity extends Activity
        implements
        AnimationListener, Runnable {

    private TeldeMexApplication application;
    private Handler handler;
    private ImageView splashImage;

    /**
     * Launches the main screen and finishes the splash, so back does not return to it.
     */
    private void openMain() {
        CommonUtils.launchMain(this);
        finish();
    }

    /**
     * Opens the city list; used when no city id has been saved yet.
     */
    private void openLogin() {
        CommonUtils.openCityList(StartActivity.this);
        StartActivity.this.finish();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Waits 1500 ms after the fade-in before routing through run(); handler is null after
        // onDestroy, so nothing is posted then.
        if (handler != null) {
            handler.postDelayed(this, 1500);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (splashImage != null) {
            splashImage.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.start_activity);

        // The saved city id and name are restored first, because run() and onKeyDown route on that
        // city id.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        application = (TeldeMexApplication) getApplication();
        application.setCityId(settings.getString("myCityId", null));
        application.setCityName(settings.getString("myCityName", null));
        splashImage = new ImageView(this);
        splashImage.setScaleType(ScaleType.FIT_XY);
        splashImage.setBackgroundColor(Color.WHITE);
        splashImage.setVisibility(View.GONE);

        // With no stored location a token is requested first and the other startup tasks wait for
        // it; otherwise the stored session id is used as the token and they start immediately.
        if (LocationManager.getInstance(StartActivity.this).getLocation() == null){
        	new InitTask(StartActivity.this).execute();
        }else{
            ((TeldeMexApplication) getApplication()).setToken(ApiFacade.getInstance(this).getSessionId());
            new CountdownTask(StartActivity.this).execute();
            new SyncTask(StartActivity.this).execute();
            new SettingsTask(StartActivity.this).execute();
        }

        handler = new Handler();
        // The fade is applied to the image view from the layout.
        splashImage = (ImageView) findViewById(R.id.image);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(2000);
        animation.setAnimationListener(this);
        splashImage.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a pending run() so a destroyed splash does not open another screen.
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back skips the wait with the same routing as run() and returns true to consume the key,
        // so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (application.getCityId() != null) {
                new LoadTask(StartActivity.this).execute();
                openMain();
            } else {
                openLogin();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
            if (((TeldeMexApplication) getApplication()).getCityId() != null) {
                new LoadTask(StartActivity.this).execute();
                openMain();
            } else {
                openLogin();
            }
    }

    /**
     * Requests a session token and, on success, starts the countdown, sync and settings tasks.
     */
    public class InitTask extends AsyncTask<Void, Void, String> {

        private ConfigResponse response;
        private Context context;

        public InitTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAppInfo(params);
        }

        protected String fetchAppInfo(Void... params) {

            response = ApiFacade.getInstance(context).requestToken();
            return response.status;
        }

        @Override
        protected void onPostExecute(String result) {
            onAppInfoFetched(result);
        }

        protected void onAppInfoFetched(String result) {
            if (result.equals("ok")) {
                // The token is stored only when data is present; the check below also accepts a
                // session id already held by ApiFacade.
                if (response.data != null) {

                    ApiFacade.getInstance(context).setSessionId(response.data);
                    ValueHelper.getApplication(context).setToken(response.data);
                }
                // Without any session id none of the three tasks start, and a toast asks the user
                // to restart.
                if (ApiFacade.getInstance(context).getSessionId() != null) {
                    new CountdownTask(context).execute();
                    new SyncTask(context).execute();
                    new SettingsTask(context).execute();
                } else {
                    CommonUtils.showToast(context, "获取客户端信息失败,请重新启动客户端", Toast.LENGTH_SHORT);
                }
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages error = new ErrorMessages();
                CommonUtils.showToast(context,
                		error.getMessage(response.message),
                        Toast.LENGTH_SHORT);
            }

        }
    }
}

/*
 * Shows the draw result for one 云购 item passed in the intent. onCreate reads the item, binds views
 * and the picture, shows the loading view and starts PrizeResultTask with the item id as "pid".
 * When the task finishes, a settled draw fills in the outcome text, name, number and phone, and
 * the loading view is hidden in every case. Tapping the deal info area opens the deal detail for
 * the same id.
 */
package net.teldemex.tg.function.yungou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.ApiClient;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.model.YungouItem;
import net.teldemex.tg.service.response.PrizeResultResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 抽奖结果页
 */
public class YungouResultActivity extends BaseActivity {
    private TextView title;
    private TextView lotteryResult;
    private TextView name;
    private TextView number;
    private TextView phone;
    private TextView label;
    private ImageView image;
    private LinearLayout dataLoad;
    private View resultContainer;
    private YungouItem prize;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initLayout(R.layout.prize_result_layout);
        super.showTitleRes(R.string.lottery_result);

        // The item must be present, because prize.id and prize.title are read below.
        prize = (YungouItem) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT");
        // initViews must run first. It sets preferences, imageLoader, displayOptions and dataLoad,
        // which bindPrize and the following lines all use.
        initViews();
        bindPrize();

        dataLoad.setVisibility(View.VISIBLE);
        PrizeResultTask task = new PrizeResultTask(this);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("pid", prize.id));
        task.execute(parameters);
    }

    private void initViews() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        lotteryResult = (TextView) findViewById(R.id.lottery_result);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
        phone = (TextView) findViewById(R.id.phone);
        label = (TextView) findViewById(R.id.label);

        findViewById(R.id.deal_detail_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YungouResultActivity.this, DealDetailActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.DEALID", prize.id);
                startActivity(intent);
            }
        });
        // Placeholder text that stays until a settled result clears it in handleResponse.
        label.setText("等待揭晓");

        dataLoad = (LinearLayout) findViewById(R.id.data_load);
        resultContainer = findViewById(R.id.result_container);

        imageLoader = ImageLoader.getInstance();
        initDisplayOptions();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        // Keeps the image at a fixed ratio to the screen width; a 1080 px wide screen gives 1080 /
        // 1.67 = 646.7, cast to 646 px.
        lp.height = (int) (width / 1.67);
        image.setLayoutParams(lp);
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private void initDisplayOptions() {
        // A default image shows while loading, and the none thumbnail shows for an empty URI or a
        // failed load. Images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defalut_image)
                .showImageForEmptyUri(R.drawable.list_thumbnail_none_m).showImageOnFail(R.drawable.list_thumbnail_none_m).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    private void bindPrize() {
        title.setText(prize.title);
        try {
            // When the no-pictures-on-mobile setting is on and the connection is mobile, the image
            // view is removed from the layout. Otherwise the large-size URL for prize.image is
            // loaded.
            if (preferences.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false)
                    && NetworkHelper.isMobileConnected(this)) {
                image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(ApiUrls.getInstance(this).getImageUrlLarge(prize.image),
                        image, displayOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleAction(int key) {
        // Only the back key is handled, and it closes the screen.
        if (key == KeyEvent.KEYCODE_BACK) {
            finish();
        }
    }

    class PrizeResultTask extends AsyncTask<List<NameValuePair>, Void, String> {

        private PrizeResultResponse response;

        /**
         * The activity passed in, used for the API client and the toasts.
         */
        private Context context;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return fetchResult(params);
        }

        @Override
        protected void onPostExecute(String statusCode) {
            handleResponse(statusCode);
        }

        public PrizeResultTask(Context context) {
            this.context = context;
        }

        protected String fetchResult(List<NameValuePair>... params) {
            // The array holds the list given to execute; a call with no arguments passes null to
            // the API.
            List<NameValuePair> parameters = params.length > 0 ? params[0] : null;
            response = ApiClient.getInstance(context).fetchYungouResult(parameters);
            return response.status;
        }

        protected void handleResponse(String statusCode) {
            if (statusCode.equals("ok")) {
                // Only state "3" fills in the result. Any other state leaves the label at its
                // placeholder and the result area hidden as before.
                if (response.data.state.equals("3")) {
                    // A won value other than "no" or "yes" leaves lotteryResult unchanged, while
                    // the rest is still shown.
                    if (response.data.won.equals("no")) {
                        lotteryResult.setText("您未中奖~_~,谢谢参与");

                    } else if (response.data.won.equals("yes")) {
                        lotteryResult.setText("恭喜您，你中奖了！");
                    }
                    resultContainer.setVisibility(View.VISIBLE);
                    label.setText("");
                    name.setText(CommonUtils.formatName(response.data.name));
                    number.setText(response.data.number);
                    phone.setText(CommonUtils.formatPhone(response.data.phone));
                }

            } else if (statusCode.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover,
                        Toast.LENGTH_SHORT);
            } else {
                ErrorMessages errors = new ErrorMessages();
                CommonUtils.showToast(context, errors.getMessage(response.errorCode),
                        Toast.LENGTH_SHORT);
            }
            // Runs for every status, so the loading view never stays up.
            dataLoad.setVisibility(View.GONE);
        }
    }
}

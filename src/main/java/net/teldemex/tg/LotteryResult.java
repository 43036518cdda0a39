/*
 * Shows one prize passed in through the intent and asks the server for its draw result. onCreate
 * binds the title and picture right away, shows the loading view, then runs PrizeResultTask with
 * the prize id as "pid". onPrizeResult fills in the result text and winner details, then hides the
 * loading view. The image height is derived from the screen width so the picture keeps a fixed
 * ratio.
 */
package net.teldemex.tg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.service.response.OrderListResponse;
import net.teldemex.tg.service.model.Prize;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotteryResult extends BaseActivity {

    /**
     * Required intent extra; onCreate reads prize.id straight away, so the extra must be present.
     */
    private Prize prize;

    private ImageView image;
    private TextView nameView;
    private TextView phoneView;
    private TextView numberView;
    private TextView labelView;
    private TextView resultView;
    private TextView titleView;
    private LinearLayout loadingView;
    private SharedPreferences prefs;

    private View resultContainer;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.prize_result_layout);
        super.showTitleRes(R.string.lottery_result);
        prize = (Prize) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT");
        initViews();
        bindPrize();
        loadingView.setVisibility(View.VISIBLE);
        PrizeResultTask task = new PrizeResultTask(LotteryResult.this);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The prize id is the only request value and is sent under the key "pid".
        nameValuePairs.add(new BasicNameValuePair("pid", prize.id));
        task.execute(nameValuePairs);
    }

    private void initViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        image = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        resultView = (TextView) findViewById(R.id.lottery_result);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        phoneView = (TextView) findViewById(R.id.phone);
        labelView = (TextView) findViewById(R.id.label);
        loadingView = (LinearLayout) findViewById(R.id.data_load);
        resultContainer = findViewById(R.id.result_container);
        findViewById(R.id.deal_detail_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The prize id is also passed as the deal id for the detail screen.
                Intent intent = new Intent(
                        LotteryResult.this, DealDetailActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.DEALID", prize.id);
                startActivity(intent);
            }
        });

        imageLoader = ImageLoader.getInstance();
        buildDisplayOptions();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // The height is the width divided by 1.67, truncated. For example, a 1080-pixel-wide
        // screen gives 1080 / 1.67 = 646.7, so the height is 646 pixels.
        layoutParams.height = (int) (width / 1.67);
        image.setLayoutParams(layoutParams);

    }

    private void buildDisplayOptions() {
        // Loading shows the default image, while an empty URI or a failed load shows the
        // no-thumbnail image. Images are cached in memory and on disk, and EXIF orientation is
        // applied.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_image)
                .showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private void bindPrize() {
        titleView.setText(prize.title);
        // Any exception from the preference read or the image request is printed, and the screen
        // carries on without the picture.
        try {
            // When the no-pictures-on-mobile setting is on and the connection is mobile, the image
            // view is hidden instead of loaded.
            if (prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false) &&
                    NetworkHelper.isMobileConnected(this)) {
                image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(ApiUrls.getInstance(this)
                        .getImageUrlLarge(prize.image), image, displayOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == BACK_ID) {
            finish();
        }
    }

    class PrizeResultTask extends AsyncTask<List<NameValuePair>, Void, String> {

        /**
         * The activity passed in at construction; it is used for the API facade and for toasts.
         */
        private Context context;

        private OrderListResponse response;

        public PrizeResultTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return requestPrizeResult(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onPrizeResult(result);
        }

        protected String requestPrizeResult(List<NameValuePair>... params) {
            // With no list argument, null is passed to getPrizeResult.
            List<NameValuePair> values = null;
            if (params.length > 0) {
                values = params[0];
            }
            response = ApiFacade.getInstance(context).getPrizeResult(values);
            return response.status;
        }

        protected void onPrizeResult(String result) {
            // "unopen" leaves the result area untouched. Any other state shows the container and
            // the winner's formatted name, number and phone. The result text is set only for
            // "unprize" and "prize"; for example, "prize" shows the winning message.
            if (result.equals("ok")) {
                if (!response.data.state.equals("unopen")) {
                    if (response.data.state.equals("unprize")) {
                        resultView.setText("您未中奖~_~,谢谢参与");
                    } else if (response.data.state.equals("prize")) {
                        resultView.setText("恭喜您，你中奖了！");
                    }
                    resultContainer.setVisibility(View.VISIBLE);
                    labelView.setText("");
                    nameView.setText(CommonUtils.formatName(response.data.name));
                    numberView.setText(response.data.number);
                    phoneView.setText(CommonUtils.formatPhone(response.data.phone));
                }
            } else if (result.equals("server.netover")) {
                CommonUtils.showToastRes(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                ErrorMessages message = new ErrorMessages();
                CommonUtils.showToast(context, message.getMessage(response.errorCode), Toast.LENGTH_SHORT);
            }
            // The loading view is hidden on every outcome, errors included.
            loadingView.setVisibility(View.GONE);
        }
    }
}

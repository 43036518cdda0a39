/*
 * Lets the user review one order's deal. onCreate reads the Order extra, fills in the deal name,
 * subtitle and image, and wires the photo, anonymity and text-length controls. ratingClick sets
 * the star rating from each star view's tag, and a local photo path comes back from ChooceLocalPic
 * through onActivityResult into picturePath. When the right button is pressed, handleAction turns
 * the text, rating, anonymity flag and optional photo path into name-value pairs and runs
 * SubmitCommentTask off the UI thread. On an "ok" status the task opens CommentResultActivity with
 * the order and rating, returns RESULT_OK to the caller and closes this screen.
 */
package net.teldemex.tg.function.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.useche.www.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.NetworkHelper;
import net.teldemex.tg.function.album.ChooceLocalPic;
import net.teldemex.tg.function.order.OrderListTabActivity;
import net.teldemex.tg.service.response.ApiResponse2;
import net.teldemex.tg.service.model.Order;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentActivity extends BaseActivity {
    /**
     * Star count sent as the score. It starts at 5, so a review where no star is tapped submits 5.
     */
    private int rating = 5;
    private TextView dealName;
    private TextView dealSubTitle;
    private ImageView ratingStar1;
    private ImageView ratingStar2;
    private ImageView ratingStar3;
    private ImageView ratingStar4;
    private ImageView ratingStar5;
    private ImageView dealImage;
    private EditText commentInput;
    private TextView commentTextSize;
    private Order order;
    private ViewGroup ratingContainer;
    private ImageView uploadImage;
    private ImageView photoImage;
    /**
     * Path of the chosen local photo. The empty string means no photo, so the submit step adds
     * "commentimg" only when this is non-empty, and the close button resets it.
     */
    private String picturePath = "";
    /**
     * Set only when the user confirms the non-WiFi dialog, so after one confirmation later taps
     * open the picker directly. Cancelling leaves it false and the dialog appears again next time.
     */
    private boolean wifiWarningShown = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions dealImageOptions;
    private DisplayImageOptions photoOptions;
    private ToggleButton anonymousToggle;
    private View closeImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.fragment_edit_review);
        // The order must arrive under this extra key: initViews reads order.deal right away and
        // handleAction sends order.id.
        order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        showTitleRes(R.string.review_title);
        setupRightButton("发布");
        initViews();
    }

    private void initViews() {
        imageLoader = ImageLoader.getInstance();
        dealImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_image)
                .showImageOnLoading(R.drawable.defalut_image_square)
                .showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The user's photo is decoded as RGB_565 (2 bytes per pixel instead of 4) and drawn with
        // corners rounded at radius 20.
        photoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defalut_image_square)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(20))
                .showImageForEmptyUri(R.drawable.list_thumbnail_none_m)
                .showImageOnFail(R.drawable.list_thumbnail_none_m)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ratingContainer = (ViewGroup) findViewById(R.id.rating_container);

        dealName = (TextView) findViewById(R.id.deal_name);
        dealName.setText(order.deal.name);

        dealSubTitle = (TextView) findViewById(R.id.deal_sub_title);
        dealSubTitle.setText(order.deal.subTitle);

        uploadImage = (ImageView) findViewById(R.id.upload_image);
        photoImage = (ImageView) findViewById(R.id.image);
        closeImage = findViewById(R.id.close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the path here is what keeps a removed photo out of the submit request.
                picturePath = "";
                photoImage.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                uploadImage.setVisibility(View.VISIBLE);
                // Cancelling the pending load stops a still-running decode from filling the hidden
                // view after the photo is removed.
                imageLoader.cancelDisplayTask(photoImage);
            }
        });

        anonymousToggle = (ToggleButton) findViewById(R.id.anonymously);

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when external storage is present; otherwise a toast asks
                // the user to mount a card.
                if (CommonUtils.isSdCardAvailable()) {
                    // Off WiFi, the first tap asks for confirmation. On WiFi, or once confirmed,
                    // the picker opens at once with request code 0.
                    if (!NetworkHelper.isWifiConnected(CommentActivity.this) && !wifiWarningShown) {
                        new AlertDialog.Builder(CommentActivity.this).setMessage("检测到当前网络不是WiFi环境，是否上传图片")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        wifiWarningShown = true;
                                        Intent intent = new Intent(CommentActivity.this, ChooceLocalPic.class);
                                        startActivityForResult(intent, 0);
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        Intent intent = new Intent(CommentActivity.this, ChooceLocalPic.class);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    CommonUtils.showToast(CommentActivity.this, "未检测到内存卡,请挂载后重试");
                }

            }
        });

        // Tapping the shown photo reopens the picker to replace it, and this path skips the
        // storage and WiFi checks.
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommentActivity.this, ChooceLocalPic.class);
                startActivityForResult(intent, 0);
            }
        });


        findViewById(R.id.anonymous_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row acts as the toggle, flipping its checked state.
                anonymousToggle.setChecked(!anonymousToggle.isChecked());
            }
        });

        dealImage = (ImageView) findViewById(R.id.deal_image);
        // ApiUrls turns the deal's image value into a large-image URL before loading.
        imageLoader.displayImage(ApiUrls.getInstance(this).getImageUrlLarge(order.deal.imageUrl), dealImage, dealImageOptions);

        commentInput = (EditText) findViewById(R.id.comment);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the character count after each edit. commentTextSize is looked up a few
                // lines below, which works because the watcher fires only on later edits.
                commentTextSize.setText(s.length() + "");
            }
        });

        commentTextSize = (TextView) findViewById(R.id.comment_text_size);

        ratingStar1 = (ImageView) findViewById(R.id.rating_1);
        ratingStar2 = (ImageView) findViewById(R.id.rating_2);
        ratingStar3 = (ImageView) findViewById(R.id.rating_3);
        ratingStar4 = (ImageView) findViewById(R.id.rating_4);
        ratingStar5 = (ImageView) findViewById(R.id.rating_5);

        ((RadioButton) findViewById(R.id.range)).setChecked(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from a cancelled picker are ignored, leaving the current photo as it is.
        if (resultCode == RESULT_OK) {
            // The path is replaced only when the picker sent one, so an OK result with no extra
            // keeps the earlier photo.
            if (data.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA") != null) {
                picturePath = data.getStringExtra("net.teldemex.tg.intent.extra.EXTRA_DATA");
            }


            if (null != picturePath && !picturePath.equals("")) {
                imageLoader.displayImage("file://" + picturePath, photoImage, photoOptions);
                photoImage.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                uploadImage.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleAction(int id) {
        // Back closes the screen and the right button posts the review.
        if (id == BACK_ID) {
            finish();
        } else if (id == RIGHT_ACTION_ID) {

            // Only the empty string is refused; text made only of spaces is still sent.
            if (commentInput.getText() != null && !commentInput.getText().toString().equals("")) {
                SubmitCommentTask task = new SubmitCommentTask(this);
                // The request carries the order id, anonymous as "1" or "0", score as the rating
                // text, the content, and commentimg only when there is a photo. For example,
                // rating 4, not anonymous and no photo gives order, anonymous=0, score=4 and
                // content.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("order", order.id));
                if (anonymousToggle.isChecked()) {
                    params.add(new BasicNameValuePair("anonymous", "1"));
                } else {
                    params.add(new BasicNameValuePair("anonymous", "0"));
                }
                params.add(new BasicNameValuePair("score", String.valueOf(rating)));
                params.add(new BasicNameValuePair("content", commentInput.getText().toString()));
                // picturePath is never null here: it starts as "" and is only ever assigned
                // non-null values.
                if (!picturePath.equals("")) {
                    params.add(new BasicNameValuePair("commentimg", picturePath));
                }
                task.execute(params);
            } else {
                CommonUtils.showToast(this, "评价内容不能为空", Toast.LENGTH_LONG);
            }

        }
    }

    public void ratingClick(View view) {
        // The tag must hold a number string or Integer.valueOf throws. Star N shows when rating >
        // N-1, so a tag of "3" shows stars 1 to 3 and hides stars 4 and 5.
        rating = Integer.valueOf(view.getTag().toString());
        ratingStar1.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
        ratingStar2.setVisibility(rating > 1 ? View.VISIBLE : View.GONE);
        ratingStar3.setVisibility(rating > 2 ? View.VISIBLE : View.GONE);
        ratingStar4.setVisibility(rating > 3 ? View.VISIBLE : View.GONE);
        ratingStar5.setVisibility(rating > 4 ? View.VISIBLE : View.GONE);
    }


    /**
     * Posts the review pairs through ApiFacade, then turns the returned status into navigation or
     * a toast on the UI thread.
     */
    class SubmitCommentTask extends AsyncTask<List<NameValuePair>, Object, String> {
        private Context context;
        /**
         * Kept so the background call's response can be read; only its status string reaches
         * onPostExecute.
         */
        private ApiResponse2 response;

        public SubmitCommentTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog opens before the request starts, and onCommentResult closes it.
            showProgressDialog("正在评论,请稍后!");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... nameValuePair) {
            return requestComment(nameValuePair);
        }

        protected String requestComment(List<NameValuePair>... nameValuePair) {
            // Only the first list passed to execute is used; with none, null pairs go to
            // submitComment.
            List<NameValuePair> pairs = nameValuePair.length > 0 ? nameValuePair[0] : null;
            response = ApiFacade.getInstance(context).submitComment(pairs);
            return response.status;
        }

        @Override
        protected void onPostExecute(final String result) {
            onCommentResult(result);
        }

        protected void onCommentResult(String result) {
            // "ok" opens the result screen. "server.netover" shows the network-overrun string
            // resource. Any other status shows a generic failure toast and leaves this screen open
            // so the user can retry.
            if (result.equals("ok")) {
                Intent intent = new Intent(context, CommentResultActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.ORDER", order);
                // The rating travels as text, and CommentResultActivity parses it back with
                // Integer.parseInt.
                intent.putExtra("net.teldemex.tg.intent.extra.NUM", String.valueOf(rating));
                startActivity(intent);
                Intent orderListIntent = new Intent(context, OrderListTabActivity.class);
                // This intent is handed back to whichever screen started this one for a result;
                // the class named in it is carried as data and not launched.
                setResult(RESULT_OK, orderListIntent);
                finish();
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
            } else {
                CommonUtils.showToast(context, "评价失败", Toast.LENGTH_SHORT);
            }

            // Runs in every branch, including after finish on success, so the dialog is closed
            // whatever the status.
            dismissProgressDialog();
        }
    }


}

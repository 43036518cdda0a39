/*
 * Shows a grid of share targets for a Deal, with one cell per platform reported by ShareSDK plus a
 * final QR code cell. onCreate sizes the window, then loadShareItems builds the SharePlatform list
 * and the grid adapter, and initView attaches that adapter and the click listener. Tapping a
 * platform cell passes the deal's title, link, image and optional location to a OnekeyShare
 * dialog. Tapping the QR cell opens a QrShareDialog for the deal id, and the dialog is dismissed
 * after either choice.
 */
package net.teldemex.tg.function.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.useche.www.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.api.ApiUrls;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.util.ImageCacheCleaner;
import net.teldemex.tg.service.model.Deal;

public class ShareDialog extends Dialog {

    /**
     * Read by ShareGridAdapter through getShareItems and indexed by the click listener, so its
     * order is the grid's cell order.
     */
    private List<SharePlatform> shareItems;
    private GridView gridView;
    private ShareGridAdapter gridAdapter;
    private Deal shareInfo;
    /**
     * Created in initView and read by showShare for the local image path, so showShare relies on
     * initView having run first.
     */
    private ImageCacheCleaner fileStorage;

    private Context context;

    public ShareDialog(Context context, Deal shareInfo) {
        super(context);
        this.context = context;
        this.shareInfo = shareInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: a 1080 by 1920 screen gives a window 972 pixels wide and 979 high, because 1920
        // times 0.51 is 979.2 and the cast drops the fraction.
        params.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        params.height = (int) (display.getHeight() * 0.51);
        getWindow().setAttributes(params);
        // loadShareItems creates gridAdapter, which initView then sets on the grid, so the adapter
        // must exist before initView runs.
        loadShareItems();
        initView();
    }

    private void initView() {
        fileStorage = new ImageCacheCleaner();
        gridView = (GridView) findViewById(R.id.share_grid);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new ShareItemClickListener());
    }

    private void loadShareItems() {
        shareItems = new ArrayList<>();

        // Items keep the SDK's platform order; each item's icon and label are looked up from its
        // platform id.
        List<Platform> platforms = ShareSDK.getPlatformList(context);
        for (Platform platform : platforms) {
            shareItems.add(new SharePlatform(platform.getId(), getPlatformIcon(platform.getId()), CommonUtils
                    .getPlatformLabel(platform.getId()), platform.getName()));
        }
        // The adapter gets the dialog itself rather than the list, so it reads shareItems through
        // getShareItems on each call.
        gridAdapter = new ShareGridAdapter(context, this);
    }

    public List<SharePlatform> getShareItems() {
        return shareItems;
    }

    private Drawable getPlatformIcon(int platformId) {
        Drawable drawable = null;
        // Ids not listed here return a null drawable, which leaves that cell without an icon.
        switch (platformId) {
        case 10:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_email);
            break;
        case 50:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_sina);
            break;
        case 20:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_sms);
            break;
        case 80:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_weixin);
            break;
        case 70:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_weixin_friends);
            break;
        case 30:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_qq);
            break;
        case 40:
            drawable = context.getResources().getDrawable(R.drawable.ic_base_share_qq_zone);
            break;
        }

        return drawable;
    }

    private void showShare(boolean silent, String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.android_icon, context.getString(R.string.app_name));
        oks.setAddress(""); // 分享地址
        oks.setTitle(shareInfo.title); // 标题

        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://www.dealshop.example/?view=" + shareInfo.id);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我在" + context.getString(R.string.app_name) + "发现一个不错的团购哦，你也来看看吧。" + shareInfo.title
                + "http://www.dealshop.example/?view=" + shareInfo.id);
        // 网络图片的url
        oks.setImageUrl(ApiUrls.getInstance(context).getImageUrlLarge(shareInfo.image));
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://www.dealshop.example/?view=" + shareInfo.id);
        // Points at the cached copy of the deal image, named after shareInfo.image inside the
        // image cache directory.
        oks.setFilePath(fileStorage.getImageCacheDir() + File.separator + shareInfo.image);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.dealshop.example/?view=" + shareInfo.id);

        // 设置Dialog的主题样式为白色背景+蓝色标题
        oks.setTheme(OnekeyShareTheme.SKYBLUE);
        oks.setDialogMode();
        // Location is set only when the application has one; the cast needs the application object
        // to be a TeldeMexApplication.
        if (((TeldeMexApplication) context.getApplicationContext()).getLatitude() != null) {
            // The value is turned into a float by way of its string form.
            oks.setLatitude(Float.parseFloat(String.valueOf(((TeldeMexApplication) context.getApplicationContext())
                    .getLatitude())));
        }
        if (((TeldeMexApplication) context.getApplicationContext()).getLongitude() != null) {
            oks.setLongitude(Float.parseFloat(String.valueOf(((TeldeMexApplication) context.getApplicationContext())
                    .getLongitude())));
        }
        oks.setSilent(silent);
        // A null platform leaves the target unset on the share.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.show(context);
    }

    class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid holds one more cell than shareItems, so position shareItems.size() is the
            // QR cell that ShareGridAdapter adds.
            if (position == shareItems.size()) {// 二维码
                dismiss();
                QrShareDialog dialog = new QrShareDialog(context, shareInfo.id);
                dialog.show();
            } else {
                showShare(false, shareItems.get(position).getPlatformName());
            }
            // Runs after both branches, so this dialog closes whichever cell was tapped.
            dismiss();

        }

    }

}

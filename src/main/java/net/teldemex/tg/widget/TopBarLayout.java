/*
 * Builds a screen frame: a fixed-height top bar inflated from base_topbar along the top, the
 * caller's content layout below it, and a full-size mask view added last so it draws over both.
 * After the children are added, initViews looks up the bar's widgets through the whole tree and
 * exposes them as public fields for callers to configure. setTitle and addActionButton change the
 * bar after construction.
 */
package net.teldemex.tg.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.util.DisplayUtil;
import net.teldemex.tg.common.views.MtEditTextWithClearButton;

public class TopBarLayout extends RelativeLayout {

	public RelativeLayout topBar;

	public LinearLayout backButton;// 回退按钮

	public TextView tabNameText;// 顶部栏位名称

	public TextView titleText;// 标题1

	public TextView secondTitleText;// 标题2

	public TextView centerText;

	public MtEditTextWithClearButton searchEdit;// 搜索框
	public LinearLayout searchLayout;// 搜索背景
	public View searchView;
	public ImageButton rightButtonThree;// topbar右侧3号按钮

	public ImageButton rightButtonFour;// topbar右侧4号按钮

	public ImageView favoriteIcon;// 收藏按钮

	public ImageView shareIcon;// 分享按钮

	public ProgressBar progressBar;// 进度条

	public Button actionButton; // Action Button

	public ImageButton qrButton;// 二维码

	public View selectView;
	public TextView selectLabel;
	private LayoutInflater inflater;
	public View contentMask;// 内容遮挡层

	public TopBarLayout(Context context, int resId) {
		super(context);
		inflater = LayoutInflater.from(context);
		// The bar is inflated without a parent, so it gets explicit layout params: full width, a
		// height from DisplayUtil.dpToPx for 45, pinned to the top.
		topBar = (RelativeLayout) inflater.inflate(R.layout.base_topbar, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(TopBarLayout.this, 45));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topBar, layoutParams);

		View content = inflater.inflate(resId, null);
		RelativeLayout.LayoutParams contentLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Content is placed below the view with id topbar_rl, so the top bar layout must carry
		// that id or the content overlaps it.
		contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.topbar_rl);
		addView(content, contentLayoutParams);
		contentMask = new View(context);
		contentMask.setBackgroundResource(R.color.default_nor);
		LayoutParams maskLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added last and matching the parent, the mask covers both bar and content; its visibility
		// is not changed here.
		addView(contentMask, maskLayoutParams);
		// Must follow the addView calls, since findViewById searches only children already
		// attached.
		initViews();

	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.topbar_iv_back);
		tabNameText = (TextView) findViewById(R.id.topbar_tv_tab_name);
		// Anti-aliasing smooths the edges of the tab name text.
		tabNameText.getPaint().setAntiAlias(true);
		titleText = (TextView) findViewById(R.id.topbar_tv_one);
		secondTitleText = (TextView) findViewById(R.id.topbar_tv_two);
		centerText = (TextView) findViewById(R.id.topbar_tv_center);
		rightButtonThree = (ImageButton) findViewById(R.id.topbar_ib_three);
		rightButtonFour = (ImageButton) findViewById(R.id.topbar_ib_four);
		favoriteIcon = (ImageView) findViewById(R.id.favorite);
		shareIcon = (ImageView) findViewById(R.id.share);
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		qrButton = (ImageButton) findViewById(R.id.topbar_ib_qr);
		selectView = findViewById(R.id.topbar_ib_select);
		selectLabel = (TextView) findViewById(R.id.topbar_ib_select_label);
		searchEdit = (MtEditTextWithClearButton) findViewById(R.id.search_edit_map);
		searchEdit.setClearButton(R.drawable.ic_search_clear_in_dealmap);
		searchView = findViewById(R.id.search_edit);
		searchLayout= (LinearLayout) findViewById(R.id.topbar_serche_layout);
	}

	public void setTitle(String title) {
		// A null or empty title leaves the current text in place.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}

	}

	/**
	 * Each call inflates another button layout aligned to the bar's right edge and points
	 * actionButton at the newest one.
	 */
	public void addActionButton(String title) {
		LinearLayout buttonLayout = (LinearLayout) inflater.inflate(
				R.layout.actionbar_button, null);
		actionButton = (Button) buttonLayout.findViewById(R.id.text);
		actionButton.setText(title);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		buttonLayout.setLayoutParams(layoutParams);
		topBar.addView(buttonLayout);

	}
}

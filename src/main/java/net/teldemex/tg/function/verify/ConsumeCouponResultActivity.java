/*
 * Shows the screen that appears once a coupon has been consumed, built from the
 * verify_super_result layout and its title. The confirm button and the action with id 4 both close
 * the activity.
 */
package net.teldemex.tg.function.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;

public class ConsumeCouponResultActivity extends BaseActivity implements View.OnClickListener {
    private Button confirmButton;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.verify_super_result);
        showTitleRes(R.string.superresult_title);

        initViews();
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.super_result_tip1);

    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == 4) {
            this.finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing here does not stop the click: the base class handler below still receives
        // every click, including this one.
        if (v == confirmButton) {
            this.finish();
        }
        super.onClick(v);
    }
}

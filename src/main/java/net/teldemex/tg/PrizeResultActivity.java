/*
 * Shows a lottery result from three intent string extras in three text views, with a button that
 * opens the prize list through CommonUtils.goToPrizeList.
 */
package net.teldemex.tg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.util.CommonUtils;

public class PrizeResultActivity
        extends BaseActivity
{

    private TextView statusText;
    private TextView nameText;
    private TextView numberText;
    private Button checkButton;
    private String prizeResult;
    private String flag;
    private String prizeNum;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.lottery);
        super.showTitleRes(R.string.lottery_success);
        // An absent extra gives null, which setText shows as empty text.
        prizeResult = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_RESULT");
        flag = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_FLAG");
        prizeNum = getIntent().getStringExtra("net.teldemex.tg.intent.extra.EXTRA_PRIZE_NUM");
        bindViews();
        fillViews();
    }

    private void bindViews()
    {
        statusText = (TextView)findViewById(R.id.lottery_status);
        nameText = (TextView)findViewById(R.id.lotterry_name);
        numberText = (TextView)findViewById(R.id.lottery_no);
        checkButton = (Button)findViewById(R.id.check_lottery);
        checkButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                CommonUtils.goToPrizeList(PrizeResultActivity.this);
            }
        });
    }

    private void fillViews()
    {
        // prizeResult fills the status view, flag the name view and prizeNum the number view, each
        // taken unchanged from the intent.
        statusText.setText(prizeResult);
        nameText.setText(flag);
        numberText.setText(prizeNum);
    }

    @Override
    protected void handleAction(int actionId)
    {
        // BACK_ID closes the screen, as in PrizeListActivity
        if(actionId == BACK_ID)
            finish();
    }
}

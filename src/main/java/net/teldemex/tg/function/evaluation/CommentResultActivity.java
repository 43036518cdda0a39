/*
 * Confirms a posted review. It reads the Order and the rating text from its intent, shows the deal
 * name inside a formatted string resource and sets a RatingBar to the rating; back closes the
 * screen.
 */
package net.teldemex.tg.function.evaluation;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.service.model.Order;

public class CommentResultActivity extends BaseActivity {
    private TextView dealName;
    private RatingBar ratingBar;
    private Order order;
    private String rating;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.fragment_order_review_success);
        showTitleRes(R.string.review_title);
        order = (Order) getIntent().getSerializableExtra("net.teldemex.tg.intent.extra.ORDER");
        rating = getIntent().getStringExtra("net.teldemex.tg.intent.extra.NUM");
        initViews();
    }

    private void initViews(){
        dealName=(TextView)findViewById(R.id.deal_name);
        // The string resource needs one format slot, which receives the deal name.
        dealName.setText(String.format(getResources().getString(R.string.order_review_deal_name),order.deal.name));

        ratingBar=(RatingBar)findViewById(R.id.rating_bar);
        // The rating extra must be an integer string, such as "4" from CommentActivity, or
        // parseInt throws.
        ratingBar.setRating(Integer.parseInt(rating));
    }

    @Override
    protected void handleAction(int id) {
        if (id == BACK_ID) {
            finish();
        }
    }
}

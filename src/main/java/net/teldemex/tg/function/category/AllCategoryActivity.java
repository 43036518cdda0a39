/*
 * Builds the all-categories screen from the category list held by the application object. Each
 * eligible category becomes a CategoryIndexLayout row in a vertical container, and a final "more"
 * row opens DealActivity. onCreate sets the layout before loadCategories runs, because the
 * container view is looked up inside that layout. A null list and an empty list each show only a
 * toast, but the "more" row is appended in every case.
 */
package net.teldemex.tg.function.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.useche.www.R;

import java.util.ArrayList;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.DealActivity;
import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.CategoryIndexLayout;
import net.teldemex.tg.service.model.Category;

public class AllCategoryActivity extends BaseActivity {

    private LinearLayout categoryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initLayout(R.layout.category_layout);
        this.showTitle(getString(R.string.all_catalog));
        loadCategories();
    }

    private void loadCategories() {

        // Resolving this view needs the layout from initLayout; it receives both the category rows
        // and the trailing more row.
        categoryContainer = (LinearLayout) findViewById(R.id.ll_content);

        // The list is read as it stands, with no fetch here, so it can still be null when this
        // screen opens.
        ArrayList<Category> categories = ((TeldeMexApplication)getApplication()).getCategories();

        if (null == categories) {
            CommonUtils.showToastWithDuration(this, "获取分类数据中,请稍后！", Toast.LENGTH_SHORT);
        } else if (categories.size() < 1) {
            CommonUtils.showToastWithDuration(this, "暂无分类", Toast.LENGTH_SHORT);
        } else {
            // The first entry and entries with id "0" are skipped
            for (int i = 0; i < categories.size(); i++) {
                if(i!=0)
                if (!categories.get(i).id.equals("0")) {
                    categoryContainer.addView(new CategoryIndexLayout(this, categories.get(i)));
                }
            }
        }

        // Inflated without a parent and added last, so it always sits below whatever category rows
        // the branch above produced.
        View moreView = LayoutInflater.from(this).inflate(R.layout.index_more_deal, null);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllCategoryActivity.this, DealActivity.class);
                startActivity(intent);
            }
        });

        categoryContainer.addView(moreView);
    }

    @Override
    protected void handleAction(int what) {
        // Only the back action is handled, and it closes the screen.
        switch (what) {
            case BACK_ID: {
                this.finish();
            }
            break;
        }
    }
}

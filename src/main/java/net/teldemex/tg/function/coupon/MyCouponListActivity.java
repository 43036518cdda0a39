/*
 * Lists the user's coupons page by page in a pull list, fetching each page off the main thread
 * with LoadCouponsTask through ApiFacade. loadData is called on create and again when the list is
 * scrolled to its end; fetchData starts the task, and the task's result handling ends with
 * finishLoading. couponList is the shared state. A first load or refresh replaces it, while a
 * later page is joined with the coupons already held. Tapping a row opens CouponInfoActivity with
 * that coupon.
 */
package net.teldemex.tg.function.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.useche.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.ApiFacade;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.common.views.base.BaseListActivity;
import net.teldemex.tg.service.adapter.CouponListAdapter;
import net.teldemex.tg.service.response.CouponResponse2;
import net.teldemex.tg.service.model.Coupon;
import net.teldemex.tg.service.model.CouponList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCouponListActivity extends BaseListActivity {

    private Context context;
    private CouponList couponList;
    private CouponListAdapter couponAdapter;

    public MyCouponListActivity() {
        super();
        this.context = this;
        // Starts non-null so the click handler, the scroll check and the adapter have an object
        // before the first response.
        couponList = new CouponList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLayout(R.layout.coupon_wallet_activity);
        showTitle(getString(R.string.coupon));
        // The list view is registered before super.onCreate runs, and listView is used right after
        // that call.
        setPullListView(findViewById(R.id.list));
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position>couponList.coupons.size())return;
                // Row positions are offset by one: row 1 shows coupon 0.
                Coupon coupon = couponList.coupons.get(position-1);
                Intent intent = new Intent(context,CouponInfoActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_COUPON",coupon);
                startActivity(intent);
            }
        });
        couponAdapter = new CouponListAdapter(this, couponList);
        setAdapter(couponAdapter);
        loadData(true, null);
    }

    // Shows an empty coupon list
    @Override
    protected void onNetworkError() {
        couponAdapter.setPageData(new CouponList());
    }

    @Override
    protected void fetchData(List<NameValuePair> extraParams) {
        // The extra params travel as the task's single argument; the first load passes null.
        new LoadCouponsTask().execute(new List[]{extraParams});
    }


    @Override
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
        // 滚动到底部 如果Coupon列表有一页
        if (couponList != null && couponList.pageSize != 0
                && totalItemCount > couponList.pageSize) {
            // Fires only when the last item is reached: with 20 items, first visible 15 and 5
            // visible, 20-(15+5)=0 asks for page currentPage+1. The outer check requires more
            // items than one page holds.
            if (totalItemCount
                    - (firstVisibleItem + visibleItemCount) == 0) {
                ArrayList<NameValuePair> extraParams = new ArrayList<NameValuePair>();
                extraParams.add(new BasicNameValuePair("page", "" + (couponList.currentPage + 1)));
                loadData(false, extraParams);
            }
        }
    }

    class LoadCouponsTask extends AsyncTask {

        private CouponResponse2 response;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; the status string it returns reaches onPostExecute on the
            // UI thread.
            return fetchCoupons((List<NameValuePair>[]) params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchCoupons(List<NameValuePair>... params) {
            List<NameValuePair> extraParams = null;
            if (params.length > 0) {
                extraParams = params[0];
            }
            response = ApiFacade.getInstance(context)
                    .getCoupons(extraParams);
            // The whole response is kept in a field so handleResult can later read its data and
            // errorCode.
            return response.status;
        }

        protected void handleResult(String result) {
            // Only the status "ok" changes the list. "server.netover" and any other status show a
            // toast and leave couponList as it was.
            if (result.equals("ok")) {
                if (couponList != null && couponList.coupons.size() >= 1
                        && !refreshing) {
                    // 更新服务端Coupon,拼接到现有Coupon
                    CouponList received = response.data;
                    // Held coupons are inserted at index 0 so earlier pages stay on top: 20 held
                    // plus 20 received gives 40, with the new ones last.
                    received.coupons
                            .addAll(0, couponList.coupons);

                    couponList = received;
                } else {
                    // 第一次加载或刷新,接收新券列表
                    couponList = response.data;
                }

                if (couponList.coupons != null
                        && couponList.coupons.size() >= 1) {
                    couponAdapter.setPageData(couponList);
                } else {
                    // An empty result clears the adapter through onNetworkError, while couponList
                    // keeps the empty data.
                    onNetworkError();
                }
                couponAdapter.notifyDataSetChanged();
            } else if (result.equals("server.netover")) {
                CommonUtils.showToast(context, getString(R.string.error_netover));
            } else {
                ErrorMessages msgs = new ErrorMessages();
                CommonUtils.showToast(context,
                        msgs.getMessage(response.errorCode));
            }

            // Reached for every status, so the loading state always ends; onCancelled ends it the
            // same way.
            finishLoading();
        }

        @Override
        protected void onCancelled() {
            finishLoading();
        }
    }
}

/*
 * Feeds a ListView of rebate records from a RebatePage and appends a "loading" footer row while
 * the page's currentPage is below totalPages. getCount works out the row count and caches the real
 * item count in itemCount. getItemViewType and getRebate read that value to separate item rows
 * from the footer, so both depend on getCount having run for the current data. Item rows show a
 * time, a spent amount and a rebate amount, and each amount is suffixed with 元.
 */
package net.teldemex.tg.function.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.useche.www.R;

import net.teldemex.tg.common.views.PointsLoopView;
import net.teldemex.tg.service.model.RebateInfo;
import net.teldemex.tg.service.model.RebatePage;

public class RebateAdapter extends BaseAdapter{

    @Override
    public Object getItem(int position) {
        // Gives null at the footer position, which is not below itemCount.
        return getRebate(position);
    }
    private RebatePage data;
    private Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOTER = VIEW_TYPE_ITEM + 1;
    private final int VIEW_TYPE_EXTRA = VIEW_TYPE_FOOTER + 1;
    public RebateAdapter(Context context, RebatePage data) {
        super();
        this.context = context;
        this.data = data;
    }
    public void setData(RebatePage data) {
        this.data = data;
    }
    /**
     * Updated only by getCount, and left unchanged when the items list is null.
     */
    private int itemCount = 0;
    
    @Override
    public int getCount() {
        // Example: 20 items on page 2 of 5 make 21 rows with the footer last, and 20 items on page
        // 5 of 5 make 20 rows. An empty list makes 0 rows, so no footer is shown.
        int count = 0;
        if (data.items == null) {
            return count;
        }
        itemCount = data.items.size();
        if (itemCount > 0) {
            count = itemCount;
            // one extra row for the "load more" footer while pages remain
            if (data.currentPage < data.totalPages) {
                count = count + 1;
            }
        }
        return count;
    }
    
    public RebateInfo getRebate(int index) {
        
        if (index < itemCount ) {
            return this.data.items.get(index);
        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_ITEM;
        // Only the position just past the last item is the footer, e.g. position 20 when there are
        // 20 items.
        if (position == itemCount) {
            type = VIEW_TYPE_FOOTER;
        }
        
        
        return type;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two matches the item and footer types getItemViewType can return, giving each its own
        // recycle pool.
        return 2;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RebateHolder holder;
        RebateFooterHolder footerHolder;
        int type = getItemViewType(position);
        // Recycled views arrive from the pool of the same type, so the holder cast further down
        // finds the class set here.
        if (convertView == null ) {
            switch(type) {
            case VIEW_TYPE_ITEM:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.rebate_detail_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(context), AbsListView.LayoutParams.MATCH_PARENT));
                holder = new RebateHolder();
                holder.timeView = (TextView)convertView.findViewById(R.id.cost_time);
                holder.costView = (TextView)convertView.findViewById(R.id.cost_money);
                holder.rebateView = (TextView)convertView.findViewById(R.id.rebate_money);
                convertView.setTag(holder);
                break;
            case VIEW_TYPE_FOOTER:
                convertView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
                footerHolder = new RebateFooterHolder();
                footerHolder.loadingView = (PointsLoopView)convertView.findViewById(R.id.more);
                convertView.setTag(footerHolder);
                break;
            }
        }
        switch(type) {
        case VIEW_TYPE_ITEM:
            holder = (RebateHolder) convertView.getTag();
            // getRebate is non-null here because item rows only occur at positions below
            // itemCount.
            holder.timeView.setText(getRebate(position).time);
            holder.costView.setText(getRebate(position).costMoney+"元");
            holder.rebateView.setText(getRebate(position).rebateMoney+"元");
            break;
        case VIEW_TYPE_FOOTER:
            footerHolder = (RebateFooterHolder) convertView.getTag();
            footerHolder.loadingView.setText("加载中");
            // startLoop runs on each bind of the footer, not only when the footer is first
            // inflated.
            footerHolder.loadingView.startLoop();
            break;
        }
        return convertView;
    }
    class RebateHolder{
        TextView timeView;
        TextView costView;
        TextView rebateView;
    }
    public class RebateFooterHolder{
        PointsLoopView loadingView;

    }
    
}

/*
 * Feeds a ListView of invited friends from an InviteFriendPage and adds a trailing "loading"
 * footer row while more pages remain. getCount works out the row count and caches the number of
 * real items in itemCount. getItemViewType and getFriend read that cached value to tell item rows
 * from the footer, so they rely on getCount having run for the current data. Item rows show a
 * masked phone, a time, a role and an amount in yuan, and the footer row starts a looping dots
 * animation.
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
import net.teldemex.tg.service.model.InviteFriendInfo;
import net.teldemex.tg.service.model.InviteFriendPage;

public class InviteFriendAdapter extends BaseAdapter{

    @Override
    public Object getItem(int position) {
        // Returns null at the footer position, since getFriend only answers indices below
        // itemCount.
        return getFriend(position);
    }
    private InviteFriendPage data;
    private Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOTER = VIEW_TYPE_ITEM + 1;
    private final int VIEW_TYPE_EXTRA = VIEW_TYPE_FOOTER + 1;
    public InviteFriendAdapter(Context context, InviteFriendPage data) {
        super();
        this.context = context;
        this.data = data;
    }
    public void setData(InviteFriendPage data) {
        this.data = data;
    }
    /**
     * Number of real items as last seen by getCount; it keeps its old value when the page's items
     * list is null.
     */
    private int itemCount = 0;
    
    @Override
    public int getCount() {
        // Example: 10 items on page 1 of 3 give 11 rows, and the eleventh is the footer; on page 3
        // of 3 they give 10 rows. An empty list gives 0 rows and no footer, even if pages remain.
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
    
    public InviteFriendInfo getFriend(int index) {
        
        if (index < itemCount ) {
            return this.data.items.get(index);
        }
        return null;
    }
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_ITEM;
        // Only the position right after the last item is the footer, e.g. position 10 when there
        // are 10 items.
        if (position == itemCount) {
            type = VIEW_TYPE_FOOTER;
        }
        
        
        return type;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, so the ListView keeps
        // one recycle pool per type.
        return 2;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InviteHolder holder;
        InviteFooterHolder footerHolder;
        int type = getItemViewType(position);
        // A recycled convertView comes from the pool of the same view type, so only a fresh view
        // needs inflating and the tag cast below finds the holder class set here.
        if (convertView == null ) {
            switch(type) {
            case VIEW_TYPE_ITEM:
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.invite_friend_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(cn.sharesdk.framework.utils.R.getScreenWidth(context), AbsListView.LayoutParams.MATCH_PARENT));
                holder = new InviteHolder();
            
                holder.phoneView = (TextView)convertView.findViewById(R.id.invite_friend_phone);
                holder.timeView = (TextView)convertView.findViewById(R.id.invite_friend_time);
                holder.roleView = (TextView)convertView.findViewById(R.id.invite_friend_role);
                holder.moneyView = (TextView)convertView.findViewById(R.id.invite_friend_money);
                convertView.setTag(holder);
                break;
            case VIEW_TYPE_FOOTER:
                convertView = LayoutInflater.from(context).inflate(R.layout.list_footer_more, null);
                footerHolder = new InviteFooterHolder();
                footerHolder.loadingView = (PointsLoopView)convertView.findViewById(R.id.more);
                convertView.setTag(footerHolder);
                break;
            }
        }
        switch(type) {
        case VIEW_TYPE_ITEM:
            holder = (InviteHolder) convertView.getTag();
            // A phone longer than 10 characters keeps its first 7 characters followed by four
            // asterisks, so an 11-digit number shows its first 7 digits and "****". A shorter or
            // null phone shows a no-phone placeholder instead.
            if (getFriend(position).phone != null && getFriend(position).phone.length() > 10) {
                holder.phoneView.setText(getFriend(position).phone.substring(0, 7)+"****");
            } else {
                holder.phoneView.setText("暂无手机号");
            }
            
            holder.timeView.setText(getFriend(position).time);
            holder.roleView.setText(getFriend(position).role);
            holder.moneyView.setText(getFriend(position).money+"元");
            break;
        case VIEW_TYPE_FOOTER:
            footerHolder = (InviteFooterHolder) convertView.getTag();
            footerHolder.loadingView.setText("加载中");
            // startLoop is called on every bind of the footer, not only when it is first inflated.
            footerHolder.loadingView.startLoop();
            break;
        }
        return convertView;
    }
    class InviteHolder{
        TextView phoneView;
        TextView timeView;
        TextView roleView;
        TextView moneyView;
    }
    public class InviteFooterHolder{
        PointsLoopView loadingView;

    }
    
}

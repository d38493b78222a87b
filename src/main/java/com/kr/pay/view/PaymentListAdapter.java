/*
 * Backs either the ListView or the GridView of payment methods and holds the method list, the
 * chosen position and a click listener. Each row shows the method's icon and name. A row shows the
 * selected mark and background only when its position equals the chosen index. A row tap goes to
 * the listener, which in PayListDialog calls choose. setData, addAll and choose each call
 * notifyDataSetChanged so that visible rows rebind.
 */
package com.kr.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.tools.KrImageLoader;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.view.adapter.CommonAdapter;

import java.util.List;

/*
 * 支付列表
 */
public class PaymentListAdapter extends CommonAdapter {

    private List<PayTypeResult.Data.PayType> mDataList;
    private Context mContext;
    private ItemClickListener mItemClickListener;
    /**
     * -1 means no row is chosen until choose is called.
     */
    private int mCurPos = -1;

    public interface ItemClickListener {
        void onItemClickListener(PayTypeResult.Data.PayType payType, int pos);
    }

    public void onItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public PaymentListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PayTypeResult.Data.PayType> data) {
        // Keeps the caller's list object itself, so later changes to that list show up on the next
        // rebind.
        this.mDataList = data;
        updatePayChannels();
    }

    public void addAll(List<PayTypeResult.Data.PayType> data) {
        // Appends into the list given to setData, so setData must have been called first with a
        // list that accepts additions.
        this.mDataList.addAll(data);
        updatePayChannels();
    }

    protected void updatePayChannels() {
        notifyDataSetChanged();
    }

    /**
     * The position is not range-checked; an index with no row simply highlights nothing.
     */
    public void choose(int pos) {
        this.mCurPos = pos;
        updatePayChannels();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View setViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, which avoids repeating the id
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with no parent, so the root's layout_ attributes do not become
            // layout params here.
            convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "kr_view_paylist_item"), null);
            holder.holderRelative = convertView.findViewById(ResourcesUtil.getIdId(mContext, "kr_rl_item"));
            holder.payLogo = convertView.findViewById(ResourcesUtil.getIdId(mContext, "_kr_pay_logo"));
            holder.holderTxt = convertView.findViewById(ResourcesUtil.getIdId(mContext, "kr_tv_pay_type"));
            holder.selectIv = convertView.findViewById(ResourcesUtil.getIdId(mContext, "kr_iv_selected"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String icon = mDataList.get(position).getIcon();
        KrImageLoader.load(holder.payLogo, icon);
        holder.holderTxt.setText(mDataList.get(position).getName());

        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for.
        holder.holderRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mItemClickListener) {
                    mItemClickListener.onItemClickListener(mDataList.get(position), position);
                }
            }
        });

        // Both branches set visibility and background, because a recycled row would otherwise keep
        // the look of its earlier position.
        if (position == mCurPos) {
            holder.selectIv.setVisibility(View.VISIBLE);
            int drawableId = ResourcesUtil.getDrawableId(mContext, "kr_bg_item_pay_selected");
            holder.holderRelative.setBackground(mContext.getDrawable(drawableId));
        } else {
            holder.selectIv.setVisibility(View.GONE);
            int drawableId = ResourcesUtil.getDrawableId(mContext, "kr_bg_item_pay_normal");
            holder.holderRelative.setBackground(mContext.getDrawable(drawableId));
        }


        return convertView;
    }


    public class ViewHolder {
        public RelativeLayout holderRelative;
        public ImageView payLogo;
        public TextView holderTxt;
        public ImageView selectIv;
    }
}

/*
 * Backs a checkable friend list in which each row shows avatar, name, fid, phone or login name,
 * and a checkbox. The checkbox state is read from each Friend's cbstatus on every getView call, so
 * selection lives in the model list rather than in the row views. Changing a selection therefore
 * means updating the Friend and refreshing the adapter.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is kept by reference, not copied, so changes to it show once the adapter is
 * refreshed.
 */
public class AddGroupsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Friend> friendsList;
    private ArrayList<Friend> mOriginalValues;
    private final Object mLock = new Object();

    private Context context;

    public AddGroupsAdapter(Context context, List<Friend> friendsList) {
        this.inflater = LayoutInflater.from(context);
        this.friendsList = friendsList;
        this.context = context;

    }

    @Override
    public int getCount() {
        return friendsList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows are cleared by resetViewHolder. Name width, avatar, fid, name, phone and
     * checkbox are then set again from the Friend at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.ada_add_group_listview_item, null);
            holder = new ViewHolder();
            holder.icon = (CircularImage) convertView
                    .findViewById(R.id.iv_listview_icon);
            holder.rl_icon = (RelativeLayout) convertView
                    .findViewById(R.id.rl_listview_icon);
            holder.contact_name = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.contact_phone = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.contact_dingNUm = (TextView) convertView
                    .findViewById(R.id.tv_dingNum);
            holder.cb = (CheckBox) convertView
                    .findViewById(R.id.cb_contacts_execute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // 统一设置名称宽度
        ViewGroup.LayoutParams linearParams = holder.contact_name
                .getLayoutParams();
        linearParams.width = DensityUtil.dip2px(context,
                GlobalParameter.contactWidth);
        holder.contact_name.setLayoutParams(linearParams);
        Friend info = friendsList.get(position);

        String head = info.getImage();
        Logger.d(" ", "friend===head" + info.getImage());
        String name = info.getName();
        ImageDisplayUtil.showIcon(context, head, name, holder.icon,
                holder.rl_icon);

        holder.contact_dingNUm.setText(info.getFid());
        Logger.d(" ", "friend===" + friendsList.get(position).getName());
        holder.contact_name.setText(friendsList.get(position).getName());

        String tel = friendsList.get(position).getTel();
        // tel is shown unmasked here. When it is null, empty or the text "null", the login name is
        // shown instead.
        if (tel != null && !tel.equals("") && !tel.equals("null")) {

            holder.contact_phone.setText(friendsList.get(position).getTel());
        } else {
            holder.contact_phone.setText(friendsList.get(position)
                    .getLoginName());
        }
        // Checked state comes from the model each time, which keeps a recycled row from showing
        // the check of the friend it showed before.
        holder.cb.setChecked(info.isCbstatus());
        return convertView;
    }

    /**
     * Leaves the checkbox alone, because getView always sets it from the model.
     */
    private void resetViewHolder(ViewHolder holder) {
        holder.icon.setImageDrawable(null);
        holder.rl_icon.removeAllViews();
        holder.contact_name.setText(null);
        holder.contact_phone.setText(null);
        holder.contact_dingNUm.setText(null);
        holder.contact_name.setText(null);
    }

    public class ViewHolder {
        CircularImage icon;
        RelativeLayout rl_icon;
        TextView contact_name;
        TextView contact_phone;
        TextView contact_dingNUm;
        public CheckBox cb;
    }

}

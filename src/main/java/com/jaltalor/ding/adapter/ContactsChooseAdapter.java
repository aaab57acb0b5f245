/*
 * Backs one list mixing contacts and groups: a Friend with a non-null login name is drawn as a
 * contact row, any other as a group row. Contact rows show avatar, name, fid and phone, and hide
 * the group title. Group rows hide the number block and show the group name beside a fixed group
 * icon, with a divider only under the entry flagged as last group. Both kinds take their checkbox
 * state from the model's cbstatus.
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
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组或者任务时，可以选择联系人的列表Adapter
 * 
 */
public class ContactsChooseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Friend> friendsList;
    private ArrayList<Friend> mOriginalValues;
    private final Object mLock = new Object();

    private Context context;

    public ContactsChooseAdapter(Context context, List<Friend> friendsList) {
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
     * Looks up the Friend before inflating so the branch below can pick the row kind. Recycled
     * rows are first cleared by retSetHolder. Each branch then sets the visibility of the number
     * block, group title and divider, since a recycled row may have been the other kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Friend info = friendsList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ada_execute_listview_item,
                    null);
            holder = new ViewHolder();
            holder.icon = (CircularImage) convertView
                    .findViewById(R.id.iv_listview_icon);
            holder.rl_icon = (RelativeLayout) convertView
                    .findViewById(R.id.rl_listview_icon);
            holder.cbC = (CheckBox) convertView
                    .findViewById(R.id.cb_contacts_execute);
            holder.rl_num = (RelativeLayout) convertView
                    .findViewById(R.id.rl_num);
            holder.contact_name = (TextView) convertView
                    .findViewById(R.id.tv_title_c);
            holder.contact_phone = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            holder.contact_dingNUm = (TextView) convertView
                    .findViewById(R.id.tv_dingNum);
            holder.group_title = (TextView) convertView
                    .findViewById(R.id.tv_title_g);
            holder.v_divider = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            retSetHolder(holder);
        }

        // 有登录名的是联系人，否则是群组
        if (info.getLoginName() != null) {
            // The divider is only for group rows, so contact rows hide it.
            holder.v_divider.setVisibility(View.GONE);
            ViewGroup.LayoutParams linearParams = holder.contact_name
                    .getLayoutParams();
            // Contact name width is a dip value converted to pixels, the same width the other
            // contact lists use.
            linearParams.width = DensityUtil.dip2px(context,
                    GlobalParameter.contactWidth);
            holder.contact_name.setLayoutParams(linearParams);
            holder.rl_num.setVisibility(View.VISIBLE);
            holder.group_title.setVisibility(View.GONE);

            String head = info.getImage();
            String name = info.getName();
            ImageDisplayUtil.showIcon(context, head, name, holder.icon,
                    holder.rl_icon);

            holder.contact_dingNUm.setText(info.getFid());
            Logger.d(" ", "friend==dddddd=" + info.getName());
            holder.contact_name.setText(info.getName());

            String tel = info.getTel();
            // Phone falls back to the login name when tel is null, empty or the text "null"; in
            // this branch the login name is already known to be non-null.
            if (tel == null || tel.equals("") || tel.equals("null")) {
                if (info.getLoginName() != null) {
                    holder.contact_phone.setText(info.getLoginName());
                }
            } else {
                holder.contact_phone.setText(info.getTel());
            }

        } else {
            // isLastGroup marks the group row that shows the divider; every other group row hides
            // it.
            boolean isLast = info.isLastGroup;
            if(isLast){
                holder.v_divider.setVisibility(View.VISIBLE);
            }else{
                holder.v_divider.setVisibility(View.GONE);
            }
            // groupWidth is applied as a raw pixel value, without the dip conversion used for the
            // contact name width.
            ViewGroup.LayoutParams linearParams = holder.group_title
                    .getLayoutParams();
            linearParams.width = GlobalParameter.groupWidth;//防止上一个为人名 然后复用render导致错位
            holder.group_title.setLayoutParams(linearParams);

            holder.rl_num.setVisibility(View.GONE);
            holder.group_title.setVisibility(View.VISIBLE);
            // Group rows always use the fixed group_head icon rather than a per-group image.
            Tools.setIcon(context, holder.icon, "group_head");
            holder.group_title.setText(info.getGroupName());
        }

        // Set for both row kinds, so a recycled row never keeps the previous entry's check.
        holder.cbC.setChecked(info.isCbstatus());
        return convertView;
    }

    /**
     * Clears texts, the icon and the icon container, and hides the divider. The checkbox, widths,
     * and the visibility of the number block and title are left for getView to set.
     */
    private void retSetHolder(ViewHolder holder) {
        holder.rl_icon.removeAllViews();
        holder.icon.setImageDrawable(null);
        holder.contact_name.setText(null);
        holder.contact_phone.setText(null);
        holder.contact_dingNUm.setText(null);
        holder.group_title.setText(null);
        holder.contact_dingNUm.setText(null);
        holder.contact_dingNUm.setText(null);
        holder.v_divider.setVisibility(View.GONE);
    }

    public class ViewHolder {
        CircularImage icon;
        RelativeLayout rl_icon;
        TextView contact_name;
        TextView contact_phone;
        TextView contact_dingNUm;
        TextView group_title;
        RelativeLayout rl_num;
        private View v_divider;
        public CheckBox cbC;
    }

}

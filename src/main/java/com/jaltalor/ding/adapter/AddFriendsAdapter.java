/*
 * Backs the add-friend search list. Each row shows a user's avatar, name, uid and masked phone,
 * plus a button that is disabled when the user's isfriend flag is "1" and otherwise starts a
 * request. Tapping the button opens a remark dialog. Confirming disables that button, keeps it in
 * the view field, opens a loading dialog and posts fid, remark and the current uid through
 * HttpHelper, with this adapter as observer. The reply arrives in update(), which re-enables the
 * kept button and then either sends the user back to login on "exit" or toasts the server message,
 * saving the sent-apply flag on success.
 */
package com.jaltalor.ding.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.LoginActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.constant.GlobalParameter;
import com.jaltalor.ding.db.DingDbUtils;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.User;
import com.jaltalor.ding.utils.DensityUtil;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.jaltalor.ding.widget.RemarkDialog;
import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加好友列表页的Adapter
 *
 */
public class AddFriendsAdapter extends BaseAdapter implements
        com.jaltalor.ding.http.Observer {

    private LayoutInflater inflater;
    private List<User> friendsList;
    private Activity activity;
    /**
     * Add button of the row whose friend request was sent last; the request dialog and update()
     * switch its enabled state.
     */
    private TextView view;
    /**
     * Holds the loading dialog opened on confirm; the ACTION_ADD_FRIEND branch of update() and the
     * timeout listener close it.
     */
    private DialogUtils dialogUtils;
    private URLManager urlManager;

    /**
     * urlManager supplies both the add-friend URL and the current user's uid, which is sent as
     * inviterid.
     */
    public AddFriendsAdapter(Activity activity, List<User> friendsList,
            URLManager urlManager) {
        this.inflater = LayoutInflater.from(activity);
        this.friendsList = friendsList;
        this.activity = activity;
        this.urlManager = urlManager;
        dialogUtils = new DialogUtils(activity);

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
        // Row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Reuses convertView through a ViewHolder kept in its tag, and a recycled row is cleared first
     * by resetViewHolder. Every text, the button's enabled state and its listener are then set
     * again from the user at this position, so nothing from the row's previous user stays visible
     * or clickable.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.ada_add_contacts_listview_item, null);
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
            holder.add_contacts = (TextView) convertView
                    .findViewById(R.id.tv_add_contacts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            resetViewHolder(holder);
        }
        // 统一设置名称宽度
        ViewGroup.LayoutParams linearParams = holder.contact_name
                .getLayoutParams();
        // The name width is set on every call from a fixed dip value converted to pixels, so names
        // line up across rows whatever the recycled row carried.
        linearParams.width = DensityUtil.dip2px(activity,
                GlobalParameter.contactWidth);
        holder.contact_name.setLayoutParams(linearParams);
        User info = friendsList.get(position);
        String head = info.getImage();
        String name = info.getName();
        ImageDisplayUtil.showIcon(activity, head, name, holder.icon,
                holder.rl_icon);

        holder.contact_dingNUm.setText(info.getUid());
        final String fid = info.getUid();
        // Only the string "1" counts as already a friend; "0" or any other value gets an enabled
        // add button.
        if (info.getIsfriend().equals("1")) {
            holder.add_contacts.setText(" 已是好友  ");
            // The listener left from an earlier user of this recycled row is dropped, so it cannot
            // fire even when a late reply enables the button again.
            holder.add_contacts.setEnabled(false);
            holder.add_contacts.setOnClickListener(null);
        } else {//0 ：不是好友
            // Enabling is needed here because a recycled row may still be disabled from a friend
            // row or from a pending request.
            holder.add_contacts.setEnabled(true);
            holder.add_contacts.setText("添加为好友");
            holder.add_contacts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                // fid is captured for this row, and v is the tapped button, which the dialog
                // disables and keeps until the reply.
                showEnterDialog(fid, urlManager.getUid(), (TextView) v);
                  
                }
            });
        }
        Logger.d(" ", "friend===" + friendsList.get(position).getName());
        holder.contact_name.setText(friendsList.get(position).getName());

        String tel = friendsList.get(position).getTel();
        // The phone column uses tel unless it is null, empty or the literal text "null", and
        // otherwise falls back to the login name; both go through phoneHide before display.
        if (tel != null && !tel.equals("") && !tel.equals("null")) {
            holder.contact_phone.setText(StringSplitUtils.phoneHide(friendsList
                    .get(position).getTel()));
        } else {
            holder.contact_phone.setText(StringSplitUtils.phoneHide(friendsList
                    .get(position).getLoginName()));
        }

        return convertView;
    }

    /**
     * Clears the avatar image, any child views in the icon container and all texts of a recycled
     * row. Enabled state and listener are left to getView, which sets them on every call.
     */
    private void resetViewHolder(ViewHolder holder) {
        holder.icon.setImageDrawable(null);
        holder.rl_icon.removeAllViews();
        holder.contact_name.setText(null);
        holder.contact_phone.setText(null);
        holder.contact_dingNUm.setText(null);
        holder.add_contacts.setText(null);
    }

    public class ViewHolder {
        CircularImage icon;
        RelativeLayout rl_icon;
        TextView contact_name;
        TextView contact_phone;
        TextView contact_dingNUm;
        TextView add_contacts;
    }

    /**
     * Re-enables the kept button first, so it is usable again even when result is null. A result
     * equal to "exit" carries the logged-in-elsewhere case: Tools.deleteCache gets both database
     * helpers, activities are closed, a reminder shown, and LoginActivity started before this
     * activity finishes.
     */
    @Override
    public void update(int actionId, Object result, String jsonString) {
        setButtonEnable(view, true);
        if (result != null) {
            if (result.equals("exit")) {
                Tools.deleteCache(new DingDbUtils(activity), DbUtils.create(activity),
                        activity);
                Tools.closeActivity(activity);
                dialogUtils.showRemind(activity, "您的账号已在其他地方登陆，请重新登录",
                        Toast.LENGTH_SHORT);
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                switch (actionId) {
                case ACTION_ADD_FRIEND:
                    // Any other result for this action is cast to BasicResult. Status "success"
                    // shows the message and stores FLAG_SEND_APPLY as true; any other status only
                    // shows the message.
                    BasicResult bResult = (BasicResult) result;
                    dialogUtils.closeLoadingDialog();
                    if (bResult.getStatus().equals("success")) {
                        dialogUtils.showToast(activity, bResult.getMessage(),
                                Toast.LENGTH_SHORT);
                        SharePrefUtil.saveBoolean(activity,
                                Constant.FLAG_SEND_APPLY, true);
                    } else {
                        dialogUtils.showToast(activity, bResult.getMessage(),
                                Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Posts the change through runOnUiThread, so update() and the timeout listener can call it
     * from whatever thread they run on.
     */
    public void setButtonEnable(final View btn, final boolean flag) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn.setEnabled(flag);
            }
        });
    }

    /**
     * Shows the remark dialog for inviting fid on behalf of uid. Cancel only dismisses it, so the
     * button stays enabled and nothing is sent.
     */
    private void showEnterDialog(final String fid, final String uid,
            final TextView view) {
        final RemarkDialog dialog = new RemarkDialog(activity,
                R.style.RemarkDialog);
        dialog.show();
        
        dialog.setTitle("验证信息");

        dialog.setOnNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
            }
        });
        dialog.setOnPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the POST body from the remark typed in the dialog, the target fid and the
                // inviter uid.
                String remark = dialog.getRemark();
                dialogUtils.openLoadingDialog();
                String url = urlManager.addFriendURL();
                Map<String, String> params = new HashMap<String, String>();
                params.put("fid", fid);
                params.put("remark", remark);
                params.put("inviterid", uid);
                Logger.d("", "fid========" + fid);
                
                // The button is disabled and stored in the field before the request starts, so the
                // later update() re-enables this exact button. Only the button of the most
                // recently sent request is stored.
                setButtonEnable(view,false);
                AddFriendsAdapter.this.view = view;
                dialog.dismiss();
                // HttpHelper posts to the add-friend URL, parses the reply as BasicResult and
                // reports it to update() under ACTION_ADD_FRIEND. On timeout the listener closes
                // the loading dialog, shows the failure reminder and re-enables the button
                // directly.
                new HttpHelper<BasicResult>(url, BasicResult.class, ACTION_ADD_FRIEND,
                        AddFriendsAdapter.this, new OutTimeListener() {
                            @Override
                            public void outTimeHandle(String type) {
                                dialogUtils.closeLoadingDialog();
                                dialogUtils.showToast(activity,
                                        Constant.HttpFailReminder,
                                        Toast.LENGTH_SHORT);
                                setButtonEnable(view,true);
                            }
                        }).execute(HttpHelper.HTTP_POST, params);
            }
        });
    }
}

/*
 * Backs the feedback history list. Each row shows one feedback entry with its date and, only when
 * a reply text exists, a reply block with the reply's date. The sender avatar comes from the
 * logged-in user's LoginResult, passed in once and shared by every row, so all rows take the same
 * avatar branch. Rows are recycled through ViewHolder tags without a separate reset. This works
 * because getView sets every text it uses and the reply block's visibility on each call.
 */
package com.jaltalor.ding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.model.FeedBack;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.TimeUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;

import java.util.List;

/**
 * 意见反馈请求成功后，返回反馈列表的Adapter
 * 
 */
public class FeedBackAdapter extends BaseAdapter {

    private List<FeedBack> feedbackList;
    private LoginResult loginResult;

    private Context context;

    /**
     * loginResult must be non-null, since getView reads its image for every row.
     */
    public FeedBackAdapter(Context context, List<FeedBack> feedbackList,
            LoginResult loginResult) {
        this.feedbackList = feedbackList;
        this.context = context;
        this.loginResult = loginResult;

    }

    @Override
    public int getCount() {
        return feedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ada_feedback_item, null);
            holder = new ViewHolder();
            holder.sicon = (CircularImage) convertView
                    .findViewById(R.id.iv_sicon);
            holder.rl_my_sicon = (RelativeLayout) convertView
                    .findViewById(R.id.rl_my_sicon);

            holder.bicon = (CircularImage) convertView
                    .findViewById(R.id.iv_bicon);
            holder.scontent = (TextView) convertView
                    .findViewById(R.id.tv_scontent);
            holder.bcontent = (TextView) convertView
                    .findViewById(R.id.tv_bcontent);
            holder.stime = (TextView) convertView.findViewById(R.id.tv_stime);
            holder.btime = (TextView) convertView.findViewById(R.id.tv_btime);
            holder.titletime = (TextView) convertView
                    .findViewById(R.id.tv_title_time);
            holder.rl_backitem = (RelativeLayout) convertView
                    .findViewById(R.id.rl_backitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FeedBack info = feedbackList.get(position);
        String head = loginResult.getImage();

        // A non-empty image is set on the round avatar. Otherwise the text from getLastW on the
        // nickname is drawn into the avatar container by setFeedIcon, after removing what a
        // recycled row left there.
        if (head != null && !head.equals("")) {

            Tools.setIcon(context, holder.sicon, head);
        } else {

            head = StringSplitUtils.getLastW(loginResult.getNickName());
            holder.rl_my_sicon.removeAllViews();
            Tools.setFeedIcon(context, holder.rl_my_sicon, head);

        }

        // The header date and the sent date are both formatted by getYMD from createtime.
        holder.titletime.setText(TimeUtils.getYMD(info.getCreatetime()));
        holder.scontent.setText(info.getContent());
        holder.stime.setText(TimeUtils.getYMD(info.getCreatetime()));

        // The reply block is shown only when back is non-null and non-empty, and its visibility is
        // set in both branches so a recycled row never keeps the previous row's reply. The reply
        // date comes from updatetime.
        if (info.getBack() != null && !info.getBack().equals("")) {

            holder.rl_backitem.setVisibility(View.VISIBLE);
            holder.bcontent.setText(info.getBack());
            holder.btime.setText(TimeUtils.getYMD(info.getUpdatetime()));
        } else {
            holder.rl_backitem.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        CircularImage sicon;
        CircularImage bicon;
        TextView scontent;
        TextView bcontent;
        TextView stime;
        TextView btime;
        TextView titletime;
        RelativeLayout rl_backitem;
        RelativeLayout rl_my_sicon;

    }

}

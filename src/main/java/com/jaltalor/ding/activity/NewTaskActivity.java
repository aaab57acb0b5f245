/*
 * Runs the screen for composing a new task and sending it to the server. The screen collects the
 * content (with a running character count shown against 70), the receivers, a start time, a
 * reminder interval and a ring. onCreate injects the views and registers the screen with
 * ActivityManageUtils; initView wires the click handlers; initData reads the "dingNum", "dingIcon"
 * and "from" extras. The confirm button leads to sendTask, which posts the fields through
 * HttpHelper; the reply comes back through update(). The static recyclTime, choosePosition,
 * currSelectItem and currNumberItem, and the maps in AddExecuteActivity, are shared with other
 * code, so goBack resets them whenever the screen is left.
 */
package com.jaltalor.ding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.application.DingApplication;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.MusicMode;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.ChooseMusicDialog;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.EmojiFilter;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.jaltalor.ding.widget.DateTimePickDialogUtil;
import com.jaltalor.ding.widget.NumberPickDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @TODO:新建任务
 *
 *
 */
@ContentView(R.layout.activity_add_task)
@SuppressLint("SimpleDateFormat")
public class NewTaskActivity extends BaseActivity implements OnClickListener,
        Observer {

    public String TAG = "AddTaskActivity";

    @ViewInject(R.id.iv_cancel)
    ImageView iv_cancel;
    @ViewInject(R.id.iv_confrim)
    ImageView iv_confrim;

    @ViewInject(R.id.ll_task_add_contacts)
    LinearLayout ll_task_add_contacts;

    @ViewInject(R.id.ll_add_begintime)
    LinearLayout ll_add_begintime;
    @ViewInject(R.id.tv_add_begintime)
    TextView tv_add_begintime;

    @ViewInject(R.id.ll_add_recycltime)
    LinearLayout ll_add_recycltime;
    @ViewInject(R.id.tv_add_recycltime)
    TextView tv_add_recycltime;

    @ViewInject(R.id.ll_add_music)
    LinearLayout ll_add_music;
    @ViewInject(R.id.tv_music)
    TextView tv_music;

    @ViewInject(R.id.ll_choose_icon)
    LinearLayout ll_choose_icon;

    @ViewInject(R.id.iv_add_begintime)
    ImageView iv_add_begintime;
    @ViewInject(R.id.iv_add_recycltime)
    ImageView iv_add_recycltime;

    @ViewInject(R.id.et_task_contents)
    EditText et_task_contents;
    @ViewInject(R.id.tv_num)
    TextView tv_num;

    /**
     * Display format of the start-time label, e.g. "2014年08月23日 17:44"; formatString turns this
     * shape into the server's "yyyy-MM-dd HH:mm:ss".
     */
    SimpleDateFormat fTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Only a default; addBeginTime overwrites it from the label before the picker is opened.
     */
    private String initDateTime = "2014年8月23日 17:44"; // 初始化时间
    /**
     * Static, so it outlives this instance and can be set from outside through setRecyclTime;
     * initData zeroes it so a new screen does not send the previous screen's interval.
     */
    private static long recyclTime = 0; // 间隔时间
    /**
     * Request code for AddExecuteActivity; onActivityResult only accepts results carrying this
     * code.
     */
    private int ADD_CONTACT_CODE = 1;
    /**
     * Running length of the task text, kept up to date by the TextWatcher and shown as "n/70".
     */
    private int allCount = 0;
    /**
     * Receiver ids sent as "receiver"; when null or empty, sendTask falls back to
     * urlManager.getUid().
     */
    private String dingNum = "";
    /**
     * Semicolon-separated receiver icons that selectedContactsIcon draws.
     */
    private String dingIcon = "";
    /**
     * Caller tag ("main", "contact" or "GroupDetail") that decides what addExecute and goBack do.
     */
    private String from = "";
    /**
     * Ring file name sent as "ring"; the ring dialog sets it, and "default" is used unless another
     * ring is picked.
     */
    private String ring = "default"; // 提醒铃声
    /**
     * Set only by a successful reply in update, so that goBack returns to MainActivity rather than
     * simply finishing.
     */
    private boolean send_success = false; // 新建任务成功
    /**
     * Index of the ring marked in the ring dialog; goBack resets it to 0 ("默认").
     */
    public static int choosePosition = 0; // 选择的提示音
    /**
     * Public static state that goBack resets to 1 and currNumberItem to 0, so the next screen
     * starts from these values.
     */
    public static int currSelectItem = 1;
    public static int currNumberItem = 0;

    private int hour;
    private int min;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, and ViewUtils.inject sets it from @ContentView,
        // so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Removing any earlier entry for this instance before adding it keeps it in
        // ActivityManageUtils' list only once.
        if (ActivityManageUtils.getInstance(getApplicationContext())
                .existActivity(this)) {
            ActivityManageUtils.getInstance(getApplicationContext())
                    .removeActivity(this);
        }
        ActivityManageUtils.getInstance(getApplicationContext()).addActivity(
                this);

        // initView runs before initData because initData may draw icons into the already-injected
        // ll_choose_icon.
        initView();
        initData();
        et_task_contents.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // beforeTextChanged has already taken off the replaced characters, so adding the
                // inserted count gives the new length. For example, pasting 5 characters over 3
                // gives -3 then +5, a net +2.
                allCount += count;
                tv_num.setText(allCount + "/70");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Subtracts the characters about to be replaced or deleted. The total stays equal
                // to the text length only if the field starts empty.
                allCount -= count;
                tv_num.setText(allCount + "/70");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void initData() {

        // Reset on every creation, because the static value would otherwise carry over from an
        // earlier screen.
        recyclTime = 0;

        Intent intent = getIntent();
        dingNum = intent.getStringExtra("dingNum");
        dingIcon = intent.getStringExtra("dingIcon");
        from = intent.getStringExtra("from");

        // Receivers passed in by the caller are drawn right away. Otherwise only the empty icon
        // row stays until AddExecuteActivity returns some.
        if (dingNum != null && dingIcon != null) {
            selectedContactsIcon();
        }
        Date curDate = new Date(System.currentTimeMillis());

        // The start time defaults to the current time, in the same format the picker label uses.
        String nowDateTime = fTime.format(curDate);
        tv_add_begintime.setText(nowDateTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches that no child view consumed close the soft keyboard of the focused window. The
        // hide call's result is returned as the handled flag.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Logger.d(TAG, "InputMethodManager");
        return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                0);
    }

    @Override
    protected void initView() {

        // dialogUtils belongs to BaseActivity and is created only when missing; sendTask replaces
        // it before each request.
        if (dialogUtils == null)
            dialogUtils = new DialogUtils(this);

        iv_cancel.setOnClickListener(this);
        iv_confrim.setOnClickListener(this);
        ll_task_add_contacts.setOnClickListener(this);
        ll_add_music.setOnClickListener(this);
        ll_add_begintime.setOnClickListener(this);
        ll_add_recycltime.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics: this start is paired with onPageEnd/onPause in onPause so that page
        // time is counted.
        MobclickAgent.onPageStart("NewTaskActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewTaskActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:// 取消
                goBack();
                break;

            case R.id.iv_confrim:// 确认

                // The text is trimmed and stripped of emoji before sending; sendTask trims again
                // and rejects it if empty.
                String contents = et_task_contents.getText().toString().trim();
                String filterContents = EmojiFilter.filterEmoji(contents);
                sendTask(filterContents);

                // The receiver maps are cleared as soon as the request is started, before any
                // reply arrives, whatever the outcome.
                AddExecuteActivity.friendMap.clear();
                AddExecuteActivity.groupMap.clear();
                break;

            case R.id.ll_task_add_contacts:
                addExecute();

                break;

            case R.id.ll_add_begintime:
                addBeginTime();

                break;

            case R.id.ll_add_recycltime:
                addRecyclTime();
                break;
            case R.id.ll_add_music:
                addMusic();
                break;

            default:
                break;

        }
    }

    /**
     * @TODO:间隔提醒时间
     *
     *
     */
    private void addRecyclTime() {

        // Unit labels (minute, hour, day, week); select[k] is paired with numberS[k], so both
        // arrays must keep the same order.
        String[] select = {"分钟", "小时", "天", "周"};

        // Each column holds values starting at 1: days 1–31, minutes 1–60, hours 1–24, weeks 1–10;
        // element i holds i+1.
        String[] day = new String[31];

        for (int i = 0; i < 31; i++) {
            day[i] = String.valueOf((i + 1));
        }

        String[] min = new String[60];

        for (int i = 0; i < 60; i++) {
            min[i] = String.valueOf((i + 1));
        }

        String[] hour = new String[24];

        for (int i = 0; i < 24; i++) {
            hour[i] = String.valueOf((i + 1));
        }

        String[] week = new String[10];

        for (int i = 0; i < 10; i++) {
            week[i] = String.valueOf((i + 1));
        }

        String[][] numberS = {min, hour, day, week};

        NumberPickDialogUtil numberPickDialogUtil = new NumberPickDialogUtil(
                " ",
                NewTaskActivity.this, numberS, select);
        // The picker writes its choice into tv_add_recycltime.
        numberPickDialogUtil.numberPicKDialog(tv_add_recycltime);

    }

    /**
     * Public static setter for the interval that sendTask sends as "notifyCron".
     */
    public static void setRecyclTime(long temp) {

        recyclTime = temp;
    }

    /**
     * @TODO:开始时间
     *
     *
     */
    private void addBeginTime() {

        // The picker is seeded with the label's current text, or with the current time when the
        // label is empty, so it opens on the last value shown.
        initDateTime = tv_add_begintime.getText().toString().trim();
        if (initDateTime == null || "".equals(initDateTime)) {

            Date curDate = new Date(System.currentTimeMillis());

            String nowDateTime = fTime.format(curDate);
            initDateTime = nowDateTime;
        }
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                NewTaskActivity.this, initDateTime);
        // The chosen time is written back into tv_add_begintime, which sendTask later reads.
        dateTimePicKDialog.dateTimePicKDialog(tv_add_begintime);
    }

    /**
     * 选择铃声
     */
    private void addMusic() {

        final ChooseMusicDialog dialog = new ChooseMusicDialog(this,
                R.style.MusicDialogBg);
        dialog.show();
        dialog.setTitle("选择铃声");
        List<MusicMode> list = new ArrayList<MusicMode>();
        MusicMode info1 = new MusicMode();
        info1.setTitle("默认");
        info1.setIschoose(true);
        list.add(info1);
        MusicMode info2 = new MusicMode();
        info2.setTitle("索爱");
        info2.setIschoose(false);
        list.add(info2);
        MusicMode info3 = new MusicMode();
        info3.setTitle("月光");
        info3.setIschoose(false);
        list.add(info3);
        MusicMode info4 = new MusicMode();
        info4.setTitle("宝盒");
        info4.setIschoose(false);
        list.add(info4);

        // This loop overrides the flags set above, so choosePosition alone decides the marked
        // entry; for example, choosePosition 2 marks "月光".
        for (int i = 0; i < list.size(); i++) {
            if (choosePosition == i) {
                list.get(i).setIschoose(true);
            } else {
                list.get(i).setIschoose(false);
            }
        }

        dialog.setCanceledOnTouchOutside(false);

        dialog.setContents(list);
        dialog.chooseMusic();
        dialog.setOnNegativeListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
            }
        });

        dialog.setOnPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String music = dialog.getText();
                Logger.d(TAG, "music===========" + music);
                // Maps the picked title to the file name the server receives: "默认" gives "default"
                // and the others give ding1.wav to ding3.wav in list order. An unmatched title
                // falls back to "default" and leaves the label unchanged.
                if (music.equals("默认")) {
                    ring = "default";
                    tv_music.setText("默认");
                } else if (music.equals("索爱")) {
                    ring = "ding1.wav";
                    tv_music.setText("索爱");
                } else if (music.equals("月光")) {
                    ring = "ding2.wav";
                    tv_music.setText("月光");
                } else if (music.equals("宝盒")) {
                    ring = "ding3.wav";
                    tv_music.setText("宝盒");
                } else {
                    ring = "default";
                }

                // The dialog's sound is stopped before the dialog is dismissed.
                dialog.stopSound();
                dialog.dismiss();
            }
        });

    }

    /**
     * @TODO:发送任务
     *
     *
     */
    private void sendTask(String contents) {

        // 开始时间
        String begintime = tv_add_begintime.getText().toString().trim();
        // 当前时间
        String nowTime = formatNowTime();

        // An empty label falls back to nowTime, which is already in the server's format; any other
        // label goes through formatString, so the server always gets "yyyy-MM-dd HH:mm:ss".
        Logger.d("  ", "betinTime====" + begintime);
        if (begintime == null || begintime.equals("")) {
            begintime = nowTime;
        } else {
            begintime = formatString(begintime);
        }
        Logger.d("  ", "betinTime====" + begintime);
        Logger.d("  ", "recyclTime====" + recyclTime);
        Logger.d("  ", "contents====" + contents);
        Logger.d("  ", "nowTime====" + nowTime);
        contents = contents.trim();
        // Empty content only shows a toast: no request is made and the button stays enabled.
        if (contents.equals("")) {
            dialogUtils.showToast(NewTaskActivity.this, "请输入任务内容",
                    Toast.LENGTH_LONG);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", contents); // 任务内容
            if (dingNum == null || dingNum.equals("")) {
                dingNum = urlManager.getUid();
            }

            Logger.d(TAG, "receiverAccounts===" + dingNum);
            Logger.d(TAG, "interval===" + recyclTime);
            params.put("receiver", dingNum); // 执行人
            // The interval is sent as its decimal string, e.g. "0" when none was picked.
            params.put("notifyCron", recyclTime + ""); // 间隔提醒时间
            // "level" and "classify" are always sent as empty strings.
            params.put("level", "");
            params.put("begintime", begintime); // 开始时间
            params.put("classify", "");
            params.put("ring", ring); // 提醒铃声
            params.put("nowtime", nowTime); // 系统当前时间

            String url = urlManager.addTaskURL();
            // Disabled before the request so repeated taps cannot submit the task twice. It is
            // re-enabled on the timeout path and when the server refuses the task.
            setSubmit(iv_confrim, false);// 发送按钮设置不可用

            // A fresh DialogUtils is stored in the field, so the timeout handler and update()
            // close the same loading dialog that this instance opens.
            dialogUtils = new DialogUtils(this);
            dialogUtils.openLoadingDialog();

            // The reply is delivered to update() with ACTION_ADD_TASK; a timeout instead calls
            // outTimeHandle, which re-enables the button, shows the failure text and closes the
            // loading dialog.
            new HttpHelper<BasicResult>(
                    url, BasicResult.class, Observer.ACTION_ADD_TASK, this, new OutTimeListener() {

                @Override
                public void outTimeHandle(String type) {
                    setSubmit(iv_confrim, true);// 发送按钮设置可用
                    dialogUtils.showToast(NewTaskActivity.this,
                            Constant.HttpFailReminder,
                            Toast.LENGTH_LONG);
                    dialogUtils.closeLoadingDialog();
                }
            }).execute(HttpHelper.HTTP_POST, params);
        }
    }

    /**
     * @TODO:格式化当前系统时间
     *
     *
     */
    @SuppressLint("SimpleDateFormat")
    private String formatNowTime() {

        // Unlike the display format, this one includes seconds and uses dashes, matching what
        // formatString produces.
        SimpleDateFormat fTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String nowTime = fTime.format(curDate);
        return nowTime; // 当前时间
    }

    /**
     * @TODO:格式化时间字符
     *
     *
     */
    private String formatString(String begintime) {

        // Expects the display format of fTime. "年" and "月" become "-", "日" is dropped and
        // everything else is copied, so "2014年08月23日 17:44" becomes "2014-08-23 17:44:00".
        String newBeginTime = "";
        for (int i = 0; i < begintime.length(); i++) {
            String subStr = begintime.substring(i, (i + 1));
            if (subStr.equals("年") || subStr.equals("月")) {
                newBeginTime += "-";

            } else if (subStr.equals("日")) {
                // “日”直接丢弃
            } else {
                newBeginTime += subStr;
            }
        }
        // The label carries no seconds, so ":00" is appended to match formatNowTime's shape.
        newBeginTime += ":00";

        Logger.d("  ", "newBeginTime======" + newBeginTime);
        return newBeginTime; // 开始时间
    }

    /**
     * @TODO:添加执行人
     *
     *
     */
    private void addExecute() {

        // A screen opened from a contact or group page goes back to that page to change receivers.
        // A screen opened from "main" opens AddExecuteActivity for a result. Any other value does
        // nothing.
        if (from.equals("GroupDetail") || from.equals("contact")) {
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        } else if (from.equals("main")) {
            Intent intent = new Intent(this, AddExecuteActivity.class);
            intent.putExtra("from", "addtask");
            startActivityForResult(intent, ADD_CONTACT_CODE);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the receiver picker is handled; data is then expected to
        // carry the "dingNum" and "dingIcon" extras.
        if (requestCode == ADD_CONTACT_CODE && resultCode == RESULT_OK) {

            dingNum = data.getExtras().getString("dingNum");
            dingIcon = data.getExtras().getString("dingIcon");
            Logger.d(TAG, "dingNum % dingIcon===" + dingNum + "   "
                    + dingIcon);
            // With no icons, the row is reset to just the 70×70 add-contact button.
            if (dingIcon == null || dingIcon.equals("")) {

                ll_choose_icon.removeAllViews();
                ImageView iconView = new ImageView(this);
                iconView.setPadding(2, 2, 2, 2);
                iconView.setImageDrawable(getResources().getDrawable(
                        R.drawable.add_contact));
                iconView.setLayoutParams(new Gallery.LayoutParams(70, 70));
                ll_choose_icon.addView(iconView);
            } else {
                selectedContactsIcon();
            }

        }

    }

    /**
     * @TODO:选择执行人的头像
     *
     *
     */
    public void selectedContactsIcon() {

        ll_choose_icon.removeAllViews();
        // String.split drops trailing empty pieces, so "a;b;" gives two icons, while an empty
        // dingIcon gives one empty entry that is drawn as a custom icon.
        String[] icon = dingIcon.split(";");
        ll_choose_icon.setGravity(Gravity.CENTER_VERTICAL);

        for (int i = 0; i < icon.length; i++) {
            String head = icon[i];
            // Indexes 0 to 5 are drawn, so at most six icons appear; at index 6 a "..." label is
            // added and the loop stops. For example, 8 icons give six icons, then "...", then the
            // add button.
            if (i <= 5) {
                Logger.d(TAG, "head===sendTask=" + head.length());
                CircularImage iconView = new CircularImage(this);

                // Empty or one-character entries get a custom icon in a 70×70 RelativeLayout.
                // Entries containing "head" go through Tools.setIcon, and the rest are turned into
                // a URL and loaded by ImageDisplayUtil.
                if (head == null || head.equals("") || head.length() == 1) {
                    RelativeLayout rl_content = new RelativeLayout(this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            70, 70);
                    rl_content.setLayoutParams(layoutParams);
                    Tools.setCustomIcon(this, rl_content, head);

                    ll_choose_icon.addView(rl_content);

                } else if (head.contains("head")) {
                    Tools.setIcon(this, iconView, head);
                    iconView.setLayoutParams(new Gallery.LayoutParams(70, 70));

                    ll_choose_icon.addView(iconView);
                } else {
                    Logger.d(TAG, "head===sendTask url=");
                    String url = ImageDisplayUtil.setImageUrl(head);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70, 70);
                    iconView.setLayoutParams(params);
                    ImageDisplayUtil.display(this, iconView, url);
                    Logger.d(TAG, "head===sendTask url=" + url);
                    ll_choose_icon.addView(iconView);
                }
            } else {

                TextView iconOmit = new TextView(this);
                iconOmit.setPadding(10, 0, 10, 0);

                iconOmit.setGravity(Gravity.CENTER_VERTICAL);
                iconOmit.setText("...");
                iconOmit.setTextSize(25);
                iconOmit.setTextColor(Color.WHITE);
                ll_choose_icon.addView(iconOmit);
                break;
            }
        }

        // The add-contact button is always appended last, after the icons.
        ImageView iconView = new ImageView(this);
        iconView.setPadding(2, 2, 2, 2);
        iconView.setImageDrawable(getResources().getDrawable(
                R.drawable.add_contact));
        iconView.setLayoutParams(new Gallery.LayoutParams(70, 70));
        ll_choose_icon.addView(iconView);

    }

    /**
     * @TODO:返回上一级
     *
     *
     */
    private void goBack() {

        Logger.d(TAG, "from===========" + from);
        // The ring selection goes back to "默认" so the next new task starts from the default.
        choosePosition = 0;
        // After a successful send from a contact or group page, both branches close screens
        // through Tools.closeActivity and open MainActivity. In every other case, the screen only
        // unregisters itself and finishes.
        if (from != null && from.equals("contact") && send_success) {
            // The flag is cleared before leaving, so a later goBack on this instance takes the
            // plain finish path.
            send_success = false;
            Tools.closeActivity(NewTaskActivity.this);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (from != null && from.equals("GroupDetail") && send_success) {
            send_success = false;
            Tools.closeActivity(NewTaskActivity.this);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            ActivityManageUtils.getInstance(getApplicationContext())
                    .removeActivity(this);
            finish();
        }

        // Shared receiver selections and picker state are cleared on every exit path, so the next
        // task screen starts empty.
        DingApplication.mapGroupDetail.clear();
        AddExecuteActivity.friendMap.clear();
        AddExecuteActivity.groupMap.clear();
        currSelectItem = 1;
        currNumberItem = 0;
        // Runs after finish() so that the exit uses the slide-down animation.
        overridePendingTransition(0, R.anim.bottom_down_out);

    }

    @Override
    public void update(int actionId, Object result, String json) {

        if (null != result) {
            // An "exit" result sends the app down the exit path through Tools.exitApp and skips
            // the reply handling below.
            if (result.equals("exit")) {
                Logger.d(TAG, "无法解压无法解压=exit==" + json);
                Tools.exitApp(dao, db, this, dialogUtils);
            } else {
                dialogUtils.closeLoadingDialog();
                // Replies for other actions, and empty-string results, are ignored once the
                // loading dialog has closed.
                if (null == result || actionId != Observer.ACTION_ADD_TASK
                        || result.equals("")) {// 发布任务

                    return;
                } else {
                    BasicResult bResult = (BasicResult) result;

                    // On success, the server's message is shown, TaskWorkingFragment.SEND_TASK is
                    // raised and send_success is set, so goBack returns to MainActivity. On
                    // failure, only the message is shown and the button is re-enabled for a retry.
                    if (bResult.getStatus().equals("success")) {
                        dialogUtils.showToast(NewTaskActivity.this,bResult.getMessage(), Toast.LENGTH_LONG);
                        TaskWorkingFragment.SEND_TASK = true;
                        send_success = true;
                        goBack();

                    } else {
                        dialogUtils.showToast(NewTaskActivity.this,bResult.getMessage(), Toast.LENGTH_LONG);
                        setSubmit(iv_confrim, true);// 发送按钮设置可用
                    }
                }
            }

        }
    }

    /**
     * @TODO: 设置发送按钮是否可用
     *
     *
     */
    private void setSubmit(final View btnSubmit, final boolean flag) {
        // runOnUiThread lets any thread toggle the button; on the UI thread it runs at once.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                btnSubmit.setEnabled(flag);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through goBack so that the same shared-state cleanup happens as with
        // the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return super.onKeyDown(keyCode, event);
    }
}

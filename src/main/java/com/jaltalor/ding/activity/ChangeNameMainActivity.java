/*
 * Lets the user edit their nickname and avatar and send both to the server. initData shows the
 * current avatar and name. Tapping the avatar opens a popup that leads to the camera, the gallery,
 * or the built-in avatar picker, and each choice comes back through onActivityResult, which leaves
 * the new avatar Base64-encoded in imageBase64. confrim posts the name first, and update()
 * receives every server reply: after a successful name change it calls changeIcon when an avatar
 * was picked, then stores the result in the local database and hands head and name back to the
 * caller. The static head and localTempImageFileName fields carry state between these steps.
 */
package com.jaltalor.ding.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.callback.OutTimeListener;
import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.http.HttpHelper;
import com.jaltalor.ding.http.Observer;
import com.jaltalor.ding.model.BasicResult;
import com.jaltalor.ding.model.LoginResult;
import com.jaltalor.ding.utils.AccountCheckUtils;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.jaltalor.ding.utils.DialogUtils;
import com.jaltalor.ding.utils.ImageDisplayUtil;
import com.jaltalor.ding.utils.ImageFormatChanger;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.utils.SharePrefUtil;
import com.jaltalor.ding.utils.StringSplitUtils;
import com.jaltalor.ding.utils.Tools;
import com.jaltalor.ding.widget.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_change_name_main)
public class ChangeNameMainActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Log tag for every Logger call in this class.
     */
    private String TAG = "ChangeNameMainActivity";

    @ViewInject(R.id.iv_top_left)
    ImageView iv_top_left;
    @ViewInject(R.id.tv_top_right)
    TextView tv_top_right;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.rl_my_icon)
    RelativeLayout rl_my_icon;
    @ViewInject(R.id.iv_my_icon)
    CircularImage iv_my_icon;
    @ViewInject(R.id.ll_confrim)
    LinearLayout ll_confrim;
    @ViewInject(R.id.logo_gm)
    ImageView logo_gm;

    /**
     * Stays null until a new avatar is chosen, so update() can tell whether an icon upload is
     * needed after the name change. An empty string marks the default letter avatar.
     */
    private String imageBase64 = null;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private TextView pop_cancle, pop_camera, pop_photo, pop_local;
    /**
     * Request codes for startActivityForResult; onActivityResult matches each one to its own
     * branch.
     */
    private static final int FLAG_CHOOSE_LOCAL = 4;// 选择本地头像
    private static final int FLAG_CHOOSE_IMG = 5;// 从相册获取
    private static final int FLAG_CHOOSE_PHONE = 6;// 从相机获取
    private static final int FLAG_MODIFY_FINISH = 7;// 完成修改头像
    /**
     * Sent as the "suffix" parameter of every icon upload; nothing here changes it.
     */
    private static String suffix = "png";
    /**
     * Holds the current avatar name: built-in names start with "head", and an empty value means
     * the letter avatar. It is passed to HeadImageActivity and returned to the caller.
     */
    private static String head = "";
    /**
     * Built in goCamera and read again when the camera returns, since the camera result carries no
     * path of its own.
     */
    private static String localTempImageFileName = "";// 本地保存拍摄的图片的名称

    /**
     * Used both as the folder name under external storage and as the prefix of camera file names.
     */
    public static final String IMAGE_PATH = "ding";// 图片地址
    // 获取SD卡目录
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    // 系统图片地址
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    // 截图图片储存地址
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before the content view is set, and that happens in
        // the inject call further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The camera's file name is lost with the statics when the process is killed while the
        // camera is in front, so it comes back from the saved state.
        if (savedInstanceState != null) {
            localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
        }
        // Fills the @ViewInject fields, so it must run before initView and initData touch any of
        // them.
        ViewUtils.inject(ChangeNameMainActivity.this);
        // Registers with the activity manager; goBack removes the same entry before finishing.
        ActivityManageUtils.getInstance(getApplicationContext())
                .addActivity(ChangeNameMainActivity.this);
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("localTempImageFileName", localTempImageFileName);
    }

    @Override
    protected void initData() {
        // Names starting with "head" are built-in avatars drawn locally; other values are server
        // paths turned into a URL. With no image, a letter avatar is built from the name, and head
        // stays empty, as the caller reads an empty head as the letter avatar.
        if (image != null && !image.equals("")) {
            if (image.startsWith("head")){
                Tools.setIcon(this,iv_my_icon,image);

            }else{
                String url= ImageDisplayUtil.setImageUrl(image);
                ImageDisplayUtil.display(this,iv_my_icon,url);
            }

        } else {
            Tools.setMyIcon(this, rl_my_icon, StringSplitUtils.getLastW(name));
        }
        // Keeps the starting avatar so it can be passed to the picker and restored when the picker
        // returns no head.
        head=image;
        et_name.setText(name);
        // Puts the cursor after the last character of the prefilled name.
        et_name.setSelection(et_name.getText().length());
    }

    @Override
    protected void initView() {
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setOnClickListener(this);
        iv_my_icon.setOnClickListener(this);
        rl_my_icon.setOnClickListener(this);
        ll_confrim.setOnClickListener(this);
        // The popup content is inflated once here and reused by every showPop call.
        mPopView = LayoutInflater.from(this).inflate(R.layout.pop_change_icon, null);
        pop_cancle = (TextView) mPopView.findViewById(R.id.tv_pop_cancle);
        pop_camera = (TextView) mPopView.findViewById(R.id.tv_pop_camera);
        pop_photo = (TextView) mPopView.findViewById(R.id.tv_pop_photo);
        pop_local = (TextView) mPopView.findViewById(R.id.tv_pop_local);

        pop_cancle.setOnClickListener(this);
        pop_camera.setOnClickListener(this);
        pop_photo.setOnClickListener(this);
        pop_local.setOnClickListener(this);

        // The last argument makes the popup focusable, so it takes input while it is shown.
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the screen and the popup. Each popup option dismisses the popup
        // before starting its action.
        switch (v.getId()) {
            case R.id.rl_my_icon:
            case R.id.iv_my_icon:
                showPop(v);
                break;
            case R.id.ll_confrim:
                confrim();
                break;
            case R.id.iv_top_left:
                goBack();
                break;
            case R.id.tv_pop_camera:
                mPopupWindow.dismiss();
                Logger.d(TAG, "tv_pop_camera");
                goCamera();
                break;
            case R.id.tv_pop_photo:
                mPopupWindow.dismiss();
                Logger.d(TAG, "tv_pop_photo");
                goLocalPhoto();
                break;
            case R.id.tv_pop_local:
                mPopupWindow.dismiss();
                goInHeadImage();
                break;
            case R.id.tv_pop_cancle:
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showPop(View v){
        // The background is set before the popup is shown. The touch and focus flags set after
        // showing take effect through the update() call at the end.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#22000000")));
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }
    //修改名字
    private void confrim(){
        // A new DialogUtils is created on each confirm, and changeIcon and update() use this
        // instance to close the loading dialog and show toasts.
        dialogUtils = new DialogUtils(this);
        // The trimmed name is kept in the field because update() writes it to the database and
        // returns it to the caller.
        name=et_name.getText().toString().trim();
        String url = urlManager.changerUserURL();
        // An invalid name only shows a toast, and no request is sent.
        if (!AccountCheckUtils.nameCheck(name)) {
            dialogUtils.showToast(ChangeNameMainActivity.this, "昵称格式不正确", Toast.LENGTH_SHORT);
        } else{
            final Map<String, String> params = new HashMap<String, String>();
            params.put("name", name);
            // Email and image go as empty strings; the avatar is uploaded separately by changeIcon
            // once this request succeeds.
            params.put("tel", loginResult.getTel());
            params.put("email", "");
            params.put("image", "");
            // This loading dialog stays open through the name request and any icon upload. It is
            // closed in update() or by a timeout listener.
            dialogUtils.openLoadingDialog();
            // The reply reaches update() tagged ACTION_CHANGE_NAME; on timeout the listener closes
            // the dialog and shows the generic failure text.
            final HttpHelper<LoginResult> httpHelper = new HttpHelper<LoginResult>(url,
                    LoginResult.class, Observer.ACTION_CHANGE_NAME, ChangeNameMainActivity.this, new OutTimeListener() {
                @Override
                public void outTimeHandle(String type) {
                    dialogUtils.closeLoadingDialog();
                    dialogUtils.showToast(ChangeNameMainActivity.this,
                            Constant.HttpFailReminder, Toast.LENGTH_LONG);
                }
            });
            httpHelper.execute(HttpHelper.HTTP_POST, params);
        }
    }
    private void changeIcon(){
        // Called only from update() after a successful name change, so the loading dialog is still
        // open.
        String url = urlManager.getModifyImageURL();
        // This guard only fires if changeIcon is reached without a picked avatar, since update()
        // calls it only when imageBase64 is non-null.
        if(imageBase64==null){
            dialogUtils.showToast(ChangeNameMainActivity.this, "请选择头像", Toast.LENGTH_SHORT);
            return;
        }
        final Map<String, String> paramsIcon = new HashMap<String, String>();
        paramsIcon.put("suffix",suffix);
        // The value may be an empty string when the letter avatar was chosen; it is still sent.
        paramsIcon.put("image",imageBase64);
        final HttpHelper<LoginResult> httpIcon = new HttpHelper<LoginResult>(url,
                LoginResult.class, Observer.ACTION_CHANGE_ICON, ChangeNameMainActivity.this, new OutTimeListener() {
            @Override
            public void outTimeHandle(String type) {
                dialogUtils.closeLoadingDialog();
                dialogUtils.showToast(ChangeNameMainActivity.this,
                        Constant.HttpFailReminder, Toast.LENGTH_LONG);
            }
        });
        httpIcon.execute(HttpHelper.HTTP_POST, paramsIcon);
    }
    /**
     * The picked image comes back under FLAG_CHOOSE_IMG with a content or file URI.
     */
    private void goLocalPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, FLAG_CHOOSE_IMG);
    }

    private void goCamera() {
        // Without mounted external storage the camera option does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Launch camera to take a photo
                localTempImageFileName="";
                // Example: a millisecond time of 123 gives the name "ding123.png" inside
                // FILE_PIC_SCREENSHOT.
                localTempImageFileName = IMAGE_PATH +String.valueOf(new Date().getTime())+ ".png";
                File filePath =FILE_PIC_SCREENSHOT;
                if(!filePath.exists()){
                    filePath.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera app to write the photo to this file, and the
                // FLAG_CHOOSE_PHONE branch rebuilds the same path.
                File f = new File(filePath, localTempImageFileName);
                Uri u = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, FLAG_CHOOSE_PHONE);
            }catch (ActivityNotFoundException e){}

        }
    }
    private void goInHeadImage(){
        Logger.d(TAG,"HeadImageActivity====");
        Intent intent = new Intent(ChangeNameMainActivity.this, HeadImageActivity.class);
        // Hands the current avatar name to the picker, which returns its choice under the same
        // "head" key.
        intent.putExtra("head",head);
        startActivityForResult(intent, FLAG_CHOOSE_LOCAL);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==FLAG_CHOOSE_LOCAL&&resultCode==RESULT_OK){
            // The picker's answer decides the case: null keeps the previous head, a non-empty name
            // draws that built-in avatar and encodes it, and an empty string switches to the
            // letter avatar with imageBase64 set to "".
            String lastHead = head;
            head= data.getExtras().getString("head");
            Logger.d(TAG,"head======"+head);
            if(head==null){
                head = lastHead;
            }else if(head!=null&&!head.equals("")){
                rl_my_icon.removeAllViews();
                iv_my_icon.setVisibility(View.VISIBLE);
                Tools.setIcon(this,iv_my_icon,head);
                // The built-in drawable is turned into a Bitmap so it can be uploaded like a
                // photo.
                Bitmap b=Tools.setDrawbaleToBitmap(ChangeNameMainActivity.this, head);
                imageBase64= ImageFormatChanger.imgToBase64(null, b, null);
            }else{
                iv_my_icon.setVisibility(View.GONE);
                String headIcon = StringSplitUtils.getLastW(name);
                Logger.d(TAG,"headIcon====="+headIcon);
                Tools.setMyIcon(this, rl_my_icon, headIcon);
                imageBase64= "";
                Logger.d(TAG,"imageBase64====="+"本地默认头像==="+imageBase64);
            }

        }else if(requestCode ==FLAG_CHOOSE_IMG&&resultCode == RESULT_OK){
            Logger.d(TAG,"FLAG_CHOOSE_IMG");
            if (data != null) {
                Uri uri = data.getData();
                String path;
                // A URI with an authority is looked up in MediaStore for its file path; a URI
                // without one, such as a file URI, already holds the path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA }, null,
                            null, null);
                    // If the query fails or finds no row, no crop screen is started and the
                    // picked image is dropped.
                    if (null == cursor || !cursor.moveToFirst()) {
                        if (null != cursor) {
                            cursor.close();
                        }
                        Toast.makeText(ChangeNameMainActivity.this, "图片没找到", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Reads the file-path column requested in the projection above.
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                }else{
                    // 没有authority时直接使用uri路径
                    path=uri.getPath();
                }


                Logger.d(TAG,"path="+path);
                Intent i = new Intent(ChangeNameMainActivity.this, CropImageActivity.class);
                i.putExtra("path", path);
                startActivityForResult(i, FLAG_MODIFY_FINISH);
            }
        }else if (requestCode ==FLAG_CHOOSE_PHONE&&resultCode == RESULT_OK){

            // Rebuilds the path from the stored file name, which onSaveInstanceState keeps if the
            // process was killed while the camera was open.
            File temp = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent i = new Intent(ChangeNameMainActivity.this, CropImageActivity.class);
            i.putExtra("path", temp.getAbsolutePath());
            startActivityForResult(i, FLAG_MODIFY_FINISH);
        }else if(requestCode==FLAG_MODIFY_FINISH&&resultCode==RESULT_OK){
            if (data != null) {
                String path = data.getStringExtra("path");
                Logger.d(TAG, "截取到的图片路径是 = " + path);
                Bitmap b=BitmapFactory.decodeFile(path);
                rl_my_icon.removeAllViews();
                iv_my_icon.setVisibility(View.VISIBLE);
                iv_my_icon.setImageBitmap(b);
                imageBase64= ImageFormatChanger.imgToBase64(null, b, null);
                Logger.d(TAG,"imageBase64====="+"相册拍照==="+imageBase64);
                Logger.d(TAG, "imageBase64===" + imageBase64.getBytes().length);
            }
        }

    }


    @Override
    public void update(int actionId, Object result, String jsonString) {
        // A null result means the request produced no parsed reply; only the dialog is closed, and
        // no message is shown.
        if(result==null){
            dialogUtils.closeLoadingDialog();
        }else  if(result.equals("exit")){
            dialogUtils.closeLoadingDialog();
            Logger.d(TAG, "无法解压无法解压=exit==" + jsonString);
            Tools.exitApp(dao, db, this, dialogUtils);
        }else{
            Logger.d(TAG,"=======result======"+result);
            // ACTION_CHANGE_ICON is the icon upload from changeIcon and ACTION_CHANGE_NAME is the
            // name change from confrim. The icon upload only starts after a successful name
            // change, so this branch always closes the dialog opened in confrim.
            if(actionId==Observer.ACTION_CHANGE_ICON){
                dialogUtils.closeLoadingDialog();
                // The icon reply carries the stored image path, which becomes the new head and is
                // written into the login record.
                LoginResult bResult=(LoginResult)result;
                if(bResult.getStatus().equals("success")){
                    dialogUtils.showToast(ChangeNameMainActivity.this, bResult.getMessage(),
                            Toast.LENGTH_LONG);
                    try {
                        // The stored login record is cleared and saved again with the new value; a
                        // DbException is only printed, and the screen still returns its result.
                        db.deleteAll(LoginResult.class);
                        head=bResult.getImage();
                        loginResult.setImage(bResult.getImage());
                        db.saveBindingId(loginResult);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Both success paths set the CHANGEICON preference to true before returning.
                    SharePrefUtil.saveBoolean(ChangeNameMainActivity.this, Constant.CHANGEICON, true);
                    // The caller receives the new head and name in the result intent.
                    Intent intent = new Intent();
                    Logger.d(TAG,"head========"+head);
                    intent.putExtra("head",head);
                    intent.putExtra("name",name);
                    setResult(RESULT_OK, intent);
                    goBack();
                }else{
                    dialogUtils.showToast(ChangeNameMainActivity.this, bResult.getMessage(), Toast.LENGTH_LONG);
                }

            }else if(actionId==Observer.ACTION_CHANGE_NAME) {
                // The name reply is read only for its status and message; the local record is
                // updated with the name sent in confrim.
                BasicResult bResult=(BasicResult)result;
                if(bResult.getStatus().equals("success")){
                    try {
                        db.deleteAll(LoginResult.class);
                        loginResult.setNickName(name);
                        db.saveBindingId(loginResult);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG,"imageBase64===icon=="+imageBase64);
                    // imageBase64 is null only when no new avatar was picked. An empty string, set
                    // when the default letter avatar is chosen, still counts as a change and is
                    // uploaded. The loading dialog stays open until the icon reply arrives under
                    // ACTION_CHANGE_ICON.
                    if(imageBase64!=null){
                        changeIcon();
                    }else{
                        dialogUtils.showToast(ChangeNameMainActivity.this, bResult.getMessage(),
                                Toast.LENGTH_LONG);
                        dialogUtils.closeLoadingDialog();
                        SharePrefUtil.saveBoolean(ChangeNameMainActivity.this, Constant.CHANGEICON, true);
                        Intent intent = new Intent();
                        intent.putExtra("head",head);
                        intent.putExtra("name",name);
                        setResult(RESULT_OK, intent);
                        goBack();
                    }
                }else{
                    // On a failed name change the avatar is not uploaded, and the screen stays
                    // open.
                    dialogUtils.closeLoadingDialog();
                    dialogUtils.showToast(ChangeNameMainActivity.this, bResult.getMessage(), Toast.LENGTH_LONG);
                }




            }


        }
    }

    /**
     * Unregisters from the activity manager, finishes, and plays the reverse of the opening slide.
     */
    private void goBack() {
        ActivityManageUtils.getInstance(getApplicationContext()).removeActivity(
                ChangeNameMainActivity.this);
        ChangeNameMainActivity.this.finish();
        overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack so the manager entry is removed and the exit animation
        // plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}

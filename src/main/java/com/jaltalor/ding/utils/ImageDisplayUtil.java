/*
 * Loads images into ImageViews through one shared xUtils BitmapUtils, which is created lazily on
 * first use and discarded by closeImageUtil. Every display call routes through that instance with
 * a display config and a load callback. The small presets cap bitmaps at 100x100 and the big ones
 * at 500x400, and both show R.drawable.ding_default while loading and on failure. showIcon uses
 * the head path to decide whether an avatar comes from Tools, from the network via setImageUrl, or
 * as a generated default built from the last character of the name.
 */
package com.jaltalor.ding.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltalor.ding.R;
import com.jaltalor.ding.http.URLManager;
import com.jaltalor.ding.widget.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

public class ImageDisplayUtil {

	/**
	 * Null until the first display or clearImageCache call, and null again after closeImageUtil.
	 */
	private static BitmapUtils util;
	/**
	 * 头像url转换
	 * @param head 头像路径
	 * @return 可在浏览器使用的图片路径
	 */
	public static String setImageUrl(String head){
		// Appends head to a fixed base and adds the current uid and encoded token from URLManager
		// as query parameters, so every image request carries the user's credentials. For example,
		// head "/a.jpg" gives a URL ending in "/a.jpg?uid=<uid>&token=<token>".
		return "https://images.example/imgs" + head + "?uid=" + URLManager.uid + "&token=" + URLManager.encoderToken;
	}

	/**
	 * 圆形图片显示
	 * @param context 上下文
	 * @param head 圆心circularImage图片地址
	 * @param name 姓名
	 * @param circularImage 圆形图片控件
	 * @param group_ic 没有头像时显示默认头像的布局
	 */
	public static void showIcon(Context context, String head, String name, CircularImage circularImage, RelativeLayout group_ic){
		// Covers three cases. A head starting with "head" goes to Tools.setIcon. Any other
		// non-empty head is fetched from the server. A null or "" head draws a default into
		// group_ic using the name's last character, so "ab" gives "b".
		if((head!=null && !head.equals(""))){
			if(head.startsWith("head")){
				Tools.setIcon(context, circularImage, head);
			}else{
				String url = setImageUrl(head);
				ImageDisplayUtil.display(context, circularImage, url);
				Logger.d("   ", "showIcon===url===" + name + "   " + url);
			}
		}else{//没有上传头像的默认头像
			Tools.setCustomIcon(context, group_ic, StringSplitUtils.getLastW(name));
		}
	}

	public static void displayBig(Context context,ImageView image,String url){
		display(context, image, url, getBigBitmapDisplayConfig(context), getBigBitmapLoadCallback());
	}

	public static void display(Context context, ImageView image, String url){
		display(context, image, url, getBitmapDisplayConfig(context), getBitmapLoadCallback());
	}

	public static void display(Context context, ImageView image, String url, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadCallBack<ImageView> callback){
		if(util == null){
			// Built with the first caller's Context. Later calls reuse this instance until
			// closeImageUtil nulls it.
			util = new BitmapUtils(context);
		}
		util.display(image, url, bitmapDisplayConfig, callback);
	}

	/**
	 * May return null before any load or after closeImageUtil.
	 */
	public static BitmapUtils getDisplayUtil(){
		return util;
	}

	public static BitmapDisplayConfig getBigBitmapDisplayConfig(Context context){
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapMaxSize(new BitmapSize(500, 400));
		bigPicDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.ding_default));
		bigPicDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.ding_default));
		return bigPicDisplayConfig;
	}

	public static BitmapDisplayConfig getBitmapDisplayConfig(Context context){
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		displayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
		displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.ding_default));
		displayConfig.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.ding_default));
		return displayConfig;
	}

	public static BitmapLoadCallBack<ImageView> getBigBitmapLoadCallback(){
		return  new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				container.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				// On failure this uses CENTER_INSIDE, so the placeholder is shown whole rather
				// than cropped. The small callback crops in both cases.
				container.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				container.setImageDrawable(drawable);
			}
			
		};
	}
 	public static BitmapLoadCallBack<ImageView> getBitmapLoadCallback(){
		return  new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
										Bitmap bitmap, BitmapDisplayConfig config,
										BitmapLoadFrom from) {
				container.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
									 Drawable drawable) {
				container.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.setImageDrawable(drawable);
			}

		};
	}

	/**
	 * 关闭时要调用
	 */
	public static void closeImageUtil(){
		if (util != null) {
			// Frees the memory cache and cancels pending loads but keeps the disk cache. Nulling
			// util makes the next display create a fresh BitmapUtils.
			util.clearMemoryCache();
			util.cancel();//取消所有未执行的任务
			util = null;
		}
	}

	public static void clearImageCache(Context context){
		if(util == null){
			// Creates the shared instance if needed, so both caches can be cleared even before any
			// image was shown. Unlike closeImageUtil, this keeps the instance.
			util = new BitmapUtils(context);
		}
		util.clearMemoryCache();
		util.clearDiskCache();
	}
}

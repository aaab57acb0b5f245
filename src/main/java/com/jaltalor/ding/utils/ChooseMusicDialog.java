/*
 * Shows a dialog for choosing a ring and plays a preview when a ring is tapped. The constructor
 * inflates the layout, and setContents loads the list and records the entry already marked as
 * chosen. chooseMusic installs the click handler, which marks exactly one entry as chosen, stores
 * its title and position, and plays that ring. setContents must run before chooseMusic, because
 * the handler uses the list and the adapter. Callers read the result through getText and should
 * call stopSound to release the preview player.
 */
package com.jaltalor.ding.utils;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.adapter.MusicDialogAdapter;
import com.jaltalor.ding.model.MusicMode;

import java.util.List;

public class ChooseMusicDialog extends Dialog{
	private List<MusicMode>  list;
	private TextView dialog_title;
	private ListView listView;
	private MusicDialogAdapter adapter;
	private ImageView iv_dialog_cancel, iv_dialog_confirm;
	/**
	 * Static. setOnPositiveListener sets it to true.
	 */
	public static boolean flag_check =true;
	/**
	 * The one preview player. Each tap stops and releases it before soundPlay creates a new one.
	 */
	private MediaPlayer mp;
	/**
	 * Static; setCustomView resets it to 0 every time a dialog is built.
	 */
	private static int sourceid = 0;
	/**
	 * Static, so the last chosen ring title outlives the dialog. setContents sets it to the entry
	 * marked chosen, so a new dialog's getText returns what it shows checked before any selection.
	 */
	private static String  music = "默认";
	private Context context;
	private  String TAG = "ChooseMusicDialog";
    private  int currentPosition =0 ;
    private AudioManager audioManager;
	
    
	public ChooseMusicDialog(Context context) {
		super(context);
		this.context = context;
		setCustomView();
	}
	public ChooseMusicDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCustomView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called from both constructors, so setTitle and the listener setters work before the dialog
	 * is shown.
	 */
	private void setCustomView() {
		sourceid = 0;
		View mView = LayoutInflater.from(context).inflate(R.layout.music_dialog, null);
		dialog_title = (TextView) mView.findViewById(R.id.dialog_title);
		listView = (ListView) mView.findViewById(R.id.listView);
		iv_dialog_cancel = (ImageView) mView.findViewById(R.id.iv_dialog_cancel);
		iv_dialog_confirm = (ImageView) mView.findViewById(R.id.iv_dialog_confirm);
		
		if(audioManager == null)
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
		super.setContentView(mView);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Overridden to write into the custom title view instead of the standard dialog title.
		dialog_title.setText(title);
	}
	
	public void setContents (final List<MusicMode> list) {
		this.list = list;
		// If several entries are marked as chosen, the last one wins. If none are, music keeps its
		// earlier value.
		for (MusicMode m : list) {
			if (m.isIschoose()) music = m.getTitle();
		}
		adapter  = new MusicDialogAdapter(context,this.list);
		listView.setAdapter(adapter);
	}
	
	public void chooseMusic () {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The previous preview is stopped and released before another one is created.
				if(mp != null)
				{
					mp.stop();
					mp.release();
				}
				// Publishes the tapped index to NewTaskActivity.
				NewTaskActivity.choosePosition = position;
				// Clears every other entry, so only the tapped one stays chosen.
				for (int i = 0; i < list.size(); i++) {
					if (position == i) {
						list.get(i).setIschoose(true);
					} else {
						list.get(i).setIschoose(false);
					}
				}
				music = list.get(position).getTitle();
				soundPlay(music);
				// Redraws the list so the check mark moves to the tapped entry.
				adapter.notifyDataSetChanged();
			
			}
		});
	}
	
	/**
	 * 播放声音
	 * @param ring
	 */
	protected void soundPlay(String ring) {
		
		Logger.d(TAG,"ring===="+ring);
		// Each of the four known titles maps to its own raw sound resource.
		if(ring.equals("默认"))  
	        {  
	            mp= MediaPlayer.create(context, R.raw.sound); 
	           
	        }  
	        else if(ring.equals("索爱"))  
	        {  
	        	mp= MediaPlayer.create(context, R.raw.ding1);
	           
	        }  
	        else if(ring.equals("月光"))  
	        {
	        	mp= MediaPlayer.create(context, R.raw.ding2);
	        	Logger.d(TAG,"ring======="+ring);
	        }  
	        else if(ring.equals("宝盒"))  
	        {  
	        	mp= MediaPlayer.create(context, R.raw.ding3);
	           
	        } 
	        
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		float streamVolumeCurrent = audioManager .getStreamVolume(AudioManager.STREAM_MUSIC); 
		   
		float streamVolumeMax = audioManager .getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		   
		// The current music-stream volume as a fraction of the maximum, for example 6 of 15 gives
		// 0.4.
		float volume = streamVolumeCurrent/streamVolumeMax;
		mp.start();
		
	}

	public String getText () {
		return music;
	}
	
	/**
	 * 确定方法
	 * @param listener
	 */
	public void setOnPositiveListener (View.OnClickListener listener) {
		iv_dialog_confirm.setOnClickListener(listener);
		flag_check = true;
	}
	
	
	
	/**
	 * 取消方法
	 * @param listener
	 */
	public void setOnNegativeListener (View.OnClickListener listener) {
		iv_dialog_cancel.setOnClickListener(listener);
	}
	
	/**
	 * Stops and releases the preview player if one has been created.
	 */
	public void stopSound () {
		if(mp != null)
		{	
			mp.stop();
			mp.release();
		}
		
	}
	
}

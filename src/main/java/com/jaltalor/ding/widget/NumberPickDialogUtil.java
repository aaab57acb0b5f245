/*
 * Builds and shows a dialog with two wheels: one lists the units in select, and the other lists
 * the numbers in the row of numberS for the chosen unit. The chosen positions live in
 * NewTaskActivity's static currSelectItem and currNumberItem. They are read when the dialog opens
 * and written each time a wheel stops scrolling, so the next dialog reopens at the last choice.
 * Save writes the "every N unit" text into the given TextView and passes the interval in
 * milliseconds to NewTaskActivity.setRecyclTime; Remove clears both. Row i of numberS must hold
 * the numbers for unit select[i].
 */
package com.jaltalor.ding.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalor.ding.R;
import com.jaltalor.ding.activity.NewTaskActivity;
import com.jaltalor.ding.utils.Logger;
import com.jaltalor.ding.wheel.AbstractWheelTextAdapter;
import com.jaltalor.ding.wheel.ArrayWheelAdapter;
import com.jaltalor.ding.wheel.OnWheelChangedListener;
import com.jaltalor.ding.wheel.OnWheelScrollListener;
import com.jaltalor.ding.wheel.WheelView;

/**
 * 周期选择的dialog
 *
 */
public class NumberPickDialogUtil {

	/**
	 * wheelViewSelection is the unit wheel and wheelViewSelectionNumber is the number wheel.
	 */
	private WheelView wheelViewSelection,wheelViewSelectionNumber;
	private Activity activity;
	private String[][] numberS;
	/**
	 * currNumber keeps the text of the last chosen number, so that updateNumber can land on the
	 * same value after the unit changes.
	 */
	private String currNumber,initData;
	/**
	 * The scroll listeners read ad to retitle the dialog; it is assigned from the builder's show()
	 * call below.
	 */
	private AlertDialog ad;
	/**
	 * True between the start and the finish of a scroll on the unit wheel, so the change listener
	 * logs only changes made without scrolling.
	 */
	private boolean scrolling = false; // Scrolling flag

	private String[] select;
	
	public NumberPickDialogUtil(String initData,Activity activity,String[][] numberS,String[] select) {
		this.initData=initData;
		this.activity = activity;
		this.numberS = numberS;
		this.select = select;
	}
	/**
	 * Inflates the layout, sets up both wheels, shows the dialog and returns it. currSelectItem
	 * must index both select and numberS, and currNumberItem must index that row, or the read at
	 * the start throws ArrayIndexOutOfBoundsException.
	 */
	public AlertDialog numberPicKDialog(final TextView inputDate) {
		LinearLayout periodNumberLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_period, null);
		wheelViewSelectionNumber = (WheelView) periodNumberLayout.findViewById(R.id.selection_number);
		wheelViewSelectionNumber.setVisibleItems(4);
		wheelViewSelectionNumber.setDrawShadows(false);
		wheelViewSelection =  (WheelView) periodNumberLayout.findViewById(R.id.selection);
		wheelViewSelection.setDrawShadows(false);
		wheelViewSelection.setVisibleItems(3);
		wheelViewSelection.setViewAdapter(new SelectAdapter(activity));
		wheelViewSelection.setCurrentItem(NewTaskActivity.currSelectItem);
		Logger.d("  ","item==========="+NewTaskActivity.currSelectItem+"  "+NewTaskActivity.currNumberItem);
		// Set before updateNumber so that it finds and restores this value instead of falling back
		// to the middle entry.
		currNumber = numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem];
		
		updateNumber(wheelViewSelectionNumber, numberS, NewTaskActivity.currSelectItem);
		wheelViewSelection.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					Logger.d("  ","newValue=========="+oldValue+" "+newValue);
				}
			}
		});

		wheelViewSelection.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// When the unit wheel stops, its position is saved and the number wheel is
				// refilled with that unit's row, keeping the same number where the new row has it.
				NewTaskActivity.currSelectItem = wheelViewSelection.getCurrentItem();
				updateNumber(wheelViewSelectionNumber, numberS, NewTaskActivity.currSelectItem);
				ad.setTitle("每隔" + numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem] + select[NewTaskActivity.currSelectItem] + "提醒一次");
				Logger.d("  ","newValue=========="+NewTaskActivity.currSelectItem);
			}
		});
		
		wheelViewSelectionNumber.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Only the number wheel's stop updates currNumberItem and currNumber; the unit
				// stays as it was.
				NewTaskActivity.currNumberItem = wheelViewSelectionNumber.getCurrentItem();
				currNumber = numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem];
				ad.setTitle("每隔" + numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem] + select[NewTaskActivity.currSelectItem] + "提醒一次");
			}
		});
		
		ad = new AlertDialog.Builder(activity).setTitle("周期选择")
				.setView(periodNumberLayout)
				.setPositiveButton("保存",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText("每隔"+numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem]+select[NewTaskActivity.currSelectItem]+ "提醒一次");
						inputDate.setTextSize(16);
						String recyclTime=numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem];
						long temp=0;
						// Example: "3" with unit 小时 gives 3*60*60*1000 = 10,800,000 ms. parseLong
						// makes the product a long, so a large week count does not overflow int. A
						// unit outside these four leaves temp at 0 and skips setRecyclTime. An
						// entry that is not a decimal integer throws NumberFormatException.
						if(select[NewTaskActivity.currSelectItem].equals("天")){
							temp=Long.parseLong(recyclTime)*24*60*60*1000;
							NewTaskActivity.setRecyclTime(temp);
						}else if (select[NewTaskActivity.currSelectItem].equals("分钟")) {
							temp=Long.parseLong(recyclTime)*60*1000;
							NewTaskActivity.setRecyclTime(temp);
						}else if (select[NewTaskActivity.currSelectItem].equals("小时")) {
							temp=Long.parseLong(recyclTime)*60*60*1000;
							NewTaskActivity.setRecyclTime(temp);
						}else if (select[NewTaskActivity.currSelectItem].equals("周")) {
							temp=Long.parseLong(recyclTime)*7*24*60*60*1000;
							NewTaskActivity.setRecyclTime(temp);
						}
						Logger.d("  ","recyclTime===temp="+temp);
					}
				}).setNegativeButton("移除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removing clears the text and the interval, and resets the saved positions to
						// number 0 in unit row 1. The next dialog opens there.
						inputDate.setTextSize(14);
						inputDate.setText("");
						NewTaskActivity.setRecyclTime(0);
						NewTaskActivity.currNumberItem=0;
						NewTaskActivity.currSelectItem = 1;
					}
				}).show();
		// Replaces the builder's fixed title with the current choice as soon as the dialog is
		// shown.
		ad.setTitle("每隔" + numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem] + select[NewTaskActivity.currSelectItem] + "提醒一次");
		return ad;
	}


	/**
	 * Fills the number wheel with temp[index] and starts at the middle entry, length/2. If
	 * currNumber matches an entry, its index is used instead, and the last match wins. Example: a
	 * 10-entry row without currNumber selects item 5. The loop reads numberS and currSelectItem,
	 * so callers pass those as temp and index. An empty row makes the final read throw.
	 */
	private void updateNumber(WheelView wheelViewSelectionNumber,String[][] temp,int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity,temp[index]);
		adapter.setTextSize(20);
		adapter.setTextColor(Color.GRAY);
		wheelViewSelectionNumber.setViewAdapter(adapter);
		NewTaskActivity.currNumberItem = temp[index].length / 2;
		for (int i = 0; i < numberS[NewTaskActivity.currSelectItem].length; i++) {
			if (currNumber != null && currNumber.equals(numberS[NewTaskActivity.currSelectItem][i])) {
				NewTaskActivity.currNumberItem = i;
			}
		}
		wheelViewSelectionNumber.setCurrentItem(NewTaskActivity.currNumberItem);
		currNumber = numberS[NewTaskActivity.currSelectItem][NewTaskActivity.currNumberItem];
	}
	
	/**
	 * Feeds the unit names in select to the unit wheel, one selectr_layout row each, with the text
	 * put into R.id.select.
	 */
	private class SelectAdapter extends AbstractWheelTextAdapter {

		protected SelectAdapter(Context context) {
			super(context, R.layout.selectr_layout, 0);
			setItemTextResource(R.id.select);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
		@Override
		public int getItemsCount() {
			return select.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return select[index];
		}
	}
	
}

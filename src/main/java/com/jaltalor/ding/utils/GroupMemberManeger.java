/*
 * Keeps one process-wide list of id strings behind a lazily created singleton whose Context
 * argument is ignored. Ids are appended in order and duplicates are kept. getgM returns the live
 * list, and creangM empties it.
 */
package com.jaltalor.ding.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberManeger {
	private static GroupMemberManeger groupMemberManeger = null; 
	private List<String> gM = new ArrayList<String>();
	public static GroupMemberManeger getInstance(Context context){
		if (groupMemberManeger == null) {
			groupMemberManeger = new GroupMemberManeger();
		}
		return groupMemberManeger;
	}
	
	public void setgM(String gid){
		gM.add(gid);
	}
	
	public List<String> getgM(){
		return gM;
	}
	public void creangM(){
		gM.clear();
	}
}

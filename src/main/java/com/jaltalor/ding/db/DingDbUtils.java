/*
 * Moves the app's model objects in and out of SQLite rows. Writes copy getter values into a
 * ContentValues keyed by column name. Reads walk a Cursor and rebuild objects from columns fetched
 * by position in a fixed column array. Several writes are upserts: they first ask queryById or
 * queryByUid whether a row exists, then call the matching update method or insert. Task reads
 * filter on the current user's id, sort newest first and page with an offset,count limit, and
 * queryHisTask adds an OR-joined filter that buildsql builds from comma-separated status codes. On
 * zero rows some list reads return null and others an empty list; the last methods empty tables,
 * drop them, delete a database file and release the shared handle.
 */
package com.jaltalor.ding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltalor.ding.constant.Constant;
import com.jaltalor.ding.model.Btn;
import com.jaltalor.ding.model.Friend;
import com.jaltalor.ding.model.GroupUsers;
import com.jaltalor.ding.model.HisMsgInfo;
import com.jaltalor.ding.model.LocalRemindInfo;
import com.jaltalor.ding.model.MessageInfo;
import com.jaltalor.ding.model.NewFriendAuth;
import com.jaltalor.ding.model.NoNetworkInfo;
import com.jaltalor.ding.model.StatusCount;
import com.jaltalor.ding.model.Task;
import com.jaltalor.ding.model.Time;
import com.jaltalor.ding.model.User;
import com.jaltalor.ding.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row access for the app's SQLite tables. Every method reads the static db field and, if it is
 * null, opens it once through DatabaseManager. After that the same handle is shared by all
 * instances and by the static methods. closeDBManager resets db to null, so the next call opens it
 * again. Methods that test isOpen skip their work and return their empty result when it is not
 * open. Most methods take the table name from the caller, and the columns each
 * method names must exist in that table.
 */
public class DingDbUtils {
    private static final String TAG = "DingDbUtils";

    /**
     * 获取数据库类
     */
    public static SQLiteDatabase db = null;

    /**
     * The context argument is not kept and instances have no fields, so every instance reads and
     * writes through the one static handle and creating several costs nothing beyond the object.
     */
    public DingDbUtils(Context context) {
    }

    /**
     * 插入一条任务或者提醒
     *
     * @param tableName
     * @param taskInfo
     */
    public void insertTask(String tableName, Task taskInfo) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            // The row's id comes from the task itself and no existence check runs first, so saving
            // the same task twice either adds a second row or, if the table rejects the duplicate,
            // makes insert return -1.
            cv.put("id", taskInfo.getId());
            cv.put("createtime", taskInfo.getCreatetime());
            cv.put("updatetime", taskInfo.getUpdatetime());
            cv.put("begintime", taskInfo.getBegintime());
            cv.put("content", taskInfo.getContent());
            cv.put("timage", taskInfo.getTimage());
            cv.put("status", taskInfo.getStatus());
            cv.put("tstatus", taskInfo.getTstatus());
            cv.put("mtype", taskInfo.getMtype());
            cv.put("title", taskInfo.getTitle());
            // getBtn(), getStatusCount() and getNotifyCron() are dereferenced without checks. The
            // task must carry a Btn, a StatusCount and a notify list with at least one entry, or
            // this throws before anything is written.
            cv.put("canCancle", taskInfo.getBtn().getCanCancle());
            cv.put("canComplete", taskInfo.getBtn().getCanComplete());
            cv.put("canGiveup", taskInfo.getBtn().getCanGiveup());
            cv.put("canRefuse", taskInfo.getBtn().getCanRefuse());
            // Only the first entry of the notify list is stored, in the single notifyTime column.
            // The query methods rebuild a one-element list from it, so extra entries do not
            // survive a save and reload.
            cv.put("notifyTime", taskInfo.getNotifyCron().get(0).getT());
            cv.put("compeletsize", taskInfo.getStatusCount().getCompeletsize());
            cv.put("giveupsize", taskInfo.getStatusCount().getGiveupsize());
            cv.put("refusesize", taskInfo.getStatusCount().getRefusesize());

            cv.put("tid", taskInfo.getTid());
            cv.put("ttid", taskInfo.getTtid());
            cv.put("tuid", taskInfo.getTuid());
            cv.put("tuname", taskInfo.getTuname());
            cv.put("uid", taskInfo.getUid());
            cv.put("uname", taskInfo.getUname());
            cv.put("s1", taskInfo.getS1());
            cv.put("s2", taskInfo.getS2());
            cv.put("s3", taskInfo.getS3());
            cv.put("s4", taskInfo.getS4());
            cv.put("isNetwrok", taskInfo.getIsNetwrok());
            cv.put("isHandle", taskInfo.getIsHandle());
            cv.put("send_status", taskInfo.getSend_status());
            cv.put("send_id", taskInfo.getSend_id());
            cv.put("isRed", taskInfo.getIsRed());

            // The second argument is SQLite's null-column hack, which the platform uses only when
            // the values are empty. This ContentValues always has keys, even when getters return
            // null, so the value passed there has no effect on the statement.
            long result = db.insert(tableName, taskInfo.getId(), cv);

            // result is the new rowid, or -1 when the insert fails; it is only logged, so the
            // caller gets no signal of a failed insert.
            Log.i(TAG, "TaskListSave=====id: " + result);
        }
    }

    /**
     * 更新提醒或者任务的状态tstatus
     *
     * @param tableName
     * @param key
     * @param taskInfo
     */
    public void updateTaskTable(String tableName, String key, Task taskInfo) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();

            // The id column is rewritten from the task while the row is located by key, so a task
            // whose id differs from key changes that row's id.
            cv.put("id", taskInfo.getId());

            // createtime, begintime, content, tid, ttid, tuid and uid are not put here, so an
            // update keeps their stored values; only the columns listed change.
            cv.put("updatetime", taskInfo.getUpdatetime());
            Logger.d(TAG, "timage===save==" + taskInfo.getTimage());
            cv.put("timage", taskInfo.getTimage());

            cv.put("status", taskInfo.getStatus());
            cv.put("tstatus", taskInfo.getTstatus());
            cv.put("mtype", taskInfo.getMtype());
            cv.put("title", taskInfo.getTitle());
            // Same preconditions as insertTask: a Btn, a StatusCount and a non-empty notify list
            // must be present or this throws.
            cv.put("canCancle", taskInfo.getBtn().getCanCancle());
            cv.put("canComplete", taskInfo.getBtn().getCanComplete());
            cv.put("canGiveup", taskInfo.getBtn().getCanGiveup());
            cv.put("canRefuse", taskInfo.getBtn().getCanRefuse());
            cv.put("notifyTime", taskInfo.getNotifyCron().get(0).getT());
            cv.put("compeletsize", taskInfo.getStatusCount().getCompeletsize());
            cv.put("giveupsize", taskInfo.getStatusCount().getGiveupsize());
            cv.put("refusesize", taskInfo.getStatusCount().getRefusesize());

            cv.put("tuname", taskInfo.getTuname());
            cv.put("uname", taskInfo.getUname());
            cv.put("send_status", taskInfo.getSend_status());
            cv.put("send_id", taskInfo.getSend_id());
            cv.put("isRed", taskInfo.getIsRed());
            cv.put("s1", taskInfo.getS1());
            cv.put("s2", taskInfo.getS2());
            cv.put("s3", taskInfo.getS3());
            cv.put("s4", taskInfo.getS4());
            cv.put("isNetwrok", taskInfo.getIsNetwrok());
            cv.put("isHandle", taskInfo.getIsHandle());

            // The affected-row count is discarded. If no row has id equal to key, nothing is
            // written and nothing is inserted, so new tasks must go through insertTask.
            db.update(tableName, cv, "id = ?", new String[]{key});
        }
    }

    /**
     * 查询进行中的提醒或者任务
     */
    public List<Task> queryWorkingTask(String tableName, int page, String u_uid) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // This list is returned only when rows exist; an empty page falls through to the final
        // return null instead.
        List<Task> taslList = new ArrayList<Task>();

        if (db.isOpen() == true) {
            // Cursor indexes below follow this array's order, 0 through 32. Inserting or
            // reordering a name here shifts every later getString index, and the reads must be
            // changed to match.
            String columns[] = {"id", "createtime", "updatetime", "content",
                    "status", "tstatus", "mtype", "title", "canCancle",
                    "canComplete", "canGiveup", "canRefuse", "compeletsize",
                    "giveupsize", "refusesize", "tid", "ttid", "tuid",
                    "tuname", "uid", "timage", "uname", "send_status","send_id",
                    "notifyTime", "isRed", "s1", "s2", "s3", "s4", "isNetwrok", "begintime", "isHandle"};

				// Selects rows where the user is the target (tuid) with tstatus 1 and mtype other
				// than 2, or rows the user owns (uid) with status 1 and mtype 2. Both placeholders
				// bind the same u_uid.
				String selection="((tuid=? and tstatus=1 and mtype<>2) or (uid=? and status=1 and mtype=2))";
            String[] selectionArgs = {u_uid, u_uid}; //查询第一页20条数据,tstatus=1进行中的任务
            String groupBy = null;
            String having = null;
            String orderBy = "updatetime desc";
            int pageSize = 20;
            // SQLite's "offset,count" form, with pages counted from 1: page 3 gives "40,20", that
            // is rows 41 to 60 of the newest-first order.
            String limit = (page - 1) * pageSize + "," + pageSize;  //page=1:0-19,page=2:20-39
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            Logger.d("  ", "limit===" + ((page - 1) * pageSize) + "--=--" + pageSize * page);
            // With zero rows the cursor is closed and control reaches return null, so callers get
            // null rather than an empty list for an empty page.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // A new Task, Btn and StatusCount is made for each row, so entries in the
                    // returned list share no nested objects.
                    Task tempTask = new Task();
                    Btn tempBtn = new Btn();
                    StatusCount tempStatusCount = new StatusCount();
                    // Every column is read as text; numeric values arrive in their string form and
                    // SQL NULL arrives as null.
                    String id = cursor.getString(0);
                    String createTime = cursor.getString(1);
                    String updateTime = cursor.getString(2);
                    String content = cursor.getString(3);
                    String status = cursor.getString(4);
                    String tstatus = cursor.getString(5);
                    String mytpe = cursor.getString(6);
                    String title = cursor.getString(7);
                    String canCancle = cursor.getString(8);
                    String canComplete = cursor.getString(9);
                    String canGiveup = cursor.getString(10);
                    String canRefuse = cursor.getString(11);
                    String compeletsize = cursor.getString(12);
                    String giveupsize = cursor.getString(13);
                    String refusesize = cursor.getString(14);

                    String tid = cursor.getString(15);
                    String ttid = cursor.getString(16);
                    String tuid = cursor.getString(17);
                    String tuname = cursor.getString(18);
                    String uid = cursor.getString(19);
                    String timage = cursor.getString(20);
                    String uname = cursor.getString(21);
                    String send_status = cursor.getString(22);
                    String send_id = cursor.getString(23);
                    String notifyTime = cursor.getString(24);
                    String isRed = cursor.getString(25);
                    String s1 = cursor.getString(26);
                    String s2 = cursor.getString(27);
                    String s3 = cursor.getString(28);
                    String s4 = cursor.getString(29);
                    String isNetwrok = cursor.getString(30);
                    String begintime = cursor.getString(31);
                    String isHandle = cursor.getString(32);

                    // The four button flags and the three counts are packed back into nested Btn
                    // and StatusCount objects, reversing how insertTask flattened them into
                    // columns.
                    tempBtn.setCanCancle(canCancle);
                    tempBtn.setCanComplete(canComplete);
                    tempBtn.setCanGiveup(canGiveup);
                    tempBtn.setCanRefuse(canRefuse);

                    tempStatusCount.setCompeletsize(compeletsize);
					Logger.d(TAG, "statusCount=Compeletsize==qu="+compeletsize);
                    tempStatusCount.setGiveupsize(giveupsize);

                    tempStatusCount.setRefusesize(refusesize);
                    tempTask.setStatusCount(tempStatusCount);

                    tempTask.setId(id);
                    tempTask.setCreatetime(createTime);
                    tempTask.setUpdatetime(updateTime);
                    tempTask.setContent(content);
                    tempTask.setStatus(status);
                    tempTask.setTstatus(tstatus);

                    tempTask.setTitle(title);
                    tempTask.setBtn(tempBtn);

                    tempTask.setNotifyTime(notifyTime);
                    // notifyTime is also wrapped as a one-element notify list, so code reading
                    // getNotifyCron() sees the value insertTask saved from the first entry.
                    List<Time> list = new ArrayList<Time>();
                    Time time = new Time();
                    time.setT(notifyTime);
                    list.add(time);
                    tempTask.setNotifyCron(list);

                    tempTask.setTid(tid);
                    tempTask.setTtid(ttid);
                    tempTask.setTuid(tuid);
                    tempTask.setTuname(tuname);
                    tempTask.setUid(uid);
                    tempTask.setTimage(timage);
                    tempTask.setUname(uname);
                    tempTask.setSend_status(send_status);
                    tempTask.setSend_id(send_id);

                    tempTask.setMtype(mytpe);
                    tempTask.setIsRed(isRed);
                    tempTask.setS1(s1);
                    tempTask.setS2(s2);
                    tempTask.setS3(s3);
                    tempTask.setS4(s4);
                    tempTask.setIsNetwrok(isNetwrok);
                    tempTask.setBegintime(begintime);
                    tempTask.setIsHandle(isHandle);

                    taslList.add(tempTask);
                }
                // Closed before returning. The list holds only copied strings, so it stays usable
                // after the cursor is gone.
                cursor.close();
                return taslList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads one task by id into a Task, building the same nested Btn, StatusCount and one-entry
     * notify list as queryWorkingTask. With no matching row, or when the handle is not open, it
     * returns an empty Task rather than null, so callers must test a field such as getId() to
     * detect a miss. tempTask is created once outside the loop, so if several rows share the id,
     * the last one read overwrites the earlier ones. Being static, it can be called without an
     * instance.
     */
    public static Task queryWorkingTaskById(String tableName, String tempId) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        Task tempTask = new Task();
        if (db.isOpen() == true) {
            String columns[] = {"id", "createtime", "updatetime", "content",
                    "status", "tstatus", "mtype", "title", "canCancle",
                    "canComplete", "canGiveup", "canRefuse", "compeletsize",
                    "giveupsize", "refusesize", "tid", "ttid", "tuid",
                    "tuname", "uid", "timage", "uname","send_status", "send_id",
                    "notifyTime", "isRed", "s1", "s2", "s3", "s4", "isNetwrok", "begintime", "isHandle"};

            String selection = "id = ?";
            // String concatenation turns a null tempId into the text "null", which then matches
            // only a row whose id is that text.
            String[] selectionArgs = {tempId + ""};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Btn tempBtn = new Btn();
                    StatusCount tempStatusCount = new StatusCount();
                    String id = cursor.getString(0);
                    String createTime = cursor.getString(1);
                    String updateTime = cursor.getString(2);
                    String content = cursor.getString(3);
                    String status = cursor.getString(4);
                    String tstatus = cursor.getString(5);
                    String mytpe = cursor.getString(6);
                    String title = cursor.getString(7);
                    String canCancle = cursor.getString(8);
                    String canComplete = cursor.getString(9);
                    String canGiveup = cursor.getString(10);
                    String canRefuse = cursor.getString(11);
                    String compeletsize = cursor.getString(12);
                    String giveupsize = cursor.getString(13);
                    String refusesize = cursor.getString(14);

                    String tid = cursor.getString(15);
                    String ttid = cursor.getString(16);
                    String tuid = cursor.getString(17);
                    String tuname = cursor.getString(18);
                    String uid = cursor.getString(19);
                    String timage = cursor.getString(20);
                    String uname = cursor.getString(21);
                    String send_status = cursor.getString(22);
                    String send_id = cursor.getString(23);
                    String notifyTime = cursor.getString(24);
                    String isRed = cursor.getString(25);
                    String s1 = cursor.getString(26);
                    String s2 = cursor.getString(27);
                    String s3 = cursor.getString(28);
                    String s4 = cursor.getString(29);
                    String isNetwrok = cursor.getString(30);
                    String begintime = cursor.getString(31);
                    String isHandle = cursor.getString(32);

                    tempBtn.setCanCancle(canCancle);
                    tempBtn.setCanComplete(canComplete);
                    tempBtn.setCanGiveup(canGiveup);
                    tempBtn.setCanRefuse(canRefuse);

                    tempStatusCount.setCompeletsize(compeletsize);
					Logger.d(TAG, "statusCount=Compeletsize==qu="+compeletsize);
                    tempStatusCount.setGiveupsize(giveupsize);

                    tempStatusCount.setRefusesize(refusesize);
                    tempTask.setStatusCount(tempStatusCount);

                    tempTask.setId(id);
                    tempTask.setCreatetime(createTime);
                    tempTask.setUpdatetime(updateTime);
                    tempTask.setContent(content);
                    tempTask.setStatus(status);
                    tempTask.setTstatus(tstatus);

                    tempTask.setTitle(title);
                    tempTask.setBtn(tempBtn);

                    tempTask.setNotifyTime(notifyTime);
                    List<Time> list = new ArrayList<Time>();
                    Time time = new Time();
                    time.setT(notifyTime);
                    list.add(time);
                    tempTask.setNotifyCron(list);

                    tempTask.setTid(tid);
                    tempTask.setTtid(ttid);
                    tempTask.setTuid(tuid);
                    tempTask.setTuname(tuname);
                    tempTask.setUid(uid);
                    tempTask.setTimage(timage);
                    tempTask.setUname(uname);
                    tempTask.setSend_status(send_status);
                    tempTask.setSend_id(send_id);

                    tempTask.setMtype(mytpe);
                    tempTask.setIsRed(isRed);
                    tempTask.setS1(s1);
                    tempTask.setS2(s2);
                    tempTask.setS3(s3);
                    tempTask.setS4(s4);
                    tempTask.setIsNetwrok(isNetwrok);
                    tempTask.setBegintime(begintime);
                    tempTask.setIsHandle(isHandle);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return tempTask;
    }


    /**
     * 查询历史提醒或者任务
     *
     * @param tableName
     * @return
     */
    public List<Task> queryHisTask(String tableName,int page, String u_uid, String status) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // buildsql runs before the check below and calls split on status, so status must not be
        // null. For "" or "-100" its result is simply replaced.
        String sqlsub = buildsql(status);
        // Both "" and "-100" mean no extra filter on the target-side branch of the query.
        if(status.equals("") || status.equals("-100")){
            sqlsub="";
        }
        List<Task> taslList = new ArrayList<Task>();
        if (db.isOpen() == true) {
            // Only 30 columns are read. isNetwrok, begintime and isHandle are absent, so those
            // fields stay unset on tasks returned from history.
            String columns[] = {"id", "createtime", "updatetime", "content", "status",
                    "tstatus", "mtype", "title", "canCancle", "canComplete",
                    "canGiveup", "canRefuse", "compeletsize", "giveupsize",
                    "refusesize", "tid", "ttid", "tuid", "tuname", "uid",
                    "timage", "uname", "send_status", "send_id","notifyTime", "isRed", "s1", "s2", "s3", "s4"};
            // The target branch takes tstatus -4 rows not of mtype 2, narrowed by the buildsql
            // fragment. The owner branch takes mtype 2 rows whose status equals the bound status
            // text. Both branches keep only rows with status below 1. For example, status "-2"
            // puts " and (status=-2)" into the first branch and binds "-2" in the second.
            String selection="((tuid=? and tstatus=-4 and mtype<>2"+sqlsub+") OR (uid =? and mtype=2 and status =?)) and status<1" ;

            // The three placeholders bind in order: u_uid for tuid, u_uid for uid, and the raw
            // status string for the owner branch.
            String[] selectionArgs = {u_uid, u_uid, status};
            String groupBy = null;
            String having = null;
            String orderBy = "updatetime desc";
            // History pages hold 10 rows, against 20 for working tasks: page 2 gives "10,10", that
            // is rows 11 to 20.
            int pageSize = 10;
            String limit = ((page-1)*pageSize)+","+pageSize;  //page=1:0-9,page=2:10-19
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);

            Logger.d("  ", "limit===" + ((page - 1) * pageSize) + "--=--" + pageSize * page);
            // As in queryWorkingTask, zero rows leads to return null, not to the empty list
            // allocated above.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    Task tempTask = new Task();
                    Btn tempBtn = new Btn();
                    StatusCount tempStatusCount = new StatusCount();
                    String id = cursor.getString(0);
                    String createTime = cursor.getString(1);
                    String updateTime = cursor.getString(2);
                    String content = cursor.getString(3);
                    // Named status1 because a local called status would clash with the parameter
                    // that is still bound in the query.
                    String status1 = cursor.getString(4);
                    String tstatus = cursor.getString(5);
                    String mytpe = cursor.getString(6);
                    String title = cursor.getString(7);
                    String canCancle = cursor.getString(8);
                    String canComplete = cursor.getString(9);
                    String canGiveup = cursor.getString(10);
                    String canRefuse = cursor.getString(11);
                    String compeletsize = cursor.getString(12);
                    String giveupsize = cursor.getString(13);
                    String refusesize = cursor.getString(14);

                    String tid = cursor.getString(15);
                    String ttid = cursor.getString(16);
                    String tuid = cursor.getString(17);
                    String tuname = cursor.getString(18);
                    String uid = cursor.getString(19);
                    String timage = cursor.getString(20);
                    String uname = cursor.getString(21);
                    String send_status = cursor.getString(22);
                    String send_id = cursor.getString(23);
                    String notifyTime = cursor.getString(24);
                    String isRed = cursor.getString(25);
                    String s1 = cursor.getString(26);
                    String s2 = cursor.getString(27);
                    String s3 = cursor.getString(28);
                    String s4 = cursor.getString(29);

                    tempBtn.setCanCancle(canCancle);
                    tempBtn.setCanComplete(canComplete);
                    tempBtn.setCanGiveup(canGiveup);
                    tempBtn.setCanRefuse(canRefuse);

                    tempStatusCount.setCompeletsize(compeletsize);
					Logger.d(TAG, "statusCount=Compeletsize==qu="+compeletsize);
                    tempStatusCount.setGiveupsize(giveupsize);

                    tempStatusCount.setRefusesize(refusesize);
                    tempTask.setStatusCount(tempStatusCount);
                    tempTask.setId(id);
                    tempTask.setCreatetime(createTime);
                    tempTask.setUpdatetime(updateTime);
                    tempTask.setContent(content);
                    tempTask.setStatus(status1);
                    tempTask.setTstatus(tstatus);

                    tempTask.setTitle(title);
                    tempTask.setBtn(tempBtn);

                    tempTask.setNotifyTime(notifyTime);
                    List<Time> list = new ArrayList<Time>();
                    Time time = new Time();
                    time.setT(notifyTime);
                    list.add(time);
                    tempTask.setNotifyCron(list);

                    tempTask.setTid(tid);
                    tempTask.setTtid(ttid);
                    tempTask.setTuid(tuid);
                    tempTask.setTuname(tuname);
                    tempTask.setUid(uid);
                    tempTask.setTimage(timage);
                    tempTask.setUname(uname);
                    tempTask.setSend_status(send_status);
                    tempTask.setSend_id(send_id);

                    tempTask.setMtype(mytpe);
                    tempTask.setIsRed(isRed);
                    tempTask.setS1(s1);
                    tempTask.setS2(s2);
                    tempTask.setS3(s3);
                    tempTask.setS4(s4);
                    taslList.add(tempTask);
                }
                cursor.close();
                return taslList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据逗号分隔的状态值拼接附加查询条件
     *
     * @param status
     * @return
     */
    public String buildsql(String status){
        // Codes are split on commas and each is trimmed below, so "-3, 0" and "-3,0" build the
        // same fragment.
        String[] arr = status.split(",");
        HashMap<String,String> map = new HashMap<String,String>();
        // Each known code maps to one SQL condition: -3 to s1>0, -2 to status=-2, -1 to s2>0 and 0
        // to s3>0.
        map.put("-3", "s1>0");
        map.put("-2", "status=-2");
        map.put("-1", "s2>0");
        map.put("0", "s3>0");
        StringBuffer buf = new StringBuffer();
        buf.append(" and (");
        // i counts the codes already appended, so " or " goes only between conditions and never
        // before the first.
        int i = 0;
        for(String s : arr){
            if(i > 0){
                buf.append(" or ");
            }
            // A code not among the four keys gets null from the map, and StringBuffer appends that
            // as the text null. Trace for "-3, 0": the split gives "-3" and " 0", trimming gives
            // "-3" and "0", and the result is " and (s1>0 or s3>0)".
            buf.append(map.get(s.trim()));
            i++;
        }
        // The leading " and (" and this closing parenthesis make the result ready to append inside
        // the first branch of queryHisTask's selection.
        buf.append(")");
        return buf.toString();
    }

    /**
     * 插入任务详情数据
     *
     * @param tableName
     * @param id
     * @param jsonString
     */
    public void insertTaskDeatil(String tableName, String id, String jsonString) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            // This ContentValues is used only on the insert branch; updateTaskDetail builds its
            // own.
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("jsonString", jsonString);// json字符串
            // Upsert: an existing id gets its jsonString replaced, otherwise a new row is added,
            // so repeated saves of one id keep a single row.
            if (queryById(id, tableName)) {
                updateTaskDetail(tableName, id, jsonString);
            } else {
                long returnId = db.insert(tableName, "id", cv);
                Log.i(TAG, "TaskListSave=====returnId: " + returnId);
            }
        }
    }

    /**
     * 更新任务详情数据
     *
     * @param tableName
     * @param id
     * @param jsonString
     */
    public static void updateTaskDetail(String tableName, String id, String jsonString) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("jsonString", jsonString);
            // Changes only the row with this id; when there is none, nothing is inserted, so first
            // saves must go through insertTaskDeatil.
            db.update(tableName, cv, "id = ?", new String[]{id + ""});
        }
    }

    /**
     * 查询所有任务详情数据
     */
    public static void queryTaskDetail() {

    }

    /**
     * 根据Id查询任务详情
     *
     * @param tableName
     * @param id
     * @return
     */
    public static String queryTaksDetailById(String tableName, String id) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String columns[] = {"id", "jsonString", // json字符串
            };
            String selection = "id = ?";
            String[] selectionArgs = {id + ""};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            // moveToFirst is false for an empty result. Only the first matching row's json is
            // returned, and an unknown id yields null.
            if (cursor != null && cursor.moveToFirst()) {
                // The id value is read and discarded; only column 1 is returned.
                cursor.getString(0);
                String jsonString = cursor.getString(1); // json字符串
                cursor.close();
                return jsonString;
            }
            // Reached when no row matched; the cursor is closed before the method falls through to
            // return null.
            cursor.close();
        }
        return null;
    }

    /**
     * 把所有群组名称作为一个表字段插入表
     *
     * @param goupName
     */
    public void insertGroupName(Friend goupName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            // The id comes from the Friend, and no existence check precedes the insert below.
            cv.put("groupName", goupName.getGroupName());
            cv.put("id", goupName.getId());
            cv.put("ring", goupName.getRing());
            cv.put("uid", goupName.getUid());
            cv.put("usersize", goupName.getUsersize());
            cv.put("remark", goupName.getRemark());

            // The table is always groupName, whatever name the caller uses elsewhere. Repeated
            // calls add rows, since nothing here updates an existing group.
            long id = db.insert("groupName", "groupName", cv);
            Log.i(TAG, "id: " + id);
        }
    }

    /**
     * 查询所有群组名称
     */
    public List<Friend> queryAllGroupName() {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            // Columns are read by index in this order, which is not the order the Friend
            // constructor takes them.
            String columns[] = {"id", "groupName", "ring", "uid", "usersize",
                    "remark"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query("groupName", columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                List<Friend> groupNameList = new ArrayList<Friend>();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String groupName = cursor.getString(1);
                    String ring = cursor.getString(2);
                    String uid = cursor.getString(3);
                    String usersize = cursor.getString(4);
                    String remark = cursor.getString(5);
                    // Arguments go in the order id, uid, groupName, remark, ring, usersize. A
                    // change to the column array or to that constructor must keep the two in step.
                    groupNameList
                            .add(new Friend(id, uid, groupName, remark, ring, usersize));
                }
                cursor.close();
                return groupNameList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // Null, not an empty list, when the table has no rows.
        return null;
    }

    /**
     * 插入一群组成员
     *
     * @param goupUser
     * @param tableName
     */
    public void insertGroupMember(GroupUsers goupUser, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", goupUser.getId());
            cv.put("name", goupUser.getName());
            cv.put("loginName", goupUser.getLoginName());
            cv.put("uid", goupUser.getUid());
            cv.put("tel", goupUser.getTel());
            cv.put("remark", goupUser.getRemark());
            cv.put("gid", goupUser.getGid());
            cv.put("image", goupUser.getImage());
            // Plain insert with no existence check; changing an existing member goes through
            // updateGroupMember instead.
            long id = db.insert(tableName, "name", cv);
            Log.i(TAG, "id: " + id);
        }
    }

    /**
     * 删除某一个朋友
     *
     * @param id
     */
    public void delete(String id, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {

            // Every row with this id is deleted; result is 0 when nothing matched.
            String whereClause = "id = ?";
            String[] whereArgs = {id + ""};
            int result = db.delete(tableName, whereClause, whereArgs);

            Log.i(TAG, "删除了: " + result + "行");
        }
    }

    /**
     * 更新群组朋友信息
     *
     * @param tableName
     * @param id
     * @param friend
     */
    public void updateGroupMember(String tableName, String id,
                                  GroupUsers friend) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("uid", friend.getUid());
            cv.put("gid", friend.getGid());
            cv.put("remark", friend.getRemark());
            cv.put("loginName", friend.getLoginName());
            cv.put("name", friend.getName());
            cv.put("tel", friend.getTel());
            cv.put("id", friend.getId());
            cv.put("image", friend.getImage());
            // The row is found by the id parameter while the id column is set from friend, so a
            // differing friend.getId() also changes the row's id.
            int result = db.update(tableName, cv, "id = ?", new String[]{id + ""});
            Log.i(TAG, "修改了: " + result + "行");
        }
    }

    /**
     * 查询群组所有成员
     *
     * @param tableName
     * @return
     */
    public List<GroupUsers> queryGroupMember(String tableName, String checkId) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // Allocated up front but returned only when rows exist; a group with no members gives
        // null.
        List<GroupUsers> groupMemberList = new ArrayList<GroupUsers>();
        if (db.isOpen() == true) {
            String columns[] = {"id", "name", "uid", "gid", "remark",
                    "loginName", "tel", "image"};
            // Members are filtered by group id, so one table can hold the members of several
            // groups.
            String selection = "gid = ?";
            String[] selectionArgs = {checkId + ""};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String uid = cursor.getString(2);
                    String gid = cursor.getString(3);
                    String remark = cursor.getString(4);
                    String loginName = cursor.getString(5);
                    String tel = cursor.getString(6);
                    String image = cursor.getString(7);
                    // The constructor arguments follow the column array's order exactly.
                    groupMemberList.add(new GroupUsers(id, name, uid, gid, remark,
                            loginName, tel, image));
                }
                cursor.close();
                return groupMemberList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据某个id值 查询某个表是否有这条数据
     *
     * @param id
     * @param tableName
     * @return
     */
    public Boolean queryById(String id, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String columns[] = {"id"};
            String selection = "id = ?";
            String[] selectionArgs = {id + ""};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            // moveToFirst succeeds when at least one row has the id, so the answer is true for one
            // or several matches; the boxed Boolean returned is never null.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询单个uid,是否在表里
     *
     * @param uid
     * @param tableName
     * @return
     */
    public Boolean queryByUid(String uid, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String columns[] = {"uid"};
            String selection = "uid = ?";
            String[] selectionArgs = {uid + ""};
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy);
            // Same test as queryById but on the uid column; insertUsersList relies on it to skip
            // users already stored.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 插入一个个人朋友
     *
     * @param friendList
     * @param tableName
     */
    public void insertFriendList(List<Friend> friendList, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            // A null list throws and an empty list writes nothing. Each entry is handled on its
            // own with no transaction, so a failure partway leaves the earlier rows written.
            for (int i = 0; i < friendList.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("fid", friendList.get(i).getFid());
                cv.put("createtime", friendList.get(i).getCreatetime());
                cv.put("id", friendList.get(i).getId());
                cv.put("inviterid", friendList.get(i).getInviterid());
                cv.put("loginName", friendList.get(i).getLoginName());
                cv.put("name", friendList.get(i).getName());
                cv.put("remark", friendList.get(i).getRemark());
                cv.put("tel", friendList.get(i).getTel());
                cv.put("uid", friendList.get(i).getUid());
                cv.put("image", friendList.get(i).getImage());
                // Upsert per friend by id: existing rows go through updateFriendTable, and new
                // ones are inserted with the ContentValues built above.
                if (queryById(friendList.get(i).getId(), tableName)) {
                    updateFriendTable(tableName, friendList.get(i).getId(),
                            friendList.get(i));
                } else {
                    // fid is the null-column hack, which has no effect because cv is never empty.
                    long id = db.insert(tableName, "fid", cv);
                    Log.i(TAG, "friendList=====id: " + id);
                }
            }
        }
    }

    /**
     * 查询所有朋友
     */
    public List<Friend> queryAllFriend(String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String columns[] = {"id", "createtime", "fid", "inviterid",
                    "loginName", "name", "remark", "tel", "uid", "image"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                List<Friend> friendList = new ArrayList<Friend>();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String createtime = cursor.getString(1);
                    String fid = cursor.getString(2);
                    String inviterid = cursor.getString(3);
                    String loginName = cursor.getString(4);
                    String name = cursor.getString(5);
                    String remark = cursor.getString(6);
                    String tel = cursor.getString(7);
                    String uid = cursor.getString(8);
                    String image = cursor.getString(9);
                    // Constructor order is id, uid, fid, createtime, inviterid, remark, loginName,
                    // name, tel, image, which differs from the column order; both must change
                    // together.
                    friendList.add(new Friend(id, uid, fid, createtime, inviterid,
                            remark, loginName, name, tel, image));
                }
                cursor.close();
                return friendList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // Null when the table is empty.
        return null;
    }

    /**
     * 更新朋友信息
     *
     * @param tableName
     * @param id
     * @param friend
     */
    public void updateFriendTable(String tableName, String id, Friend friend) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", friend.getId());
            cv.put("createtime", friend.getCreatetime());
            cv.put("fid", friend.getFid());
            cv.put("inviterid", friend.getInviterid());
            cv.put("loginName", friend.getLoginName());
            cv.put("name", friend.getName());
            cv.put("remark", friend.getRemark());
            cv.put("tel", friend.getTel());
            cv.put("uid", friend.getUid());
            cv.put("image", friend.getImage());
            // Rewrites all ten columns of the row with this id, including the id column, which
            // takes friend.getId().
            int result = db.update(tableName, cv, "id = ?", new String[]{id + ""});
            Log.i(TAG, "修改了: " + result + "行");
        }
    }

    /**
     * 插入限界以内的全部用户
     *
     * @param UserList
     * @param tableName
     */
    public void insertUsersList(List<User> UserList, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            for (int i = 0; i < UserList.size(); i++) {
                ContentValues cv = new ContentValues();

                // No id column is written; rows are keyed by uid for the existence check below.
                cv.put("uid", UserList.get(i).getUid());
                cv.put("image", UserList.get(i).getImage());
                cv.put("isfriend", UserList.get(i).getIsfriend());
                cv.put("loginName", UserList.get(i).getLoginName());
                cv.put("name", UserList.get(i).getName());
                cv.put("tel", UserList.get(i).getTel());
                // Users whose uid is already stored are skipped, not updated, so later changes to
                // their image, name or friend flag are not saved by this method.
                if (!queryByUid(UserList.get(i).getUid(), tableName)) {
                    long id = db.insert(tableName, "id", cv);
                    Log.i(TAG, "friendList=====id: " + id);
                }
            }
        }
    }

    /**
     * 查询所有用户
     */
    public List<User> queryAllUser(String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String columns[] = {"uid", "image", "isfriend", "loginName",
                    "name", "tel"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                List<User> UserList = new ArrayList<User>();
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(0);
                    String image = cursor.getString(1);
                    String isfriend = cursor.getString(2);
                    String loginName = cursor.getString(3);
                    String name = cursor.getString(4);
                    String tel = cursor.getString(5);
                    // Constructor order is isfriend, loginName, name, tel, uid, image.
                    UserList.add(new User(isfriend, loginName, name, tel, uid,
                            image));
                }
                cursor.close();
                return UserList;
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 插入一条消息数据
     *
     * @param msgInfo
     * @param tableName
     */
    public void insertMessage(MessageInfo msgInfo, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();

            // The id column is filled from getMsgId().
            cv.put("id", msgInfo.getMsgId());
            cv.put("title", msgInfo.getTitle());
            cv.put("message", msgInfo.getMessage());
            cv.put("tid", msgInfo.getTid());
            cv.put("isRead", msgInfo.isRead());

            // Plain insert with no existence check; the rowid is only logged.
            long id = db.insert(tableName, "title", cv);

            Log.i(TAG, "id: " + id);
        }
    }

    /**
     * 新的朋友请求
     *
     * @param tableName
     * @param request
     */
    public void insertNewFrindAuthDataToTable(String tableName,
                                              NewFriendAuth request) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", request.getId());
            cv.put("fid", request.getFid());
            cv.put("image", request.getImage());
            cv.put("inviterid", request.getInviterid());
            cv.put("issq", request.getIssq());
            cv.put("loginName", request.getLoginName());
            cv.put("name", request.getName());
            cv.put("remark", request.getRemark());
            cv.put("sq_image", request.getSq_image());
            cv.put("sq_loginName", request.getSq_loginName());
            cv.put("sq_name", request.getSq_name());
            cv.put("sq_tel", request.getSq_tel());
            cv.put("status", request.getStatus());
            cv.put("tel", request.getTel());
            cv.put("uid", request.getUid());
            cv.put("updatetime", request.getUpdatetime());
            cv.put("createtime", request.getCreatetime());

            // Existing ids are updated through updateNewFriendAuthTable, which writes only status
            // and updatetime, so the other fields of a request keep their first stored values.
            if (queryById(request.getId(), tableName)) {
                updateNewFriendAuthTable(tableName, request.getId(), request);
            } else {
                long id = db.insert(tableName, "id", cv);

                Log.i(TAG, "TaskListSave=====id: " + id);
            }
        }
    }

    /**
     * 查询新的朋友列表
     */
    public static List<NewFriendAuth> queryNewFriendAuthTable(String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // Returned as is, so this read gives an empty list, not null, when there are no rows or
        // the handle is not open.
        List<NewFriendAuth> newFriendList = new ArrayList<NewFriendAuth>();
        if (db.isOpen() == true) {
            String columns[] = {"id", "fid", "image", "inviterid", "issq",
                    "loginName", "name", "remark", "sq_image", "sq_loginName",
                    "sq_name", "sq_tel", "status", "tel", "uid", "updatetime",
                    "createtime"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            // Newest update first; the null limit passed below reads every row.
            String orderBy = "updatetime desc";
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String fid = cursor.getString(1);
                    String image = cursor.getString(2);
                    String inviterid = cursor.getString(3);
                    String issq = cursor.getString(4);
                    String loginName = cursor.getString(5);
                    String name = cursor.getString(6);
                    String remark = cursor.getString(7);
                    String sq_image = cursor.getString(8);
                    String sq_loginName = cursor.getString(9);
                    String sq_name = cursor.getString(10);
                    String sq_tel = cursor.getString(11);
                    String status = cursor.getString(12);
                    String tel = cursor.getString(13);
                    String uid = cursor.getString(14);
                    String updatetime = cursor.getString(15);
                    String createtime = cursor.getString(16);

                    // Constructor order is id, uid, fid, createtime, inviterid, remark, loginName,
                    // name, tel, image, sq_loginName, sq_name, sq_tel, sq_image, issq, updatetime,
                    // status, which differs from the column order.
                    newFriendList.add(new NewFriendAuth(id, uid, fid, createtime,
                            inviterid, remark, loginName, name, tel, image,
                            sq_loginName, sq_name, sq_tel, sq_image, issq,
                            updatetime, status));
                }
                cursor.close();

            } else if (cursor != null) {
                cursor.close();
            }
        }
        return newFriendList;
    }

    /**
     * 更新新朋友请求信息
     *
     * @param tableName
     * @param id
     * @param friend
     */
    public static void updateNewFriendAuthTable(String tableName, String id,
                                                NewFriendAuth friend) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            // Only these two columns change; the rest of the request row is left as stored.
            cv.put("status", friend.getStatus());
            cv.put("updatetime", friend.getUpdatetime());
            int result = db.update(tableName, cv, "id = ?", new String[]{id + ""});
            Log.i(TAG, "修改了: " + result + "行");
        }
    }

    /**
     * 删除某一个朋友请求
     *
     * @param id
     */
    public static void deleteNewFriendAuthTableById(String tableName, String id) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            String whereClause = "id = ?";
            String[] whereArgs = {id + ""};
            // result is 0 when no request has this id.
            int result = db.delete(tableName, whereClause, whereArgs);

            Log.i(TAG, "删除了: " + result + "行");
        }
    }

    /**
     * 插入历史消息数据
     *
     * @param hisList
     */
    public void insetHisMsgToTable(List<HisMsgInfo.HisMsgInfoSub> hisList) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            // A null list throws. getContent() is dereferenced for every entry, so each entry must
            // carry a content object.
            for (int i = 0; i < hisList.size(); i++) {
                HisMsgInfo.HisMsgInfoSub tempInfo = hisList.get(i);
                Logger.d(TAG, "======msgType====" + tempInfo.getContent().getMsgType());
                ContentValues cv = new ContentValues();
                cv.put("id", tempInfo.getId());
                cv.put("uid", tempInfo.getUid());
                cv.put("msgtime", tempInfo.getMsgtime());

                cv.put("content", tempInfo.getContent().getContent());
                cv.put("title", tempInfo.getContent().getTitle());
                cv.put("msgType", tempInfo.getContent().getMsgType());
                cv.put("msg_id", tempInfo.getContent().getMsg_id());
                cv.put("ring", tempInfo.getContent().getRing());
                cv.put("sendno", tempInfo.getContent().getSendno());
                cv.put("tid", tempInfo.getContent().getTid());
                // Always writes to Constant.HIS_MSG_INFO with no existence check, so saving the
                // same messages again adds rows. queryHisMsgToTable reads them back only when it
                // is given that table name.
                long id = db.insert(Constant.HIS_MSG_INFO, "uid", cv);

                Logger.d(TAG, "insetHisMsgToTable==id==" + id);
            }

        }
    }

    /**
     * 查询历史消息数据
     *
     * @param tableName
     * @return
     */
    public List<HisMsgInfo.HisMsgInfoSub> queryHisMsgToTable(String tableName, int page) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        List<HisMsgInfo.HisMsgInfoSub> hisMsgList = new ArrayList<HisMsgInfo.HisMsgInfoSub>();
        if (db.isOpen() == true) {

            String[] columns = {"uid", "msgtime", "content", "title", "id",
                    "msgType", "msg_id", "ring", "sendno", "tid"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            // Newest message time first.
            String orderBy = "msgtime desc";
            int pageSize = 10;
            // Ten rows per page, with pages counted from 1: page 3 gives "20,10".
            String limit = ((page - 1) * pageSize) + "," + pageSize;
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
            Logger.d("  ", "limit===" + ((page - 1) * pageSize) + "--=--" + pageSize * page);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String uid = cursor.getString(0);
                    String msgtime = cursor.getString(1);
                    String content = cursor.getString(2);
                    String title = cursor.getString(3);
                    String id = cursor.getString(4);
                    String msgType = cursor.getString(5);
                    String msg_id = cursor.getString(6);
                    String ring = cursor.getString(7);
                    String sendno = cursor.getString(8);
                    String tid = cursor.getString(9);

                    HisMsgInfo info = new HisMsgInfo();
                    // The inner classes need an enclosing instance, so a throwaway HisMsgInfo is
                    // created for each row.
                    HisMsgInfo.HisMsgInfoSub tempInfo = info.new HisMsgInfoSub();
                    // The content object is built from a second, separate HisMsgInfoSub and then
                    // attached to tempInfo through setContent.
                    HisMsgInfo.HisMsgInfoSub.ContentInfo tempContent = info.new HisMsgInfoSub().new ContentInfo(
                            title, content);
                    tempContent.setTitle(title);
                    tempContent.setContent(content);
                    tempContent.setMsgType(msgType);
                    tempContent.setRing(ring);
                    tempContent.setTid(tid);
                    tempContent.setMsg_id(msg_id);
                    tempContent.setSendno(sendno);

                    tempInfo.setContent(tempContent);
                    tempInfo.setMsgtime(msgtime);
                    tempInfo.setUid(uid);
                    tempInfo.setId(id);

                    hisMsgList.add(tempInfo);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        // An empty list, not null, when nothing is stored or the page lies past the end.
        return hisMsgList;
    }

    /**
     * 组装历史推送数据的更新值（不写入数据库）
     *
     * @param info
     */
    public static void updateHisMsgToTable(HisMsgInfo.HisMsgInfoSub info) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            // cv is never passed to the database and is dropped at the end of the block, so no row
            // changes. The call's only effects are the lazy open and the getContent() dereference,
            // which throws when content is null.
            ContentValues cv = new ContentValues();
            cv.put("uid", info.getUid());
            cv.put("msgtime", info.getMsgtime());

            cv.put("content", info.getContent().getContent());
        }

    }

    /**
     * 插入本地任务或者提醒
     *
     * @param taskInfo
     * @param tableName
     */
    public void insertLocalRemind(LocalRemindInfo taskInfo, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", taskInfo.getId());
            cv.put("content", taskInfo.getContent());
            cv.put("begintime", taskInfo.getBegintime());
            cv.put("notifyCron", taskInfo.getNotifyCron());
            cv.put("title", taskInfo.getTitle());
            cv.put("ring", taskInfo.getRing());
            // No existence check is made, and the returned rowid is ignored, so a failed insert
            // goes unnoticed.
            db.insert(tableName, "id", cv);
        }
    }

    /**
     * 查询本地数据库的信息
     *
     * @param tableName
     * @return
     */
    public List<LocalRemindInfo> queryLocalRemind(String tableName) {
        // Created before the handle is touched, so an empty table or a closed handle yields this
        // empty list.
        List<LocalRemindInfo> localRemindList = new ArrayList<LocalRemindInfo>();
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {

            String[] columns = {"id", "content", "begintime", "notifyCron",
                    "title", "ring"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            // Reminders come back ordered by begintime, descending.
            String orderBy = "begintime desc";
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String content = cursor.getString(1);
                    String begintime = cursor.getString(2);
                    String notifyCron = cursor.getString(3);
                    String title = cursor.getString(4);
                    String ring = cursor.getString(5);
                    LocalRemindInfo tempInfo = new LocalRemindInfo();
                    tempInfo.setId(id);
                    tempInfo.setContent(content);
                    tempInfo.setBegintime(begintime);
                    tempInfo.setNotifyCron(notifyCron);
                    tempInfo.setTitle(title);
                    tempInfo.setRing(ring);
                    localRemindList.add(tempInfo);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return localRemindList;
    }

    /**
     * 插入无网络的提醒或者任务
     *
     * @param taskInfo
     * @param tableName
     */
    public void insertNoNetwork(NoNetworkInfo taskInfo, String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {
            ContentValues cv = new ContentValues();
            cv.put("id", taskInfo.getId());
            cv.put("status", taskInfo.getStatus());
            cv.put("remark", taskInfo.getRemark());
            // Each call adds a row, and this class has no update method for these records.
            db.insert(tableName, "id", cv);
        }
    }

    /**
     * 查询所有无网络的数据库的信息
     *
     * @param tableName
     * @return
     */
    public List<NoNetworkInfo> queryNoNetwork(String tableName) {
        List<NoNetworkInfo> NoNetworkList = new ArrayList<NoNetworkInfo>();
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        if (db.isOpen() == true) {

            String[] columns = {"id", "status", "remark"};
            String selection = null; // 根据条件查询 丢弃的
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            // No order is given, so rows come back in whatever order SQLite chooses.
            Cursor cursor = db.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String status = cursor.getString(1);
                    String remark = cursor.getString(2);
                    NoNetworkInfo tempInfo = new NoNetworkInfo();
                    tempInfo.setId(id);
                    tempInfo.setStatus(status);
                    tempInfo.setRemark(remark);
                    NoNetworkList.add(tempInfo);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return NoNetworkList;
    }

    /**
     * 判断某张表是否存在
     *
     * @param tableName 表名
     * @return
     */
    public boolean tableExist(String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        boolean result = false;
        // Null is rejected before querying, since binding a null argument to rawQuery would throw.
        if (tableName == null) {
            return false;
        }
        // There is no isOpen check here. Any exception, including one from a closed handle, is
        // swallowed and leaves result false.
        try {
            // sqlite_master lists the schema. count(*) always returns exactly one row, and the
            // bound name is matched exactly.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除旧的表
     *
     * @param table
     */
    public void DeleteDatabase(String table) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // Empties the table rather than removing it. The existence check keeps a missing table
        // from raising an error.
        if (tableExist(table)) {
            // The table name is placed into the SQL text unquoted, so it must be a plain table
            // name.
            db.execSQL("DELETE FROM " + table);
        }

    }

    /**
     * 删除数据库里的某张表格
     *
     * @param tableName
     */

    public void DeleteTable(String tableName) {
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // IF EXISTS makes dropping a missing table a no-op. There is no isOpen check, and the name
        // goes into the SQL text directly.
        db.execSQL(" DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * 删除某一个数据库
     *
     * @param dbName
     */
    public void DeletaDb(String dbName) {
        // The handle is opened here only to learn its file path. deleteDatabase also removes
        // journal and other side files and returns whether anything was deleted; that result is
        // ignored, so a missing file goes unreported.
        if (db == null) {
            db = DatabaseManager.getInstance().openDatabase();
        }
        // SQLite has no DROP DATABASE: a database is a file, here one beside the open database.
        SQLiteDatabase.deleteDatabase(new File(new File(db.getPath()).getParentFile(), dbName));
    }
    /**
     * 关闭数据库的方法
     */
    public static void closeDBManager() {
        // Cleared with the close, so the lazy open in the other methods runs again.
        DatabaseManager.getInstance().closeDatabase();
        db = null;
    }
}

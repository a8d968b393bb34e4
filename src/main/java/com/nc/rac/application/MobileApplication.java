/*
 * Keeps the process-wide state of the app. onCreate stores the instance for getIntansce, sets the
 * two update flags in vars to true, puts the shared tag map under "commonTags" and starts the push
 * SDK with debug logging. Activities register through addActivity and removeActivity, so killSelf
 * can finish every one of them and then end the process. The current user is a static field,
 * created empty on first read until setUser replaces it.
 */
package com.nc.rac.application;

import android.app.Activity;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nc.rac.dao.model.UserTag;
import com.nc.rac.pojo.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MobileApplication extends MultiDexApplication {
    public static final String DATABYDATE = "datasByDateUpdated";
    public static final String DATABYTAG = "datasByTagUpdated";
    /**
     * There is one static map for the whole process. onCreate puts this same instance into vars
     * under "commonTags", so a change made through either reference is seen through both.
     */
    private static LinkedHashMap<String, UserTag> mUserTagLinkedHashMap = new LinkedHashMap<String, UserTag>();
    public HashMap<String, Object> vars = new HashMap<>();
    /**
     * Set in onCreate, so getIntansce returns null before the application has been created.
     */
    private static MobileApplication intansce;
    private List<Activity> activityList = new ArrayList<Activity>();
    private static User user;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        intansce = this;
        vars.put(DATABYDATE, true);
        vars.put(DATABYTAG, true);
        vars.put("commonTags", mUserTagLinkedHashMap);
        JPushInterface.setDebugMode(true); 	//打印日志
        JPushInterface.init(this);
    }

    public static MobileApplication getIntansce() {
        return intansce;
    }

    public int getActivityListSize() {
        return activityList.size();
    }

    public void removeActivity(Activity activity) {
        // remove(Object) drops only the first matching entry, so an activity added twice stays in
        // the list once.
        if (activityList.contains(activity))
            activityList.remove(activity);
    }

    /**
     * 关联所有activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void killSelf() {

        Log.e(this.getClass().getName(), "程序退出！");
        try {
            for (Activity activity : activityList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            Log.w(this.getClass().getName(), e.getMessage());
        } finally {
            // This runs in finally, so the process exits even if finishing an activity throws.
            System.exit(0);
        }
    }

    public static User getCurrentUser() {
        // Never returns null. An unset user, or one set to null, is replaced by an empty User, and
        // later reads return that object until setUser is called again.
        if (user == null)
            user = new User();
        return user;
    }

    public static void setUser(User user) {

        MobileApplication.user = user;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();// 回收内存
    }
}

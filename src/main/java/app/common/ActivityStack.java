/*
 * Keeps every tracked screen in one static list in the order they were pushed. Other code reads
 * the newest with top, drops one with remove, or closes all screens, or all but the login screen.
 * Both fields are static, so the instance from getInstance is only a handle to that shared list.
 */
package app.common;

import android.app.Activity;

import com.soldero.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:用栈管理多个Activity实例的类.
 */
public class ActivityStack {
    // 当前类的实例对象.
    public static ActivityStack instance = new ActivityStack();
    // Activity列表
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * 获取当前类的实例对象.
     *
     * @return 该类的实例对象.
     */
    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 将Activity对象添加到栈.
     *
     * @param activity	{@link Activity}
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有的Activity.
     */
    public void finishAll() {
        // The size is taken before the loop and the list is cleared only afterwards, so each entry
        // is finished once; null entries are skipped.
        final int SIZE = activities.size();
        for (int i = 0; i < SIZE; i++) {
            if(activities.get(i)!=null){
                activities.get(i).finish();
            }

        }
        activities.clear();
    }

    /**
     * 关闭除登录页以外的所有Activity.
     */
    public void finishAllExceptLogin(){
        final int SIZE = activities.size();
        for (int i = 0; i < SIZE; i++) {
            if(activities.get(i)!=null && !(activities.get(i) instanceof LoginActivity)){
                activities.get(i).finish();
            }
        }
        // The login screen stays open, so it stays tracked.
        for (int i = SIZE - 1; i >= 0; i--) {
            if (!(activities.get(i) instanceof LoginActivity)) {
                activities.remove(i);
            }
        }
    }

    /**
     * 在列表移除Activity对象.
     */
    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * @return 栈尖的Activity对象.
     */
    public Activity top() {
        if (activities.size() >= 1) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }
    }
}

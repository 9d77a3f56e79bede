/*
 * Robotium test helpers that block the test thread. One polls a ListView until its adapter has
 * rows, one repeats token deletion until none is left, one scrolls a row into view and clicks it,
 * and one scrolls sideways a set number of times with pauses. Each looks up its views through the
 * given Solo.
 */
package com.dy.ebssdk.test.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dy.ebssdk.util.Tools;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

public class TestUtil {

    /**
     * 测试,等待条数变化
     *
     * @param mSolo
     * @param listViewId ListView的id地址，必须时getid
     */
    public static void waitListViewData(Solo mSolo, int listViewId) {
        // The list is polled every 2000 ms while time runs from 0 through 18000. That gives at
        // most 10 checks, about 20 seconds, before the timeout toast.
        int time = 0;

        ListView lv = (ListView) mSolo.getView(listViewId);
        // A view that is not found ends the wait at once, with no toast.
        if (lv == null) {
            return;
        }

        do {
            mSolo.sleep(2000);
            if (lv.getAdapter() != null && lv.getAdapter().getCount() > 0) {
                return;
            }

            time += 2000;
        } while (time < 20000);
        Tools.toastLong(mSolo.getCurrentActivity(), "时间超时，还没等到ListView数据");
    }

    /**
     * 每次使用不同用户进行登录前，必须调用该方法
     */
    public static void deleteTok(Context context, Solo mSolo) {
        // There is no attempt limit. The loop returns only once getToken reports null or an empty
        // string, and it sleeps 1.5 s after each deleteToken.
        while (true) {
            Dysso sso = Dysso.createInstance(context);
            String token = Dysso.getToken();
            if (token == null || "".equals(token)) {
                break;
            }
            sso = Dysso.createInstance(context);
            sso.deleteToken();
            mSolo.sleep(1500);
        }
    }

    /**
     * 点击listView的某一个Item，返回listview对象
     */
    public static ListView clickListViewItem(Solo mSolo, int listViewId, int position) {
        ListView lv = (ListView) mSolo.getView(listViewId);
        if (lv != null) {
            mSolo.scrollListToLine(lv, position);
            // getChildAt counts only visible rows, so the adapter position is shifted by the first
            // visible one: position 12 with row 10 at the top gives child 2. Null is returned when
            // either the list or the row is not found.
            View listItem = lv.getChildAt(position - lv.getFirstVisiblePosition());
            if (listItem != null) {
                mSolo.clickOnView(listItem);
            } else lv = null;
        } else lv = null;
        return lv;
    }

    /**
     * 向左或者向右滚动
     *
     * @param mSolo      solo 即CUSAPP
     * @param xs         向左和向右的整数
     * @param repeat     重复次数
     * @param sleepCount 阻塞等到时间
     */
    public static void scroll(Solo mSolo, int xs, int repeat, int sleepCount) {
        for (int i = 0; i < repeat; i++) {
            // xs goes straight to scrollToSide as its side argument, and each scroll is followed
            // by a pause of sleepCount ms.
            mSolo.scrollToSide(xs);
            mSolo.sleep(sleepCount);
        }
    }


}

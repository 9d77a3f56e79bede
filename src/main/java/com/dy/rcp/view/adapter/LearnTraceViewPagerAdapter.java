/*
 * Supplies a view pager with a single page: a study-time fragment built from the data string and
 * the course id, which is passed as decimal text, so 42 becomes "42".
 */
package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dy.rcp.view.fragment.FragmentStudyTime;

public class LearnTraceViewPagerAdapter extends FragmentPagerAdapter {
    private String data;
    private int courseId;

    public LearnTraceViewPagerAdapter(FragmentManager fm, String data, int courseId) {
        super(fm);
        this.data = data;
        this.courseId = courseId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // getCount returns 1, so only position 0 is requested; any other position would get null
        // back.
        switch (position) {
            case 0:
                //加载学习记录详情fragment
                fragment = FragmentStudyTime.newInstance(data, Integer.toString(courseId));
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}

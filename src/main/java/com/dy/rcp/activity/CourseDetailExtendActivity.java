/*
 * Shows one course's detail as a three-page ViewPager (directory, reviews, Q&A) with a tab row and
 * a sliding cursor image under it. The starting intent supplies the first page, the course id, an
 * id stored as uid and whether the course is bought. Tab clicks and page swipes both end in
 * changeBg, which highlights the current tab, and swipes also slide the cursor by one tab width
 * per page. The activity also receives purchase callbacks from the three fragments and pushes the
 * bought state to the other two. Leaving by the back image or the back key returns that state to
 * the caller.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.adapter.CourseDetailExtendAdapter;
import com.dy.rcp.view.fragment.FragmentCDMenuDialog;
import com.dy.rcp.view.fragment.FragmentCourseAQ;
import com.dy.rcp.view.fragment.FragmentCourseDirectory;
import com.dy.rcp.view.fragment.FragmentCourseReviews;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailExtendActivity extends BaseFragmentActivity implements FragmentCourseDirectory.DirectoryBtnClickListener, FragmentCourseReviews.ReviewBtnClickListener, FragmentCourseAQ.AskBtnClickListener {
    private Context context;
    private TextView tittleBarText;
    private ImageView backImageView;

    private ImageView menuImageView;
    private Bundle bundlecheck;
    public int checkId, courseId, uid;
    private boolean hasPurchased;
    // ViewPager
    private ViewPager mViewPager;
    // Fragment
    private FragmentCourseDirectory fragmentDetailDirectory;
    private FragmentCourseReviews fragmentReviews;
    private FragmentCourseAQ fragmentAsk;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    // Cursor
    private ImageView cursorIv;
    private int offSet = 0;
    private int bmpW;
    private int currIndex = 0;
    // Tab
    private TextView directory, reviews, ask;
    private CourseDetailExtendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window that super creates,
        // and the custom title must be requested before setContentView, then filled after it.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.course_detail_extend_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        // Expects the starting intent to carry extras; checkedId picks the first page and should
        // be 0, 1 or 2 to match a tab.
        bundlecheck = this.getIntent().getExtras();
        checkId = bundlecheck.getInt("checkedId");
        courseId = bundlecheck.getInt("courseId");
        uid = bundlecheck.getInt("uid");
        hasPurchased = bundlecheck.getBoolean("hasPurchased");
        context = this;
        // init must run before changeBg because changeBg uses the tab TextViews that init looks
        // up.
        init();
        changeBg(checkId);
    }

    public void init() {
        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        tittleBarText.setText("课程详情");
        backImageView = (ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the purchase flag back to the caller with RESULT_OK so it can refresh its
                // own state after this screen closes.
                Intent intent = new Intent();
                intent.putExtra("hasPurchased", hasPurchased);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        menuImageView = (ImageView) findViewById(R.id.menuImg);
        menuImageView.setVisibility(View.VISIBLE);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundlemenu = new Bundle();
                bundlemenu.putInt("courseId", courseId);
                bundlemenu.putBoolean("hasPurchased", hasPurchased);
                bundlemenu.putInt("courseAuthorId", uid);
                FragmentCDMenuDialog cdAddDialog = new FragmentCDMenuDialog();
                cdAddDialog.setArguments(bundlemenu);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                cdAddDialog.show(ft, "menu");
            }
        });
        // 获得指向
        cursorIv = (ImageView) findViewById(R.id.cd_cursor);
        // 初始化滑动指针
        init_cursor();
        directory = (TextView) findViewById(R.id.cd_directory);
        reviews = (TextView) findViewById(R.id.cd_reviews);
        ask = (TextView) findViewById(R.id.cd_ask);
        // 添加监听
        directory.setOnClickListener(new ViewPagerOnClickListener(0));
        reviews.setOnClickListener(new ViewPagerOnClickListener(1));
        ask.setOnClickListener(new ViewPagerOnClickListener(2));
        // 加载Fragment
        fragmentDetailDirectory = new FragmentCourseDirectory();
        fragmentList.add(fragmentDetailDirectory);
        fragmentReviews = new FragmentCourseReviews();
        fragmentList.add(fragmentReviews);
        fragmentAsk = new FragmentCourseAQ();
        fragmentList.add(fragmentAsk);
        // Writes courseId and uid onto this activity's own intent under the same keys the values
        // were read from.
        getIntent().putExtra("courseId", courseId);
        getIntent().putExtra("uid", uid);
        mAdapter = new CourseDetailExtendAdapter(getSupportFragmentManager(), fragmentList);
        // 加载ViewPager
        mViewPager = (ViewPager) findViewById(R.id.cd_ViewPager);
        mViewPager.setAdapter(mAdapter);
        // 切换到初始选中的页
        mViewPager.setCurrentItem(checkId);
        currIndex = checkId;
        // ViewPager raises limits below 1 to its default of 1, so one neighbouring page on each
        // side stays loaded.
        mViewPager.setOffscreenPageLimit(0);
        // The listener is created here, after init_cursor has set offSet and bmpW, so its tab
        // width is computed from real values.
        mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event counts, so a held key does not finish twice, and it returns
        // the same result as the back image.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("hasPurchased", hasPurchased);
            setResult(Activity.RESULT_OK, intent);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 初始化滑动指针
     **/
    private void init_cursor() {
        // The cursor is centred inside one third of the screen width. Example: a 1080 px wide
        // screen and a 120 px image give (360 - 120) / 2 = 120 px of margin on each side.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offSet = (screenW / 3 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(screenW, 0);
        LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursorIv.getLayoutParams();
        imagParam.setMargins(offSet, 0, 0, 0);
        cursorIv.setLayoutParams(imagParam);
        // The tab width is both margins plus the image width, so with the numbers above it is 120
        // * 2 + 120 = 360 px, exactly one third of the screen.
        int one = offSet * 2 + bmpW;
        // Slides the cursor from the first tab to the starting tab, for example 2 * 360 = 720 px
        // for page 2, and fillAfter keeps it there after the animation ends.
        TranslateAnimation animation = new TranslateAnimation(one * 0, checkId * one, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100);
        cursorIv.startAnimation(animation);
    }

    /**
     * ViewPager点击事件
     **/
    private class ViewPagerOnClickListener implements View.OnClickListener {

        /**
         * Page index of the tab this listener is attached to: 0 for directory, 1 for reviews, 2
         * for Q&A.
         */
        private int index = 0;

        public ViewPagerOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
            // Recolours the tabs at once; if the page actually changes, onPageSelected will also
            // move the cursor and call changeBg again.
            changeBg(index);
        }
    }

    /**
     * ViewPager切换时移动指针
     **/
    private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Tab width in pixels, fixed when the listener is built, which is after init_cursor has
         * run.
         */
        int one = offSet * 2 + bmpW;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The animation starts from the old currIndex, so currIndex must only be updated after
            // it is built; from page 0 to page 2 it slides 0 to 2 * one.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            cursorIv.startAnimation(animation);
            changeBg(currIndex);
        }
    }

    /**
     * Tab标签改变文字颜色
     **/
    public void changeBg(int position) {
        // The current tab gets title_bg and the other two get fontgrey; any other position leaves
        // all three colours as they are.
        switch (position) {
            case 0:
                directory.setTextColor(getResources().getColor(R.color.title_bg));
                reviews.setTextColor(getResources().getColor(R.color.fontgrey));
                ask.setTextColor(getResources().getColor(R.color.fontgrey));
                break;
            case 1:
                directory.setTextColor(getResources().getColor(R.color.fontgrey));
                reviews.setTextColor(getResources().getColor(R.color.title_bg));
                ask.setTextColor(getResources().getColor(R.color.fontgrey));
                break;
            case 2:
                directory.setTextColor(getResources().getColor(R.color.fontgrey));
                reviews.setTextColor(getResources().getColor(R.color.fontgrey));
                ask.setTextColor(getResources().getColor(R.color.title_bg));
                break;
            default:
                break;
        }
    }

    @Override
    public void updateAskBuyBtn() {
        hasPurchased = true;
        getIntent().putExtra("hasPurchased", true);
        if (fragmentDetailDirectory != null && fragmentDetailDirectory.isPrepared == true) {
            fragmentDetailDirectory.hasPurchased = true;
            fragmentDetailDirectory.updateBuyBtn();
        }
        if (fragmentReviews != null && fragmentReviews.isPrepared == true) {
            fragmentReviews.hasPurchased = true;
            fragmentReviews.updateBuyBtn();
        }
    }

    @Override
    public void updateReviewBuyBtn() {
        hasPurchased = true;
        getIntent().putExtra("hasPurchased", true);
        if (fragmentDetailDirectory != null && fragmentDetailDirectory.isPrepared == true) {
            fragmentDetailDirectory.hasPurchased = true;
            fragmentDetailDirectory.updateBuyBtn();
        }
        if (fragmentAsk != null && fragmentAsk.isPrepared == true) {
            fragmentAsk.hasPurchased = true;
            fragmentAsk.updateBuyBtn();
        }
    }

    @Override
    public void updateDirectoryBuyBtn() {
        getIntent().putExtra("hasPurchased", true);
        hasPurchased = true;
        if (fragmentAsk != null && fragmentAsk.isPrepared == true) {
            fragmentAsk.hasPurchased = true;
            fragmentAsk.updateBuyBtn();
        }
        if (fragmentReviews != null && fragmentReviews.isPrepared == true) {
            fragmentReviews.hasPurchased = true;
            fragmentReviews.updateBuyBtn();
        }
    }
}

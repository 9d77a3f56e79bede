/*
 * Hosts a course's social pages in a FragmentTabHost with four tabs (index, messages, find,
 * friends), switched by a RadioGroup of buttons. onCreate reads the course id, name, purchase flag
 * and author id from the intent extras, builds the tabs from three parallel arrays, then wires the
 * back image. A fifth radio button opens a send dialog that carries the course id, the author id
 * and the purchase flag.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentCDyAddDialog;
import com.dy.rcp.view.fragment.FragmentCDyFind;
import com.dy.rcp.view.fragment.FragmentCDyFriend;
import com.dy.rcp.view.fragment.FragmentCDyIndex;
import com.dy.rcp.view.fragment.FragmentCDyMessage;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseDynamicActivity extends BaseFragmentActivity{
    /**
     * Only used to log when the tab host is set up.
     */
    private Logger logger = LoggerFactory.getLogger(CourseDynamicActivity.class);

    private LayoutInflater layoutInflater;
    // 定义FragmentTabHost对象
    private FragmentTabHost mTabHost;
    /** 选项卡菜单 **/
    private RadioGroup mTabRg;
    private Context context;
    private View parentView;
    /**
     * uid holds the course author's id, read from the courseAuthorId extra.
     */
    public int courseId, uid;
    public String courseName;
    private boolean hasPurchased;
    private Bundle bundle;
    private PopupWindow addPopupWindow;
    private View addPopupWindowView;
    private ImageView askBackImg;
    /**
     * Public, so code holding this activity can use the instance created in onCreate.
     */
    public Dysso sso;
    private ImageButton courseDynamicClose;
    private int operation = -1;

    // 定义Fragment数组对象
    private Class<?> fragmentArray[] = {FragmentCDyIndex.class, FragmentCDyMessage.class, FragmentCDyFind.class, FragmentCDyFriend.class};
    // 图片和标题数组
    private int mImageViewArray[] = {R.drawable.course_dyn_aty_home, R.drawable.course_dyn_aty_message, R.drawable.course_dyn_aty_find, R.drawable.course_dyn_aty_friend};
    /**
     * Used as the tab tags; entry i belongs with fragmentArray[i] and mImageViewArray[i], so all
     * three arrays must stay in the same order.
     */
    private String mTextviewArray[] = {"首页", "消息", "发现", "好友"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.course_dynamic_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.course_dynamic_item_titlebar);
        context = this;
        // Expects extras to be present; hasPurchased defaults to false when the key is missing.
        bundle = this.getIntent().getExtras();
        // 获得课程id
        courseId = bundle.getInt("courseId");
        courseName = bundle.getString("courseName");
        hasPurchased = bundle.getBoolean("hasPurchased", false);
        uid = bundle.getInt("courseAuthorId");
        sso = Dysso.createInstance(context);

        initViewHost();
        initNormalView();
    }

    private void initViewHost() {
        logger.info("init initViewHost");
        layoutInflater = LayoutInflater.from(this);
        //实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost)findViewById(R.id.course_dyn_activity_tabhost);
        // setup must come before addTab; the tab pages are placed in the
        // course_dyn_fragmentactivity container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.course_dyn_fragmentactivity);

        // The loop runs over fragmentArray, so the title and icon arrays must be at least this
        // long.
        int count = fragmentArray.length;

        for(int i = 0; i < count; i ++){
            // 为每一个Tab按钮设置图标和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        //RadioGroup
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                // Buttons 1 to 4 map to tabs 0 to 3; button 5 only shows a short toast in this
                // branch, and only when it becomes checked.
                if (checkedId == R.id.tab_rb_1) {
                    mTabHost.setCurrentTab(0);
                } else if (checkedId == R.id.tab_rb_2) {
                    mTabHost.setCurrentTab(1);
                } else if (checkedId == R.id.tab_rb_3) {
                    mTabHost.setCurrentTab(2);
                } else if (checkedId == R.id.tab_rb_4) {
                    mTabHost.setCurrentTab(3);
                } else if (checkedId == R.id.tab_rb_5) {
                    Toast.makeText(getApplicationContext(), "草你妈的BB", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mTabHost.setCurrentTab(0);

        // This fires on each click of button 5, apart from the checked-change listener, and opens
        // the send dialog tagged "send".
        findViewById(R.id.tab_rb_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", courseId);
                bundle.putInt("uid", uid);
                bundle.putBoolean("hasPurchased", hasPurchased);
                FragmentCDyAddDialog cdAddDialog = new FragmentCDyAddDialog();
                cdAddDialog.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                cdAddDialog.show(ft, "send");
            }
        });
    }

    private View getTabItemView(int index){
        // Inflated with no parent, so the root's layout params from XML are not applied; only the
        // icon is set, and the tab shows no text.
        View view = layoutInflater.inflate(R.layout.course_dyn_aty_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.course_dyn_aty_imageview);
        imageView.setImageResource(mImageViewArray[index]);

        return view;
    }

    //页面初始化
    private void initNormalView() {
        // Looks up the back image only once, so calling this again just attaches a new listener.
        if (askBackImg == null) {
            askBackImg = (ImageView) findViewById(R.id.ask_backImg);
        }
        askBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, unlike the course detail screen.
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}

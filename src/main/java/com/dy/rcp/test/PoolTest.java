/*
 * Robotium instrumentation tests launch MainActivity, search for a fixed keyword, open the second
 * laid-out search result, and check the prompts shown on its detail screens. setUp deletes the
 * stored token before each test and tearDown deletes it again and closes every activity Solo
 * opened, so each test begins logged out. testPool1 checks the logged-out flow. testPool2
 * registers a fresh account named "134" plus generateNumber, repeats the search, joins, and sends
 * a chat message. Both tests reach the detail page through pubSearch.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;

import com.dy.imsa.msl.MslChatAty;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolTest extends
		ActivityInstrumentationTestCase2<MainActivity> {

	private Solo solo;
	private Logger logger = LoggerFactory.getLogger(PoolTest.class);

	/**
	 * Digit count produced by generateNumber; it must stay at or below 10, because digits are
	 * drawn without repetition from 0 to 9 and rand.nextInt(0) would throw once the pool runs out.
	 */
	private static final int LENGTH = 8;
	private Dysso sso;
	// key word search
	private String CN = "测试题库1433251766341";

	public PoolTest() {
		super(MainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		sso = Dysso.createInstance((MainActivity)getActivity());
		// Clearing the token here makes the first screens behave as for a logged-out user, which
		// testPool1 relies on for its login prompts.
		Dysso.createInstance((MainActivity)getActivity()).deleteToken();
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		Dysso.createInstance((MainActivity)getActivity()).deleteToken();
		// Closing all activities Solo started means the next test's getActivity() relaunches
		// MainActivity from its start screen.
		solo.finishOpenedActivities();
		((MainActivity)getActivity()).finish();
		logger.info("结束一个测试");
		super.tearDown();
	}	

	public void testPool1() throws Exception{
		logger.info("开始学生首页选择题库（未参与）=>进入题库详情页=>查看基本信息=>评价=》发表评价未登录提示登录=》已登录提示参与=》交流区=》发表动态未登录提示登录=》已登录提示参与=》返回=》点击题目进入题目界面=>点试卷查看题库内试卷数目=》点击加参与该题库=>用户未登录，则跳到登录页面=>用户已登录提示参与按钮消失测试");
		
		pubSearch();
		solo.scrollToTop();
		
		// Robotium's waitForText returns false on timeout rather than failing, so the assertTrue
		// after each wait is what actually fails the test.
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		solo.scrollToBottom();
		solo.scrollToTop();
		
		// 点击顶部为评价字样
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000);
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");
		logger.info("发表评价未登录提示登录=");
		solo.waitForText("请先登录", 1, 15000);

		logger.info("去试卷列表 ---》用户未登录，则跳到登录页面");
		// The lookup goes through getCurrentActivity() rather than getActivity() because the click
		// above has moved the screen away from MainActivity.
		View qb_test=solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test);
		solo.clickOnView(qb_test);
		solo.waitForText("参与该题库", 1, 15000);
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");
		
		logger.info("退回去登录==>start");
		// One goBack and two backImg taps unwind detail screens until the main screen's text
		// appears again.
		solo.goBack();
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		
		View backImg2 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg2);
		solo.clickOnView(backImg2);
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		
		View backImg3 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg3);
		solo.clickOnView(backImg3);
		solo.waitForText("精选课程", 1, 15000);
		assertTrue(solo.searchText("精选课程", true));
		
		logger.info("退回去登录==>end");

	}	
	
	public void testPool2() throws Exception{
		
		logger.info("继续上一个测试");

		// Index 1 selects the second view whose resource name matches, not the first.
		View courseV = solo.getView("activity_main_imageview", 1);
		solo.clickOnView(courseV);
		
		
		solo.waitForText("我的课程", 1, 15000);
		assertTrue(solo.searchText("我的课程", true));
		
		// 点马上注册
		solo.clickOnText("马上注册");
		
		logger.info("注册一个新用户购买题库");
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr =(EditText)solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd =(EditText)solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		
		// For example generateNumber() returning "40918273" gives the 11-character user name
		// "13440918273". A random suffix lets repeated runs avoid registering an existing name.
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		
		View registerUsr=solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		
		
		
		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));
		
		solo.waitForText("当前你还没参与任何课程", 1, 20000);
		assertTrue(solo.searchText("当前你还没参与任何课程", true));

		pubSearch();
		solo.scrollToTop();
		
		solo.waitForText("题目", 1, 15000);
		assertTrue(solo.searchText("题目", true));
		
		solo.scrollToTop();
		// 点击顶部为评价字样
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000);
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");
		logger.info("已登录提示还未参与题库");
		// A fixed pause is used here because no text is awaited before the title view is looked
		// up.
		solo.sleep(3000);

		View ptitle=solo.getCurrentActivity().findViewById(R.id.qb_title);
		assertNotNull(ptitle);
		solo.clickOnView(ptitle);

		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));

		solo.scrollToBottom();

		solo.waitForText("不能进行购买", 1, 15000);
		assertTrue(solo.searchText("不能进行购买", true));
		
		View qb_test2=solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test2);
		solo.clickOnView(qb_test2);
		solo.waitForText("参与该题库", 1, 15000);
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");
		
		solo.waitForText("参与题库成功", 1, 15000);
		assertTrue(solo.searchText("参与题库成功", true));
		
		// After joining, the join text must be gone, which shows the page refreshed its
		// participation state.
		assertFalse(solo.searchText("参与该题库", true));
		
		solo.clickOnText("答疑");
		solo.waitForText("每人限制次数", 1, 15000);
		assertTrue(solo.searchText("每人限制次数", true));

		logger.info("启动聊天 IM");
		// 点击第一个item
		solo.clickInList(1);
		solo.waitForActivity(MslChatAty.class, 10000);
		solo.sleep(1000);
		EditText msl_chat_input=(EditText)solo.getCurrentActivity().findViewById(R.id.msl_chat_input);
		assertNotNull(msl_chat_input);
		solo.enterText(msl_chat_input, "kkkk");
		
		View sendBtn=solo.getCurrentActivity().findViewById(R.id.msl_chat_send);
		assertNotNull(sendBtn);
		solo.clickOnView(sendBtn);

		solo.goBack();
		logger.info("退出聊天IM ");

		
	}
	public void pubSearch(){
		// Uses the test's own MainActivity, so its search icon must be on screen when pubSearch is
		// called.
		View view = ((MainActivity)getActivity()).findViewById(R.id.searchImg_layout);
		solo.clickOnView(view);
		solo.waitForActivity(SearchActivity.class);
		solo.assertCurrentActivity("Expected SearchActivity activity",
				"SearchActivity");
		logger.info("点击搜索、搜索课程");
		// Gives SearchActivity time to lay out before search_edit is looked up.
		SystemClock.sleep(2000);

		final EditText searchEdit=(EditText)solo.getCurrentActivity().findViewById(R.id.search_edit);
		solo.waitForView(searchEdit);
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);
		
		final View sbtn=solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 10000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保题库是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView)solo.getCurrentActivity().findViewById(R.id.search_list);
		final View itemView;
		solo.waitForView(practiceTypeList, 1000, true);
		// getChildAt counts only child views currently laid out, not adapter positions, so the
		// list is scrolled first and index 1 is the second child on screen.
		solo.scrollListToLine(practiceTypeList, 1);
		itemView = practiceTypeList.getChildAt(1);
		assertNotNull(itemView);
		solo.clickOnView(itemView);
		
		
	}
	//生成8位 的随机数字，不能重复
	public static String generateNumber(){
	     // Partial shuffle: each pass picks an index among the canBeUsed unused digits, copies
	     // that digit, swaps it to the end of the live range and shrinks the range. For example,
	     // rand 3 takes 3 and moves 9 into slot 3, so a later rand 3 yields 9.
	     String no = "";
	  	int canBeUsed = 10;
	  	//数字不能重复
	  	int[] defaultNums=new int[canBeUsed];
	  	//初始化
	  	for(int i=0;i<defaultNums.length;i++){
	  		defaultNums[i]=i;
	  	}
	  	
        Random rand = new Random();//输出的随机数对象
        int[] nums = new int[LENGTH];//8个随机数 的数组
        	int index=0;
		for(int i=0;i<nums.length;i++){
			index = rand.nextInt(canBeUsed);
			nums[i]=defaultNums[index];
			swap(index,canBeUsed-1,defaultNums);
			canBeUsed--;
		}
		
		 if(nums.length>0){
			for(int i=0;i<nums.length;i++){
				no =no+nums[i];
			}

		 }
		return no;
		
		
	}
	private static void swap (int i,int j,int[] nums){
  	  int temp = nums[i];  
       nums[i] = nums[j];  
       nums[j] = temp; 
	}
	/**
	 * Rejection sampling: a repeated digit decrements i so the loop's i++ retries the same
	 * position. Ten digits for eight slots means it finishes, though the last slot accepts a draw
	 * only 3 times in 10.
	 */
	public static String generateNumber2(){
		
		String no = "";
        int[] num = new int[8];//8个随机数 的数组
        for(int i=0;i<8;i++){
        	// A new Random is created for every draw instead of reusing one.
        	num[i] = new Random().nextInt(10);
        	int c = num[i];
        	for(int j=0;j<i;j++){
        		if(num[j]==c){
        		//如果重复了当前i的值，需要减掉之前的，否则长度不够8个
        			i--;//重新生成当前位,这样重复几次，也不会改变长度。
        			break;
        		}
        	 }
 	}
        
       if(num.length>0){
	      for(int i=0;i<num.length;i++){
	          no=no+num[i];
	      }
	   }
       return no;
	}
}

/*
 * Android instrumentation tests that drive the registration screen through Robotium. setUp starts
 * the activity and deletes any stored token, then builds the Solo driver on that activity. Each
 * test fills the username and password fields, clicks the register button, waits up to 10 seconds
 * for a message and asserts that it is shown. generateNumber supplies eight distinct random digits
 * for the phone numbers.
 */
package com.dy.test;

import android.annotation.SuppressLint;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dy.db.DataHelper;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTest extends ActivityInstrumentationTestCase2<RegisterActivity> {

	private static final int LENGTH = 8;
	private Logger logger=LoggerFactory.getLogger(RTest.class);
	private Dysso sso;
	private Solo solo;
	private DataHelper dataHelper;
	@SuppressLint("NewApi")
	public RTest() {
		super(RegisterActivity.class);

	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		
		// getActivity launches the activity on first call, so the Dysso instance, the DataHelper
		// and Solo below all bind to that same instance.
		sso=Dysso.createInstance(this.getActivity());
		dataHelper=new DataHelper(this.getActivity());
		// Clears the saved token before every test, so each test starts without one left by an
		// earlier run.
		dataHelper.deleteToken();
		solo=new Solo(getInstrumentation(),this.getActivity());
		
		
	}

	public void tearDown() throws Exception {
		// Solo closes the activities it opened before the test activity itself is finished and the
		// base class tears down the instrumentation.
		solo.finishOpenedActivities();	
		this.getActivity().finish();
		dataHelper=null;		
		Log.i("AAAAA","tearDown ---------" );
		logger.info("结束一个测试");
		super.tearDown();
	}
	
	
	
	public void testRps() throws Exception{
		logger.info("开始  phone right注册");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// "134" plus eight digits gives an 11-character number, e.g. "134" + "52038197" =
		// "13452038197". A fresh random suffix makes it unlikely that a repeated run reuses a
		// number that is already registered.
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		// waitForText waits up to 10000 ms for at least one match, and its result is ignored; the
		// searchText assertion, restricted to visible views, is what decides pass or fail.
		solo.waitForText("注册成功", 1,10000);
		assertTrue(solo.searchText("注册成功",true));
		logger.info("结束  phone right注册");
	}
	
	
	public void testRpE1() throws Exception{
		logger.info("开始  输入为空，提示是否正确");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		// Clicks with both fields left empty, so the phone-number check is expected to fail first.
		solo.clickOnView(registerUsr);
		solo.waitForText("请输入11位手机号码", 1,10000);
		assertTrue(solo.searchText("请输入11位手机号码",true));
		logger.info("结束  输入为空，提示是否正确");
	}
	
		
	public void testRpE2() throws Exception{
		logger.info("开始  错误字符（特殊符号，文字），提示是否正确");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		solo.enterText(regUsr, "错误字符0$%^&*");
		solo.enterText(regPwd, "123456");
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("请输入11位手机号码", 1,10000);
		assertTrue(solo.searchText("请输入11位手机号码",true));
		logger.info("结束  错误字符（特殊符号，文字），提示是否正确");
	}
	
	
	public void testRpE3() throws Exception{
		logger.info("开始  只输入一项，提示是否正确1");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// Only the username is filled, so the expected prompt asks for the password.
		solo.enterText(regUsr, "134"+generateNumber());		
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("请输入密码", 1,10000);
		assertTrue(solo.searchText("请输入密码",true));
		logger.info("结束  只输入一项，提示是否正确1");
	}
	
	public void testRpE4() throws Exception{
		logger.info("开始  只输入一项，提示是否正确2");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// Only the password is filled; the phone-number prompt is expected, as with empty input.
		solo.enterText(regPwd, "123456");		
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("请输入11位手机号码", 1,10000);
		assertTrue(solo.searchText("请输入11位手机号码",true));
		logger.info("结束  只输入一项，提示是否正确2");
	}
	
	public void testRpE5() throws Exception{
		logger.info("开始  手机号码长度");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// "13422222" plus eight digits makes 16 characters, longer than the 11 the prompt asks
		// for.
		solo.enterText(regUsr, "13422222"+generateNumber());
		solo.enterText(regPwd, "123456");		
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("请输入11位手机号码", 1,10000);
		assertTrue(solo.searchText("请输入11位手机号码",true));
		logger.info("结束  手机号码长度");
	}
	
	public void testRpE6() throws Exception{
		logger.info("开始  输入已存在的用户名，提示是否正确");
		EditText regUsr=(EditText)this.getActivity().findViewById(R.id.regUsr);
		EditText regPwd=(EditText)this.getActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// A fixed number that the server is expected to hold already, so registration should
		// report that the name exists.
		solo.enterText(regUsr, "13800000000");
		solo.enterText(regPwd, "123456");		
		View registerUsr=this.getActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("名称已存在", 1,10000);
		assertTrue(solo.searchText("名称已存在",true));
		logger.info("结束  输入已存在的用户名，提示是否正确");
	}
	
	


	/**
	 * Draws eight distinct digits by a partial shuffle. Each round picks an index below canBeUsed,
	 * takes that digit, then swaps it to the end of the usable range and shrinks the range.
	 * Starting from 0..9, drawing index 3 takes 3 and gives [0,1,2,9,4,5,6,7,8,3] with 9 usable
	 * slots, so 3 cannot be drawn again.
	 */
	public static String generateNumber() {		
			//产生8位数
			
			String no="";
			int[] defaultNums = new int[10];
			int i;
			//产生0~9
			for (i = 0; i < defaultNums.length; ++i) {
				defaultNums[i] = i;
			}
			Random random = new Random();
			int[] nums = new int[8];
			int canBeUsed = 10;
			for (i = 0; i < nums.length; ++i) {
				int index = random.nextInt(canBeUsed);
				nums[i] = defaultNums[index];
				swap(index, canBeUsed - 1, defaultNums);
				--canBeUsed;
			}
			if(nums.length>0){
				for(i=0;i<nums.length;i++){
					no+=nums[i];
				}
			}

		return no;
		}
	private static void swap(int i, int j, int[] nums) {
		int temp = nums[i];
		nums[i] = nums[j];
		nums[j] = temp;
	}
	

	/**
	 * Draws eight distinct digits by retrying. When a digit repeats an earlier one, i is
	 * decremented so the same slot is drawn again. The loop ends because ten digits exist and only
	 * eight are needed.
	 */
	public static String generateNumber2() {
		
			String no="";
			int num[] = new int[8];    //记录生产的8个数字
			for(int i = 0; i < 8; i++)     //循环生产8个随机数
			{
				num[i] = (new Random()).nextInt(10);    //生产0~9之间的随机整数
				 int c = num[i];    //将数组里的这个数存入c中
				 for (int j = 0; j < i; j++)    //该循环是用来检查c是否与数组里的数重复
				 {
					 if (num[j] == c)
					 {
						 i--;    //如果是重复的数，那么将该数的下标传递给i，也就是在这儿重新生成其中的一个随机数
						 break;    //出现重复的了，循环体没必要再接着往下走了
					 }
				 }
			}
			 if(num.length>0){
				for(int i=0;i<num.length;i++){
					no+=num[i];
				}
			}
		return no;
		}
}

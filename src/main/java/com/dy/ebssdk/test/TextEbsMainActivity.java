/*
 * Walks EbsMainActivity through four question sections: single choice, multiple choice, true/false
 * and fill-in-the-blank. It opens each section by its label in the list and returns with the
 * return_icon view. Within a section it clicks answer widgets by their index among the views
 * currently shown and moves between questions. The test therefore depends on the layout and option
 * counts of whatever paper loads.
 */
package com.dy.ebssdk.test;

import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.robotium.solo.Solo;

import java.util.List;

public class TextEbsMainActivity extends ActivityInstrumentationTestCase2<EbsMainActivity> {


    private Solo solo; //测试机器人

    /**
     * 测试构造
     */
    public TextEbsMainActivity() {
        super(EbsMainActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        solo = new Solo(getInstrumentation(), getActivity());
    }

    /**
     * 测试完成后
     */
    @Override
    public void tearDown() throws Exception {
        // Closes every activity Robotium opened so the next test starts fresh.
        solo.finishOpenedActivities();
    }

    public void testAnser() throws Exception {
        //----- 单选题
        solo.waitForView(ListView.class);
        //切换到该题目
        solo.clickOnText("单选");
        // Blocks until a RadioButton appears, so the section's first question has rendered before
        // the views are collected.
        solo.waitForView(RadioButton.class);

        List<RadioButton> radiogroup = solo.getCurrentViews(RadioButton.class);
        solo.clickOnView(radiogroup.get(0));
        solo.sleep(400);
        solo.clickOnView(radiogroup.get(3));

        solo.sleep(300);
        // The list is a snapshot, so it is fetched again after the page changes; get(4) throws
        // IndexOutOfBoundsException if fewer than five buttons are showing.
        radiogroup = solo.getCurrentViews(RadioButton.class);
        solo.clickOnView(radiogroup.get(4));
        solo.sleep(300);

        View backView = solo.getCurrentActivity().findViewById(R.id.return_icon);
        solo.clickOnView(backView);
        //----- 多选
        solo.clickOnText("多选");
        solo.waitForView(CheckBox.class);

        List<CheckBox> checkGroup = solo.getCurrentViews(CheckBox.class);
        solo.clickOnView(checkGroup.get(0));
        // Each scroll moves to the next question before the next checkbox is clicked.
        solo.scrollToSide(Solo.RIGHT);
        solo.sleep(400);
        solo.clickOnView(checkGroup.get(3));
        solo.scrollToSide(Solo.RIGHT);
        solo.sleep(300);

        checkGroup = solo.getCurrentViews(CheckBox.class);
        solo.clickOnView(checkGroup.get(4));
        solo.scrollToSide(Solo.RIGHT);
        solo.sleep(300);

        backView = solo.getCurrentActivity().findViewById(R.id.return_icon);
        solo.clickOnView(backView);

        //----- 判断
        solo.clickOnText("判断");
        solo.sleep(1000);
        radiogroup = solo.getCurrentViews(RadioButton.class);
        solo.clickOnView(radiogroup.get(0));
        solo.sleep(400);
        solo.clickOnView(radiogroup.get(3));

        solo.sleep(250);
        radiogroup = solo.getCurrentViews(RadioButton.class);
        solo.clickOnView(radiogroup.get(4));
        solo.sleep(300);

        backView = solo.getCurrentActivity().findViewById(R.id.return_icon);
        solo.clickOnView(backView);
        //----- 填空
        solo.clickOnText("填空");
        solo.sleep(1000);
        List<EditText> editGroup = solo.getCurrentViews(EditText.class);
        // Logs how many EditTexts were found, which shows how many blanks the current question
        // has.
        Log.e("", "" + editGroup.size());
        solo.enterText(editGroup.get(0), "2");
        solo.scrollToSide(Solo.RIGHT);
        solo.sleep(400);

        editGroup = solo.getCurrentViews(EditText.class);
        Log.e("", "" + editGroup.size());
        solo.enterText(editGroup.get(0), "2");

        solo.sleep(300);
        solo.scrollToSide(Solo.RIGHT);
        editGroup = solo.getCurrentViews(EditText.class);
        Log.e("", "" + editGroup.size());
        // This question is expected to show at least three blanks, and each one gets the answer
        // "2".
        solo.enterText(editGroup.get(0), "2");
        solo.enterText(editGroup.get(1), "2");
        solo.enterText(editGroup.get(2), "2");

        solo.sleep(1000);
        solo.scrollToSide(Solo.RIGHT);
    }
}

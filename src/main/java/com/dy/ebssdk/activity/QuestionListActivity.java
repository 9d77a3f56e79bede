/*
 * Shows a paper's questions one per page in a ViewPager, built from the shared Paper state. In
 * answer mode it adds an answer-card page after each question group, runs an elapsed-time clock
 * and lets the user submit. The submit callback and other code reach the UI through the handler's
 * message codes 1 to 6. The answer-card popup is built on the first tap of the submit icon. Its
 * submit button posts the answers and, depending on the server's reply, opens RemarkingActivity or
 * ReportActivity. A static reference to the first live instance lets RemarkingActivity finish this
 * screen.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.adapter.RecordGridViewAdapter;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.AnswerUtil;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Paper.MODEL;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.AnswerCardFragment;
import com.dy.ebssdk.view.KXDialog;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionListActivity extends FragmentActivity implements OnClickListener {
    private String TAG = "QuestionListActivity";
    private Logger logger = LoggerFactory.getLogger(getClass());
    public ViewPager choiceViewPager;
    public Context context;
    private GridView answercardRecords;
    private PopupWindow answerPopupWindow;
    private View answerPopupWindowView;
    private RecordGridViewAdapter recordGridViewAdapter;
    private ImageView close_card;
    public Button submitAnswer;
    /**
     * Page to open first, taken from the startAt intent extra; it stays 0 when the extra is
     * absent.
     */
    private int question_count_temp = 0;
    private View main_choice_view;
    private Chronometer timer;
    private ImageView submit_img, more_img, draft_img, return_img;

    /**
     * typeList and allItemList are parallel: entry i of typeList is the group name, or the
     * answer-card label, for page i of allItemList.
     */
    private List<String> typeList = new ArrayList<String>();
    private List<Object> allItemList = new ArrayList<Object>();
    private QuestionListAdapter questionListAdapter;
    private ProgressDialog loadingProgressDialog;
    /**
     * Holds only the instance created while it was null; RemarkingActivity uses it to finish this
     * screen and onDestroy clears it.
     */
    public static Activity listActivity = null;
    /**
     * Dispatches UI work by msg.what: 1 rebuilds all pages and returns to page 0, 2 toasts
     * msg.obj, 3 jumps to the page number in msg.obj, 4 shows the submitting dialog, 5 hides it, 6
     * moves one page forward. Each code is tested separately, so an unknown code does nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                answerPopupWindowDismiss();
                choiceViewPager.removeAllViews();
                initData();
                // initData replaces both lists with new objects, so a new adapter is built over
                // them instead of reusing the one made in onCreate.
                questionListAdapter = new QuestionListAdapter(
                        ((FragmentActivity) context).getSupportFragmentManager(),
                        allItemList, choiceViewPager, typeList);
                questionListAdapter.notifyDataSetChanged();
                choiceViewPager.setAdapter(questionListAdapter);
                choiceViewPager.setCurrentItem(0);
            }
            if (msg.what == 2) {
                Tools.showToast(context, msg.obj.toString());
            }
            if (msg.what == 3) {
                // msg.obj's text must parse as an integer page index, otherwise Integer.valueOf
                // throws NumberFormatException.
                choiceViewPager.setCurrentItem(Integer.valueOf(msg.obj.toString()));
            }
            if (msg.what == 4) {
                // Reuses the dialog built in initDialog, swapping its loading text for the
                // submitting text; this relies on initDialog having run and onDestroy not having
                // cleared the field.
                loadingProgressDialog.setMessage("正在提交中，请稍等.....");
                loadingProgressDialog.show();
            }
            if (msg.what == 5) {
                if (loadingProgressDialog != null) {
                    loadingProgressDialog.dismiss();
                }
            }
            if (msg.what == 6) {
                choiceViewPager.setCurrentItem(choiceViewPager.getCurrentItem() + 1);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the JSON submit reply. Code 0 with data REMARKING means grading is still running and
     * opens RemarkingActivity, and code 0 with data REMARKED opens ReportActivity. Any other code
     * shows the server's msg. The REMARKED branch sends no code 5, so onPause dismisses the dialog
     * when this screen is left.
     */
    public HCallback.HCacheCallback subAnsback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            JSONObject json = new JSONObject(data);
            Log.i("AAAAA", "subAnsback:" + data);
            if (json.getInt("code") == 0) {
                if (json.getString("data").equals("REMARKING")) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = "答卷正在批改,暂时无法查看解析";
                    handler.sendMessage(message);

                    message = Message.obtain();
                    message.what = 5;
                    handler.sendMessage(message);

                    Intent intent = new Intent();
                    // EXCLUDE_FROM_RECENTS keeps the next screen out of the recent-apps list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
                    intent.setClass(context,
                            RemarkingActivity.class);
                    context.startActivity(intent);
                    // Finishing after the start means back from the next screen does not return to
                    // the submitted questions.
                    finish();
                } else if (json.getString("data").equals("REMARKED")) {
                    Log.i("AAAAA", "start request getExplain");
                    Log.i("AAAAA", ConfigForQP.getExplainUrl());
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
                    intent.setClass(context, ReportActivity.class);
                    context.startActivity(intent);
                    finish();
                }
            } else {
                // A non-zero code toasts the server's msg and hides the dialog; the user stays
                // here and can submit again.
                Message message = Message.obtain();
                message.what = 2;
                message.obj = json.getString("msg");
                handler.sendMessage(message);

                message = Message.obtain();
                message.what = 5;
                handler.sendMessage(message);

            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // A network failure toasts a connection message and hides the dialog; nothing is
            // retried.
            Message message = Message.obtain();
            message.what = 2;
            message.obj = "网络连接失败，请检查网络后重试";
            handler.sendMessage(message);

            message = Message.obtain();
            message.what = 5;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.ebs_question_list);
        // A second instance created while the first is alive leaves the reference unchanged.
        if (listActivity == null) {
            listActivity = this;
        }
        context = this;
        // Any setup exception, such as a startAt extra that is not a number, is only printed,
        // leaving a partly built screen.
        try {
            Intent intent = getIntent();
            if (intent.getStringExtra("startAt") == null) {
                question_count_temp = 0;
            } else {
                // Page numbers count answer-card pages too: groups of 2 and 3 questions in answer
                // mode give pages Q, Q, card, Q, Q, Q, card, so startAt "3" opens the first
                // question of the second group.
                question_count_temp = Integer.valueOf(intent.getStringExtra("startAt"));
            }
            logger.info("startAt ： " + question_count_temp);
            logger.info("Paper.Model is " + Paper.Model);
            initView();
            // initData must follow initView because the answer-card pages receive choiceViewPager,
            // which initView assigns.
            initData();
            initDialog();
            questionListAdapter = new QuestionListAdapter(getSupportFragmentManager(), allItemList, choiceViewPager, typeList);
            choiceViewPager.setAdapter(questionListAdapter);
            choiceViewPager.setCurrentItem(question_count_temp);
            // The clock runs only in answer mode; in analysis mode initView hides it.
            if (Paper.Model == MODEL.ANSWER) {
                StartTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     **/
    private void initView() {
        return_img = (ImageView) findViewById(R.id.return_icon);
        draft_img = (ImageView) findViewById(R.id.draft_icon);
        submit_img = (ImageView) findViewById(R.id.submit_icon);
        more_img = (ImageView) findViewById(R.id.more_icon);
        main_choice_view = findViewById(R.id.main_choice_view);
        timer = (Chronometer) findViewById(R.id.chronometer1);
        timer.setFormat("%m:%s");
        choiceViewPager = (ViewPager) findViewById(R.id.choiceViewPager);
        LinearLayout clockLayout = (LinearLayout) findViewById(R.id.clock_layout);
        // Analysis mode hides draft, submit, more and the clock with INVISIBLE, which keeps their
        // space in the layout; return stays usable.
        if (Paper.Model == MODEL.ANALYSIS) {
            draft_img.setVisibility(View.INVISIBLE);
            submit_img.setVisibility(View.INVISIBLE);
            more_img.setVisibility(View.INVISIBLE);
            clockLayout.setVisibility(View.INVISIBLE);
        }
        more_img.setOnClickListener(this);
        draft_img.setOnClickListener(this);
        return_img.setOnClickListener(this);
        choiceViewPager.setOnPageChangeListener(new QuestionPageChangeListener());
        submit_img.setOnClickListener(this);
    }


    /**
     * 组装题型列表
     **/
    public void initData() {
        // Flattens Paper.questionGrps into one page list, one page per question labelled with its
        // group name. In answer mode an AnswerCardFragment page follows each group. Example: group
        // A with 2 questions and B with 1 give pages A1, A2, card, B1, card. Each call starts from
        // new lists.
        typeList = new ArrayList<String>();
        allItemList = new ArrayList<Object>();
        typeList.clear();
        allItemList.clear();
        for (int i = 0; i < Paper.questionGrps.size(); i++) {
            List<Question> question = Paper.questionGrps.get(i).getQuestions();
            for (int j = 0; j < question.size(); j++) {
                allItemList.add(question.get(j));
                typeList.add(Paper.questionGrps.get(i).getName());
            }
            if (Paper.Model == MODEL.ANSWER) {
                allItemList.add(new AnswerCardFragment(choiceViewPager));
                typeList.add("答题卡");
            }
        }
    }

    /**
     * 设置viewPage当前选中项
     **/
    public void setViewPagerCurItem(int itemPos) {
        choiceViewPager.setCurrentItem(itemPos);
    }

    /**
     * 初始化dialog
     **/
    private void initDialog() {
        // The dialog starts with a loading message; handler code 4 later switches it to the
        // submitting text.
        loadingProgressDialog = new KXDialog(context, "正在读取题目中，请稍等.....", false, false);
    }

    /**
     * 计算每道题目的完成情况
     **/
    public static void showQuestionToast(Context c) {
        // Counts answered entries in Paper.answerCard and toasts either the all-done text or the
        // number left. An empty answer card counts as all done, since 0 equals its size. Example:
        // 5 entries with 3 answered reports 2 remaining.
        int done = 0;
        int undone = 0;
        for (int i = 0; i < Paper.answerCard.size(); i++) {
            if (Paper.answerCard.get(i).isAnswered) {
                done++;
            } else {
                undone++;
            }
        }
        String msg = "";
        if (done == Paper.answerCard.size()) {
            msg = "完成所有题目";
        } else {
            msg = "还有" + undone + "道题目未完成";
        }
        Tools.toastShort(c, msg);
    }

    /**
     * 实现onClick方法
     **/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // More and draft only show a placeholder toast; return just finishes this screen.
        if (id == R.id.more_icon) {
            Tools.showToast(QuestionListActivity.this, "正在建设中");
        } else if (id == R.id.draft_icon) {
            Tools.showToast(QuestionListActivity.this, "正在建设中");
        } else if (id == R.id.return_icon) {
            finish();
        } else if (id == R.id.submit_icon) {
            // On the first tap this builds the popup; on later taps it dismisses the existing one,
            // which is then shown again below, so one window is reused.
            getAnswerPopupWindow();
            Log.i(TAG, "submit_icon");
            Log.i(TAG, "submitAnswer");
            hideOrShowSubmitButton();
            Log.i(TAG, "submit_icon null");
            // The popup is MATCH_PARENT both ways, so anchoring it at the top of the main view
            // makes it cover the screen.
            answerPopupWindow.showAtLocation(main_choice_view, Gravity.TOP, 0, 0);
        }
    }

    /**
     * 首次调用时创建答题卡弹窗，之后关闭已有弹窗
     **/
    private void getAnswerPopupWindow() {
        // On reuse the submit button's visibility is refreshed from Paper.Model before the window
        // is dismissed.
        if (answerPopupWindow != null) {
            if (submitAnswer != null) {
                Log.i(TAG, "submitAnswer");
                hideOrShowSubmitButton();
            }
            answerPopupWindow.dismiss();
        } else {
            initAnswerPopupWindow();
        }
    }

    /**
     * Does nothing before the popup has been built, so handler code 1 can call it at any time.
     */
    public void answerPopupWindowDismiss() {
        if (answerPopupWindow != null) {
            answerPopupWindow.dismiss();
        }
    }

    /**
     * 初始化popWindown
     **/
    protected void initAnswerPopupWindow() {
        // The inflate step must run first because every listener below is set on a view it finds;
        // createAnswerCardPop runs last because it wraps the inflated view.
        initAnswerCarPopViews();
        recordGridViewAdapter = new RecordGridViewAdapter(context);
        answercardRecords.setAdapter(recordGridViewAdapter);
        answercardRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                answerPopupWindowDismiss();
                // Grid position arg2 indexes Paper.answerCard, and its abs value is used as the
                // pager page. This lets a grid tap land past the answer-card pages that sit
                // between groups.
                choiceViewPager.setCurrentItem(Paper.answerCard.get(arg2).abs);
            }
        });
        close_card.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                answerPopupWindowDismiss();
            }
        });

        submitAnswer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The completion toast is informational; submission goes ahead even with
                // unanswered questions.
                showQuestionToast(context);
                String data = AnswerUtil.GetPostJosn();
                Message message = Message.obtain();
                message.what = 4;
                handler.sendMessage(message);

                // Form fields are the session token, the answer JSON as a, and Paper.ansId as aId.
                List<BasicNameValuePair> basicNameValuePairs = new ArrayList<>();
                basicNameValuePairs.add(new BasicNameValuePair("token", Dysso.getToken()));
                basicNameValuePairs.add(new BasicNameValuePair("a", data));
                basicNameValuePairs.add(new BasicNameValuePair("aId", String.valueOf(Paper.ansId)));

                for (int i = 0; i < basicNameValuePairs.size(); i++) {
                    // the token value is not written to the log
                    String value = "token".equals(basicNameValuePairs.get(i).getName()) ? "***" : basicNameValuePairs.get(i).getValue();
                    Log.i("AAAAA", basicNameValuePairs.get(i).getName() + "+++++++++++++++ " + value);
                }
                // The reply goes to subAnsback, which either navigates away or toasts the error
                // and hides the dialog.
                H.doPost(ConfigForQP.subAnswer(), basicNameValuePairs, QuestionListActivity.this.subAnsback);
            }
        });
        // Sets the submit button's visibility once when the popup is built; onClick sets it again
        // on every later open.
        hideOrShowSubmitButton();
        createAnswerCardPop();
    }

    private void hideOrShowSubmitButton() {
        // Only answer mode can submit; GONE also removes the button's space from the popup layout.
        if (Paper.Model == MODEL.ANSWER) {
            submitAnswer.setVisibility(View.VISIBLE);
        } else {
            submitAnswer.setVisibility(View.GONE);
        }
    }

    private void initAnswerCarPopViews() {
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // this activity's layout.
        answerPopupWindowView = getLayoutInflater().inflate(R.layout.ebs_pop_answercard, null, false);
        TextView paperName = (TextView) answerPopupWindowView.findViewById(R.id.title_test_card);
        answercardRecords = (GridView) answerPopupWindowView.findViewById(R.id.answercard_records);
        close_card = (ImageView) answerPopupWindowView.findViewById(R.id.close_card);
        submitAnswer = (Button) answerPopupWindowView.findViewById(R.id.pop_submit_card);
        paperName.setText(Paper.paperTitle);

    }

    private void createAnswerCardPop() {
        // Focusable, touchable and outside-touchable, together with a background drawable, let a
        // tap outside the popup or the back key dismiss it.
        answerPopupWindow = new PopupWindow(answerPopupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        answerPopupWindow.setAnimationStyle(R.style.AnimationFadeTopBottom);
        answerPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.ftransparent));
        answerPopupWindow.setFocusable(true);
        answerPopupWindow.setTouchable(true);
        answerPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 考试开始计时
     **/
    public void StartTimer() {
        // The base is the current elapsed realtime, so the display counts up from zero and
        // wall-clock changes do not affect it.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    /**
     * 停止计时并返回所用时间
     **/
    public CharSequence StopTimer() {
        // Returns the shown text rather than a number, so callers get the elapsed time already
        // formatted.
        timer.stop();
        return timer.getText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the dialog from outliving the screen when the REMARKED branch leaves without
        // sending code 5.
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared when it holds this instance, so RemarkingActivity never
        // calls finish on a destroyed instance.
        if (listActivity == this) {
            listActivity = null;
        }
        allItemList = null;
        loadingProgressDialog = null;
    }

    /**
     * All three callbacks are empty, so page changes have no side effects here.
     */
    private class QuestionPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

}

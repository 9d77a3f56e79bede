/*
 * Shows the report for a submitted paper and prepares the shared paper data for review. onCreate
 * binds the views, shows a progress dialog and requests the explanation data with explainBack as
 * its callback. On a success code the callback fills in the score, title and submit time and sets
 * Paper.Model to ANALYSIS. It then attaches analyses and user answers to the questions in
 * Paper.questionGrps by id, rebuilds Paper.answerCard and binds the record grid. The explain
 * button and the grid cells open QuestionListActivity only after that callback has stored a
 * non-empty analysis list.
 */
package com.dy.ebssdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.RecordGridViewAdapter;
import com.dy.ebssdk.bean.Analyze;
import com.dy.ebssdk.bean.ChkAnalyze;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionGrps;
import com.dy.ebssdk.bean.UserAnswer;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.KXDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class ReportActivity extends BaseAty {

    /**
     * Shown in onCreate just before the request; the success, parse-failure and network-error
     * paths each dismiss it if it is still showing.
     */
    private KXDialog progressDialog;
    private TextView reportScore;
    private TextView paperName;
    private TextView submitTime;
    private Button allexplain;
    /**
     * Stays null until a successful response, and the click handlers use it as the gate for
     * opening the question list.
     */
    private List<Analyze> analyzeList;
    private GridView answercardRecords;

    /**
     * Built on the first successful response and reused if the callback runs again.
     */
    private RecordGridViewAdapter recordGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_activity_report);
        View back = findViewById(R.id.paper_return_icon);
        // The back icon does the same as the back key: it finishes any question list still held in
        // the static handle, clears that handle, then closes this screen.
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (null != QuestionListActivity.listActivity)
                {
                    QuestionListActivity.listActivity.finish();
                    QuestionListActivity.listActivity = null;
                }

                finish();
            }
        });
        // The fields start null, so each of these lookups runs on the first onCreate.
        if(null == reportScore){
            reportScore = (TextView)findViewById(R.id.report_score);
        }
        if(null == paperName){
            paperName = (TextView)findViewById(R.id.report_name);
        }
        if(null == submitTime){
            submitTime = (TextView)findViewById(R.id.report_submit_time);
        }
        if(null == allexplain){
            allexplain = (Button)findViewById(R.id.report_allexplain);
        }

        // The dialog goes up before the request so that every callback path has something to
        // dismiss.
        progressDialog = new KXDialog(this,"正在获取答案解析...",false,false);
        progressDialog.show();

        // The button listener below is set after the request starts. A click before a successful
        // response finds analyzeList null and gets the error toast.
        H.doGet(ConfigForQP.getExplainUrl(),explainBack);

        allexplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any question list already open is finished and its static handle cleared before
                // a new one is started.
                if (null != QuestionListActivity.listActivity)
                {
                    QuestionListActivity.listActivity.finish();
                    QuestionListActivity.listActivity = null;
                }
                // A null or empty analysis list means there is nothing to review, so a toast is
                // shown instead of navigating.
                if(analyzeList!=null && analyzeList.size()>=1){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),QuestionListActivity.class);
                    startActivity(intent);
                }
                else{
                    Tools.toastLong(getApplicationContext(), "解析错误，请查看后再操作");
                }
            }
        });
        if(null == answercardRecords){
            // Only the view is looked up here; its adapter is attached in the callback, so the
            // grid stays empty until a successful response.
            answercardRecords = (GridView)findViewById(R.id.answercard_records);
        }

    }

    /**
     * An instance field initializer, so it already exists when onCreate passes it to H.doGet.
     */
    public HCallback.HCacheCallback explainBack = new HCallback.HCacheCallback() {
        @SuppressLint("SimpleDateFormat")
		@Override
        public void onSuccess(CBase c,HResp res, String data) throws Exception {
            try{
                JSONObject http = new JSONObject(data);
                Gson gson = new Gson();
                // Code 0 is the success case; any other code only shows the server's msg.
                if(http.getInt("code")==0){
                    // getString returns the "data" value as JSON text, which Gson then maps onto
                    // ChkAnalyze.
                    ChkAnalyze chkAnalyze = gson.fromJson(http.getString("data"), new TypeToken<ChkAnalyze>(){}.getType());
                    String score = "0";
                    // A null, empty or literal "null" score is shown as 0. For example, a score of
                    // "null" produces the label with 0, and "85" produces it with 85.
                    if(chkAnalyze.getScore()!=null && !"".equals(chkAnalyze.getScore()) && !"null".equals(chkAnalyze.getScore()))
                        score = chkAnalyze.getScore();
                    reportScore.setText("本次得分"+score+"分");
                    paperName.setText(Paper.paperTitle);
                    long time = chkAnalyze.getSubmitTime2();
                    // The submit time arrives as a long and is turned into text by
                    // Tools.formatLong2String.
                    submitTime.setText(Tools.formatLong2String(time));

                    // This is static state, so the ANALYSIS mode outlives this activity.
                    Paper.Model = Paper.MODEL.ANALYSIS;
                    // This is the same list object as Paper.questionGrps, so setAnalyze and
                    // setAnswers below change the shared questions in place.
                    List<QuestionGrps> questionGrps = Paper.questionGrps;

                    // Analyses match questions by id across all groups. A question with no
                    // matching id keeps its earlier analysis, and a duplicate id gets the same
                    // analysis on every match.
                    // attach each analysis to the question with the same id
                    for(int z=0;z<chkAnalyze.getAnalyze().size();z++){
                        Analyze analyze = chkAnalyze.getAnalyze().get(z);
                        for(int k=0;k<questionGrps.size();k++){
                            for(int i=0;i<questionGrps.get(k).getQuestions().size();i++){
                                Question question = questionGrps.get(k).getQuestions().get(i);
                                if(analyze.getId() == question.getId()){
                                    // If two analyses carry the same id, the later one in the list
                                    // overwrites the earlier on that question.
                                    questionGrps.get(k).getQuestions().get(i).setAnalyze(analyze);
                                }
                            }
                        }
                    }

                    // attach each user answer to the question with the same id
                    for(int z=0;z<chkAnalyze.getAnswer().size();z++){
                        // The answer list is walked by its own size, so it may hold fewer entries
                        // than the analysis list.
                        UserAnswer userAnswer = chkAnalyze.getAnswer().get(z);
                        // Every answer scans every question in every group. For example, 3 groups
                        // of 10 questions and 30 answers give 900 id comparisons.
                        for(int k=0;k<questionGrps.size();k++){
                            for(int i=0;i<questionGrps.get(k).getQuestions().size();i++){
                                Question question = questionGrps.get(k).getQuestions().get(i);
                                // The answer's qId is compared with the question id. With several
                                // answers for one qId, the last one set wins.
                                if(userAnswer.getqId() == question.getId()){
                                    questionGrps.get(k).getQuestions().get(i).setAnswers(userAnswer);
                                }
                            }
                        }
                    }

                    // Rebuilt only after the answers are attached, so the card reflects them. This
                    // must also come before setAdapter, since RecordGridViewAdapter reads
                    // Paper.answerCard on every call.
                    Paper.answerCard = Paper.makeAnswerCard(questionGrps);
                    // Assigning this is what lets the button and grid clicks open the question
                    // list.
                    analyzeList = chkAnalyze.getAnalyze();

                    if (null == recordGridViewAdapter) {
                        recordGridViewAdapter = new RecordGridViewAdapter(getApplicationContext());
                    }
                    answercardRecords.setAdapter(recordGridViewAdapter);
                    // arg2 is the cell's index in Paper.answerCard and is sent as the string extra
                    // "startAt". Tapping the third cell, for example, sends "2".
                    answercardRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            if (null != QuestionListActivity.listActivity)
                            {
                                QuestionListActivity.listActivity.finish();
                                QuestionListActivity.listActivity = null;
                            }
                            if(analyzeList!=null && analyzeList.size()>=1){
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(),QuestionListActivity.class);
                                intent.putExtra("startAt",String.valueOf(arg2));
                                startActivity(intent);
                            }
                            else{
                                Tools.toastLong(getApplicationContext(), "解析错误，请查看后再操作");
                            }
                        }
                    });

                }else{
                    // If the response has no "msg" key, getString throws and the catch below shows
                    // the format-error toast instead.
                    if(!"".equals(http.getString("msg"))){
                        Tools.showToast(getApplicationContext(),http.getString("msg"));
                    }
                }

                // Dismissed after either branch so the dialog never stays up once the response is
                // handled.
                if(null!=progressDialog&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            }catch (Exception e){
                // Any exception lands here, including JSON errors and failures while walking the
                // lists. The dialog is closed and a generic data-format toast is shown.
                e.printStackTrace();
                if(null!=progressDialog&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Tools.showToast(getApplicationContext(),"服务器返回试卷数据格式错误");
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // On a network failure the fields stay unset, so later button and grid clicks keep
            // showing the error toast.
            if(null!=progressDialog&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Tools.showToast(getApplicationContext(),"网络连接失败，请检查网络后重试");
        }
    };

    @Override
    public void onBackPressed()
    {
        // Closes the question list held in the static handle and clears that handle, so no stale
        // reference outlives this screen.
        if (null != QuestionListActivity.listActivity)
        {
            QuestionListActivity.listActivity.finish();
            QuestionListActivity.listActivity = null;
        }

        finish();
    }
}

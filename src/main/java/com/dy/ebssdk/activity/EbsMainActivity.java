/*
 * Shows a paper's question groups and sends the user on to answering, the remarking wait screen or
 * the report. onCreate copies the ids and status from the intent extras into the static Paper
 * fields, installs a hook that forces SSO login on response code 301, and starts the requests.
 * When no answer id was passed, acback fetches one first and then requests the paper. cback parses
 * the paper, builds the groups and the answer card, and by status either waits for remarking or
 * requests the analysis. explainBack attaches analyses and user answers to the stored questions by
 * id, rebuilds the list and posts to handler, which opens the report or remarking screen.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionTypeListAdapter;
import com.dy.ebssdk.bean.Analyze;
import com.dy.ebssdk.bean.ChkAnalyze;
import com.dy.ebssdk.bean.PaperInfo;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionGrps;
import com.dy.ebssdk.bean.UserAnswer;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.KXDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 试卷首页 界面
 */
public class EbsMainActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the current instance in onCreate and not reset anywhere in this class.
     */
    public static Activity ebsActivity = null;

    private Logger logger = LoggerFactory.getLogger(getClass());

    private TextView paperTitle;
    private ListView questionGroup;
    private ImageView paper_return_icon;
    private Dysso sso;
    private Hooks.Hookable tokenHook;
    private KXDialog loadingProgressDialog;
    /**
     * Status from the intent extras; "REMARKING" and "REMARKED" pick the flow in cback, and
     * explainBack may replace it with the status the server reports.
     */
    private String status = "";
    /**
     * Sent to RemarkingActivity; explainBack overwrites it with a formatted time from the
     * response.
     */
    private String submitTime;

    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_questiontype);
        showProgress("获取作答列表中，请稍等.....");
        ebsActivity = this;
        // The HTTP helper gets the application context before any request is made.
        H.CTX = getApplicationContext();
        // On false the activity finishes before any view, SSO object or hook is set up.
        boolean isSuccess = extraBundle();
        if (!isSuccess) {
            finish();
        } else {
            paperTitle = (TextView) findViewById(R.id.paperTitle);
            questionGroup = (ListView) findViewById(R.id.questionGroup);

            paper_return_icon = (ImageView) findViewById(R.id.paper_return_icon);
            paper_return_icon.setOnClickListener(this);

            if (sso == null) {
                sso = Dysso.createInstance(this);
            }
            // The hook is installed before the first request so that a 301 in that request's
            // response is already caught.
            hook();
            getQuestionGroupHttp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 解析调用该activity的intent传递的bundle数据
     */
    private boolean extraBundle() {
        // Returns true only when extras exist and paperId, bankId and p2bId are all positive;
        // Bundle.getInt gives 0 for a missing key, so missing ids fail. The answer id and status
        // are not checked.
        boolean flag = false;
        Intent intent = getIntent();
        this.bundle = intent.getExtras();
        if (this.bundle == null) {
            Tools.toastLong(this, "试卷数据出错");
        } else {
            Paper.paperId = this.bundle.getInt("paperId");
            Paper.bankId = this.bundle.getInt("bankId");
            Paper.p2bId = this.bundle.getInt("p2bId");
            // May be 0 or missing; getQuestionGroupHttp then fetches an answer id before loading
            // the paper.
            Paper.ansId = this.bundle.getInt("aid");
            status = this.bundle.getString("status");
            submitTime = this.bundle.getString("submitTime");
            if (Paper.paperId <= 0) {
                Tools.toastLong(this, "试卷数据出错");
            } else if (Paper.bankId <= 0) {
                Tools.toastLong(this, "试卷数据出错");
            } else if (Paper.p2bId <= 0) {
                Tools.toastLong(this, "试卷数据出错");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void hook() {
        // Hook on every HData callback. vals[3] is read as a JSON body, and code 301 forces a new
        // SSO login. Bodies that are not JSON are ignored, and the hook always returns 0. It is
        // removed in onDestroy.
        Hooks.add(HCallback.HDataCallback.class, tokenHook = new Hooks.Hookable() {
            @Override
            public int onCall(Object[] vals) {
                if (vals.length >= 4) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(vals[3].toString());
                        if (jo.getInt("code") == 301) {
                            logger.info("token 无效，强行重新登录");
                            sso.login(EbsMainActivity.this, new SsoCallBack());
                        }
                    } catch (JSONException e) {
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Each call makes a new KXDialog and keeps only the newest in loadingProgressDialog, which is
     * the one hideProgress dismisses.
     */
    private void showProgress(String msg) {
        this.loadingProgressDialog = new KXDialog(this, msg, false, false);
    }

    private void hideProgress() {
        this.loadingProgressDialog.dismiss();
    }

    private void showToast(String msg) {
        Tools.showToast(this, msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.paper_return_icon) {
            finish();
        }
    }

    private void getQuestionGroupHttp() {
        // Without a valid session no request is made; a successful login ends this activity
        // through SsoCallBack instead of retrying.
        if (!sso.isSessionValid()) {

            sso.login(this, new SsoCallBack());
        } else {

            showProgress("获取作答列表中，请稍等.....");
            // A missing answer id takes the two-step path: acback stores the id and then issues
            // the same paper request that the else branch issues directly.
            if (Paper.ansId <= 0) {
                H.doGet(ConfigForQP.getAidUrl(), acback);
            } else {
                H.doGet(ConfigForQP.GetPaperUrl(), cback);
            }
        }
    }

    /**
     * Accepts the answer id in two shapes. Example: {"code":0,"data":{"id":7}} sets ansId to 7 in
     * the try; with {"code":0,"data":7}, getJSONObject throws and the catch reads 7 directly.
     */
    private HCallback.HCacheCallback acback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase cbase, HResp res,
                              String cache) throws Exception {
            hideProgress();
            logger.info("getAidUrl data : {}", cache);
            // Parsed outside the try, so a body that is not JSON leaves onSuccess with the
            // exception.
            JSONObject jo = new JSONObject(cache);
            try {
                if (jo.getInt("code") == 0) {
                    JSONObject data = jo.getJSONObject("data");
                    Paper.ansId = data.getInt("id");
                    logger.info("Paper.ansId is {}", Paper.ansId);

                    showProgress("获取试卷中，请稍等.....");
                    H.doGet(ConfigForQP.GetPaperUrl(), cback);

                } else {
                    showToast(jo.getString("msg"));
                }


            } catch (Exception e) {
                e.printStackTrace();
                // data 不是对象时，直接作为作答ID读取
                if (jo.getInt("code") == 0) {
                    Paper.ansId = jo.getInt("data");

                    showProgress("获取试卷中，请稍等.....");
                    H.doGet(ConfigForQP.GetPaperUrl(), cback);
                } else {
                    showToast("网络异常");
                }
            }
        }

        ;

        @Override
        public void onError(CBase cb, String cache,
                            Throwable tr) throws Exception {
            hideProgress();
            showToast("网络连接失败，请检查网络后重试");
        }

    };

    /**
     * cback : 请求试题的异步回调
     */
    protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cbase, HResp res,
                              String cache) throws Exception {
            hideProgress();
            logger.info("请求试卷成功");
            logger.info("getPaperUrl data : {}", cache);
            try {
                JSONObject jo = new JSONObject(cache);
                Gson gson = new Gson();
                if (jo.getInt("code") == 0) {
                    PaperInfo paperInfo = gson.fromJson(
                            jo.getString("data"), PaperInfo.class);

                    // ANSWER mode makes convertStartIndex count one extra position per preceding
                    // group.
                    Paper.Model = Paper.MODEL.ANSWER;
                    // 返回的是试卷的名称

                    Paper.paperTitle = paperInfo.getName();

                    paperTitle.setText(Paper.paperTitle);

                    // 处理试题数据
                    List<QuestionGrps> questionGrps = Paper
                            .processQuestion(paperInfo.getqParse());

                    Paper.questionGrps = questionGrps;

                    // 制作答题卡
                    Paper.answerCard = Paper.makeAnswerCard(questionGrps);
                    // Message 1 opens RemarkingActivity and finishes this one, but it is handled
                    // later, so the else branch below still builds the list first.
                    if ("REMARKING".equals(status)) {
                        handler.sendEmptyMessage(1);
                    }

                    // For REMARKED the list is not built here; explainBack builds it once the
                    // analysis arrives.
                    if ("REMARKED".equals(status)) {
                        loadingProgressDialog
                                .setMessage("获取解析中，请稍等.....");
                        loadingProgressDialog.show();
                        H.doGet(ConfigForQP.getExplainUrl(),
                                explainBack);
                    } else {

                        // A null status, or any non-empty value other than the two above, also
                        // asks for the analysis so that the server status decides; an empty status
                        // only shows the answer list.
                        if (status == null
                                || (!"REMARKING".equals(status)
                                && !"REMARKED".equals(status) && !"".equals(status))) {
                            showProgress("请稍等.....");
                            loadingProgressDialog.show();
                            H.doGet(ConfigForQP.getExplainUrl(),
                                    explainBack);
                        }

                        // 创建分组适配器
                        QuestionTypeListAdapter qtadp = new QuestionTypeListAdapter(
                                EbsMainActivity.this, questionGrps);
                        questionGroup.setAdapter(qtadp);
                        questionGroup
                                .setOnItemClickListener(new StartDoingPaper());

                    }
                } else {

                    showToast(jo.getString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());

                showToast("服务器返回试卷数据格式错误");
                // A paper body that cannot be parsed closes the screen, since no list can be
                // shown.
                finish();
            }

        }

        @Override
        public void onError(CBase cb, String cache,
                            Throwable tr) throws Exception {
            hideProgress();
            // 连接错误
            showToast("网络连接失败，请检查网络后重试");
        }
    };

    // /////点击跳转到答题界面
    private class StartDoingPaper implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            // The list row is a group index; the question screen takes a flat start position.
            int pos = convertStartIndex(Paper.questionGrps, position);

            logger.info("开始答题位置:" + pos);

            Intent qudlIntent = new Intent();
            qudlIntent
                    .setClass(EbsMainActivity.this, QuestionListActivity.class);
            // Passed as a string, not an int.
            qudlIntent.putExtra("startAt", String.valueOf(pos));
            startActivity(qudlIntent);

        }

    }


    /**
     * Handles the analysis response; on success it switches Paper to ANALYSIS mode and fills each
     * stored question with its analysis and user answer.
     */
    public HCallback.HCacheCallback explainBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cbase, HResp res, String cache)
                throws Exception {
            hideProgress();
            logger.info("getExplainUrl data : {}", cache);
            try {
                JSONObject jo = new JSONObject(cache);
                Gson gson = new Gson();
                if (jo.getInt("code") == 0) {
                    // Entered when the status is null or non-empty and not REMARKED. An empty
                    // status is never requested by cback, and a known REMARKED status skips
                    // straight to the analysis.
                    if (status == null
                            || (!"REMARKED".equals(status)
                            && !"REMARKED".equals(status) && !"".equals(status))) {
                        // 根据服务端返回的批改状态决定后续流程
                        JSONObject data = jo.getJSONObject("data");
                        String explainStatus = data.getString("status");
                        // "N" returns before touching the list, so the answer-mode list that cback
                        // already set stays in place.
                        if ("N".equals(explainStatus)) {
                            status = "N";
                            return;
                        }
                        if ("REMARKING".equals(explainStatus)) {
                            status = "REMARKING";
                            submitTime = Tools.formatLong2String2(data.getString("submitTime"));
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        // Any other server status counts as remarked; the status update lets
                        // handler open the report at the end.
                        status = "REMARKED";
                    }
                    ChkAnalyze chkAnalyze = gson.fromJson(
                            jo.getString("data"),
                            new TypeToken<ChkAnalyze>() {
                            }.getType());

                    // ANALYSIS mode stops convertStartIndex from adding the extra position per
                    // group.
                    Paper.Model = Paper.MODEL.ANALYSIS;
                    // 配置分析日期
                    submitTime = Tools.formatLong2String(chkAnalyze
                            .getSubmitTime2());

                    List<QuestionGrps> questionGrps = Paper.questionGrps;

                    // Each analysis is matched by id against every question in every group, so the
                    // cost is analyses times total questions, and every question with a matching
                    // id receives it.
                    for (int i = 0; i < chkAnalyze.getAnalyze().size(); i++) {
                        Analyze out = chkAnalyze.getAnalyze().get(i);

                        for (int j = 0; j < questionGrps.size(); j++) {
                            for (int k = 0; k < questionGrps.get(j)
                                    .getQuestions().size(); k++) {
                                Question in = questionGrps.get(j)
                                        .getQuestions().get(k);
                                if (out.getId() == in.getId()) {
                                    questionGrps.get(j).getQuestions()
                                            .get(k).setAnalyze(out);
                                }
                            }
                        }
                    }

                    // User answers are matched on their question id (getqId) in the same way.
                    for (int i = 0; i < chkAnalyze.getAnswer().size(); i++) {
                        UserAnswer out = chkAnalyze.getAnswer().get(i);

                        for (int j = 0; j < questionGrps.size(); j++) {
                            for (int k = 0; k < questionGrps.get(j)
                                    .getQuestions().size(); k++) {
                                Question in = questionGrps.get(j)
                                        .getQuestions().get(k);
                                if (out.getqId() == in.getId()) {
                                    questionGrps.get(j).getQuestions()
                                            .get(k).setAnswers(out);
                                }
                            }
                        }
                    }

                    // 答题卡
                    Paper.answerCard = Paper
                            .makeAnswerCard(questionGrps);

                    // 生成分组列表
                    QuestionTypeListAdapter qtadp = new QuestionTypeListAdapter(
                            EbsMainActivity.this, questionGrps);
                    questionGroup.setAdapter(qtadp);
                    questionGroup
                            .setOnItemClickListener(new StartDoingPaper());
                    // Message 0 opens the report only when the status is REMARKED.
                    handler.sendEmptyMessage(0);
                } else {
                    // An empty msg shows no toast.
                    if (!"".equals(jo.getString("msg"))) {

                        showToast(jo.getString("msg"));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());

                // Unlike a bad paper body in cback, a bad analysis body leaves the activity open
                // with whatever list is already shown.
                showToast("服务器返回试卷数据格式错误");
            }
        }

        @Override
        public void onError(CBase cbase, String cache, Throwable tr)
                throws Exception {
            hideProgress();

            showToast("网络连接失败，请检查网络后重试");
        }
    };

    /**
     * After a successful login the activity returns result code 110 and finishes; a cancelled
     * login does nothing.
     */
    private class SsoCallBack implements SSOListener {

        @Override
        public void onComplete(SSOHTTP res) {
            logger.info("login success");
            setResult(110);
            finish();

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Message 0 opens ReportActivity in a new task, kept out of recents, and leaves this screen
     * open; message 1 opens RemarkingActivity with the submit time and title, then finishes this
     * screen. Any other combination of message and status is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && status.equals("REMARKED")) {
                Intent intent = new Intent();
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(EbsMainActivity.this, ReportActivity.class);
                startActivity(intent);
            } else if (msg.what == 1 && status.equals("REMARKING")) {
                Intent intent = new Intent();
                intent.setClass(EbsMainActivity.this, RemarkingActivity.class);
                intent.putExtra("submitTime", submitTime);
                intent.putExtra("paperTitle", Paper.paperTitle);
                startActivity(intent);
                finish();
            }

        }

        ;
    };

    /**
     * Adds up the question counts of the groups before index, plus one per group in ANSWER mode.
     * Example: groups of 3 and 4 questions, index 1: ANSWER gives 3+1=4 and ANALYSIS gives 3. An
     * index past the last group returns the full total.
     */
    private int convertStartIndex(List<QuestionGrps> qgrps, int index) {
        int pos = 0;

        logger.info(index + "");
        for (int i = 0; i < qgrps.size(); i++) {

            if (index == i) {
                return pos;
            }
            pos += qgrps.get(i).getQuestions().size();

            if (Paper.Model == Paper.MODEL.ANSWER) {
                pos++;
            }

        }
        return pos;
    }

    /**
     * finish and onDestroy both dismiss a showing dialog and drop the reference; the null check
     * lets the second call pass.
     */
    @Override
    public void finish() {
        super.finish();
        if (loadingProgressDialog != null
                && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
        loadingProgressDialog = null;
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the hook stops responses that arrive after this activity is gone from starting
        // a login with it.
        Hooks.remove(HCallback.HDataCallback.class, tokenHook);
        if (loadingProgressDialog != null
                && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
        loadingProgressDialog = null;
        System.gc();
    }
}

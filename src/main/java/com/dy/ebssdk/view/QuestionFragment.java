/*
 * Builds the page for one exam question inside the question pager and keeps the shared answer card
 * in Paper in step with what the user enters. onCreateView reads the Question from the arguments,
 * finds its AnswerCard entry and one-based position, fills the header through initView, then picks
 * a radio, checkbox, fill-in-blank or short-answer builder by the numeric type. In answer mode
 * each builder restores saved answers and installs listeners that write back into Paper.answerCard
 * and broadcast the changed index. In analysis mode the same builders disable input and colour
 * options and blanks against the correct answers, using option markers drawn at runtime as
 * bitmaps.
 */
package com.dy.ebssdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionOption;
import com.dy.ebssdk.util.DensityUtil;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 题目布局管理类
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends Fragment {

    /**
     * Logger for this class. Messages are prefixed with TAG so this fragment's lines can be picked
     * out of the shared log.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 题干文本描述文字
     */
    private TextView question_text;
    /**
     * 题干类型文字描述
     */
    private TextView paper_questionTypeView;
    /**
     * 试卷标题
     */
    private TextView paper_titleView;
    /**
     * 题目总数
     **/
    private TextView question_sumView;
    /**
     * 当前题目序号
     */
    private TextView current_numView;
    /**
     * 当前题目数字描述
     */
    private TextView question_text_labelView;

    /**
     * 题目布局
     */
    private RadioGroup radioGroup;
    /**
     * 当前Fragment 的的顶级布局
     */
    private View rootView;

    /**
     * 题目类型，决定显示哪种view
     */
    private int questionType = 0;
    /**
     * 题目选项文字大小
     */
    private float opTextSize = 16;
    /**
     * Read from the "question" argument in onCreateView. Every builder and listener below reads
     * its options, description and analysis from it.
     */
    private Question question;
    /**
     * Group name copied from the matching AnswerCard's gType. It is shown in both the header type
     * label and the second title.
     */
    private String question_type;
    /**
     * 当前题目序号
     */
    private int index;
    private InputMethodManager imm;

    /**
     * Starts at -1 and is not touched again by the methods in this class.
     */
    private int answerIndex = -1;
    /**
     * 解析label
     */
    private TextView analysis_textView;
    /**
     * 题目解析背景layout
     */
    private LinearLayout questionanalysis_layout;

    // 多类型题目模块
    private Object testingId;
    private RelativeLayout questionlayout;

    /**
     * 答题项目
     */
    private AnswerCard answerCard;

    private Button saveButton;

    // 填空题需要的变量
    private TextView titleTextView; // 标题栏标题
    private TextView secondTitleTextView; // 题型
    private TextView curNum;// 剩余字数
    private TextView totalNum;// 最大字数
    /**
     * One slot per blank, filled by the blank whose EditText id equals the slot. It is sized in
     * setFillView from the number of "___" markers.
     */
    private String[] fillAnsewer;// 用户的答案
    private XCFlowLayout xLayout;
    private EditText answerText;
    /**
     * Marker that setFillView splits the question text on; each occurrence becomes one input box.
     */
    private String SourceString = "___";
    private String TargetString = "___";
    /**
     * Escapes each marker and joins them with a lazy ".*?", so it matches from one marker only to
     * the nearest following one.
     */
    private String REG_UNANSWER = "\\" + TargetString + ".*?\\" + TargetString;

    // 简答题需要的变量
    private SlidingDrawer slidingDrawer;
    private ImageView pushImg;
    private EditText shortAnswer;// 回答区域
    private TextWatcher mSaveWatcher;
    /**
     * Limit measured in calculateLength units, not raw characters: 100 allows up to 200 ASCII
     * characters or 100 wider characters.
     */
    private int MAX_COUNT = 100; // 最多字数限制

    String questionTittle;
    String tmpQuestionTittle;
    private final String TAG = "QuestionFragment-->";


    /**
     * Ignores its argument. Like the no-argument constructor, it leaves all setup to onCreateView,
     * which takes the question from the arguments bundle.
     */
    public QuestionFragment(ViewPager choiceViewPager) {

    }

    public QuestionFragment() {
    }

    // 重写onCreateView()方法。此方法返回fragment界面如题的资源
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in the field, so a later onCreateView on the same instance
        // reuses it and rebuilds its contents instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ebs_question_item, null);
        }

        // A reused rootView may still be attached to the pager's old container, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }

        // The question must be supplied under the "question" key. Everything below depends on it.
        question = (Question) getArguments().get("question");

        // Finds the card entry whose qid and paper2qId both match this question. If several match,
        // the last one wins. Every later Paper.answerCard.get(index - 1) lookup relies on a match
        // being found here, which makes index one-based.
        for (int i = 0; i < Paper.answerCard.size(); i++) {
            if (Paper.answerCard.get(i).qid == question.getId()
                    && Paper.answerCard.get(i).paper2qId == question.getP2qId()) {
                question_type = Paper.answerCard.get(i).gType;
                questionType = question.getType();
                index = i + 1;
                answerCard = Paper.answerCard.get(i);
            }
        }

        // Has to run after the search above, because initView reads question_type, index and
        // answerCard.
        initView(rootView);
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        logger.info(TAG + "questionType is " + questionType);

        // Type codes follow the existing comments: 10 single choice, 30 true/false (both as
        // radios), 20 multiple choice, 35 fill-in-blank, 40 short answer. Any other value leaves
        // only the header built by initView.
        switch (questionType) {
            case 10: // 单选
                setRadioView(question);
                break;
            case 20: // 多选
                setCheckView(question);
                break;
            case 30: // 判断
                setRadioView(question);
                break;
            case 35: // 填空
                setFillView(question);
                break;
            case 40: // 简答
                setShortAnswerView();
                break;
        }
        return rootView;
    }

    /**
     * 初始化全部控件
     *
     * @param rootView
     */
    private void initView(View rootView) {

        // Binds the shared header and body views, fills them from Paper and this question's card
        // entry, and in analysis mode also colours the page and fills the analysis text that
        // setShortAnswerView later reuses.
        question_text = (TextView) rootView.findViewById(R.id.question_text);
        paper_questionTypeView = (TextView) rootView.findViewById(R.id.paper_questionType);
        paper_titleView = (TextView) rootView.findViewById(R.id.question_paper_title);
        question_sumView = (TextView) rootView.findViewById(R.id.question_sum);
        current_numView = (TextView) rootView.findViewById(R.id.current_num);
        question_text_labelView = (TextView) rootView
                .findViewById(R.id.question_text_label);
        titleTextView = (TextView) rootView.findViewById(R.id.txt_title);
        secondTitleTextView = (TextView) rootView
                .findViewById(R.id.txt_second_title);

        // Only the first nine characters of the title fit here. A 12-character title shows as "("
        // + its first 9 characters + "...)", while a 9-character title is shown whole in
        // parentheses.
        if (Paper.paperTitle.length() > 9) {
            String subString = Paper.paperTitle.substring(0, 9) + "...";
            titleTextView.setText("(" + subString + ")");
        } else {
            titleTextView.setText("(" + Paper.paperTitle + ")");
        }

        secondTitleTextView.setText(question_type);
        paper_questionTypeView.setText(question_type);
        paper_titleView.setText(Paper.paperTitle);
        question_sumView.setText(Paper.answerCard.size() + "");
        current_numView.setText(index + "");
        question_text_labelView.setText(index + "");
        // Fill-in-blank questions render their text character by character in the flow layout
        // instead, so the plain text view is skipped for type 35.
        if (questionType != 35) {
            question_text.setText(Html.fromHtml(question.getDesc()).toString().trim());
        }
        // The group doubles as the container for checkboxes in setCheckView. It is emptied first
        // because a reused rootView still holds the previous build's options.
        radioGroup = (RadioGroup) rootView.findViewById(R.id.option_RadioGroup);
        radioGroup.removeAllViews();

        // questionlayout and questionanalysis_layout are looked up only in analysis mode.
        // setShortAnswerView uses them in that mode too, so it depends on this block having run.
        if (Paper.Model == Paper.MODEL.ANALYSIS) {
            questionlayout = (RelativeLayout) rootView
                    .findViewById(R.id.questionlayout);
            questionanalysis_layout = (LinearLayout) rootView
                    .findViewById(R.id.questionanalysis_layout);
            // The whole question area is tinted by whether the card entry is marked right.
            if (answerCard.isRight) {
                questionlayout.setBackgroundColor(getResources().getColor(
                        R.color.question_correctcolor));
            } else {
                questionlayout.setBackgroundColor(getResources().getColor(
                        R.color.question_wrongcolor));
            }

            questionanalysis_layout.setVisibility(View.VISIBLE);
            analysis_textView = (TextView) rootView
                    .findViewById(R.id.analysis_text);

            // An empty remark means there is no extra analysis. Otherwise the remark is appended
            // under its own heading after the HTML-stripped standard analysis.
            if ("".equals(question.getAnswers().getRemark())) { //没有补充解析
                analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim());
            } else { //有补充解析
                analysis_textView.setText(Html.fromHtml(question.getAnalyze().getAnalyze()).toString().trim()
                        + "\n补充解析：\n" + question.getAnswers().getRemark());
            }
        }

    }

    /**
     * Called with false and the root view whenever the page pauses, for example when the user
     * swipes to another question.
     */
    @Override
    public void onPause() {
        super.onPause();
        Tools.showOrHideSoftInput(false, rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the cached rootView from its container when the view is torn down, so the next
     * onCreateView can attach it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    // 填空题的操作
    private void setFillView(Question question) {

        // The plain question text is hidden. The flow layout rebuilt below shows the text and the
        // blanks together, so its old children are cleared first.
        question_text.setVisibility(View.GONE);
        xLayout = (XCFlowLayout) rootView.findViewById(R.id.flowlayout);
        xLayout.setVisibility(View.VISIBLE);
        xLayout.removeAllViews();
        // The trailing space keeps a blank at the very end from being lost, because split drops
        // trailing empty strings. "A___B___" + " " splits into ["A", "B", " "], giving two blanks,
        // whereas without the space only ["A", "B"] and one blank would result.
        String title = Html.fromHtml(question.getDesc()).toString().trim() + " ";
        String[] strings = title.split(SourceString);
        // 布局参数
        ViewGroup.LayoutParams lpEdit = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is always one blank fewer than text pieces. Text with no marker gives one piece
        // and a zero-length array.
        fillAnsewer = new String[strings.length - 1];

        // 为初始化答案列表
        for (int i = 0; i < strings.length - 1; i++) {
            // Pads the stored answer list with empty strings until it has one entry per blank, so
            // the get(i) and set(id, …) calls below never run past its end. An already long enough
            // list is left as is.
            if (Paper.answerCard.get(index - 1).answerList.size() < (strings.length - 1)) {
                Paper.answerCard.get(index - 1).answerList.add("");
            }
        }

        // Interleaves pieces and inputs: piece 0, blank 0, piece 1, blank 1, and so on. The last
        // piece gets no input after it.
        for (int i = 0; i < strings.length; i++) {
            // 添加题干
            addViewForLayout(xLayout, strings[i]);
            // 添加输入框
            if (i < strings.length - 1) {
                // 初始化答题区域
                final EditText editText = new EditText(getActivity());
                // The view id equals the blank's position. The text watcher uses it as the index
                // into answerList and fillAnsewer.
                editText.setId(i);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
                editText.setPadding(5, 0, 5, 0);
                editText.setGravity(Gravity.CENTER);
                editText.setTextColor(getResources().getColor(R.color.text_edit));
                editText.setBackgroundResource(R.drawable.ebs_edit_bg);
                editText.setSingleLine();

                // In analysis mode each blank shows the stored answer and cannot be edited. A
                // wrong answer is followed by the correct one in brackets.
                if (Paper.Model == Paper.MODEL.ANALYSIS) {
                    // Correct answers are looked up by the same blank position i, so the analysis
                    // list is expected to hold at least one entry per blank.
                    String correctAns = (String) question.getAnalyze().getFuckBlankCorrentAns().get(i);
                    String userAnser = Paper.answerCard.get(index - 1).answerList
                            .get(i).toString();
                    if (correctAns.equals(userAnser)) {
                        editText.setText(userAnser);
                    } else {
                        // For user "x" and correct "y" the text becomes "x ( y )". The span covers
                        // from index 1 to the end, so only " ( y )" is drawn in the wrong-answer
                        // colour.
                        SpannableString spanText = new SpannableString(userAnser + " ( "
                                + correctAns + " )");
                        spanText.setSpan(new ForegroundColorSpan(
                                        getResources().getColor(R.color.txt_wrong)),
                                userAnser.length(), spanText.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        editText.setText(spanText);
                    }

                    editText.setEnabled(false);
                } else {
                    // Restores the saved answer before the watcher is attached, so filling the box
                    // does not trigger a save.
                    editText.setText(Paper.answerCard.get(index - 1).answerList
                            .get(i).toString());
                    editText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every edit stores the trimmed text, in both the shared answer list
                            // and fillAnsewer, under this box's id.
                            String text = editText.getText().toString().trim();
                            Paper.answerCard.get(index - 1).answerList.set(editText
                                    .getId(), editText.getText().toString().trim());
                            fillAnsewer[editText.getId()] = editText.getText()
                                    .toString().trim();

                            // Clearing one blank keeps the question marked answered as long as any
                            // other blank still holds a non-empty, non-null value.
                            if (text.length() <= 0) {

                                boolean isHasDoFillQuestion = false;

                                for (int x = 0; x < Paper.answerCard
                                        .get(index - 1).answerList.size(); x++) {
                                    if (Paper.answerCard.get(index - 1).answerList
                                            .get(x) != null
                                            && !"".equals(Paper.answerCard
                                            .get(index - 1).answerList
                                            .get(x))) {
                                        isHasDoFillQuestion = true;
                                        break;
                                    }
                                }

                                if (isHasDoFillQuestion) {
                                    Paper.answerCard.get(index - 1).isAnswered = true;
                                } else {
                                    Paper.answerCard.get(index - 1).isAnswered = false;
                                }
                            } else {
                                // A non-empty blank always marks the question answered.
                                Paper.answerCard.get(index - 1).isAnswered = true;

                                // Asks the pager adapter for the page after the current one. Only
                                // when that page is the AnswerCardFragment is the zero-based
                                // question index broadcast.
                                QuestionListAdapter adapter = (QuestionListAdapter) ((QuestionListActivity) getActivity()).choiceViewPager
                                        .getAdapter();
                                int curItem = ((QuestionListActivity) getActivity()).choiceViewPager
                                        .getCurrentItem();
                                // On the pager's last page there is no next page, so nothing is
                                // broadcast.
                                if (curItem < adapter.getCount() - 1) {
                                    Fragment fragment = (Fragment) adapter.instantiateItem(
                                            ((QuestionListActivity) getActivity()).choiceViewPager,
                                            curItem + 1);
                                    if (fragment instanceof AnswerCardFragment) {
                                        Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
                                        rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
                                        getActivity().sendBroadcast(rece_intent);
                                    }
                                }

                            }
                        }
                    });
                }

                // Blanks use wrap-content parameters, so each sits inline with the
                // single-character text views around it.
                xLayout.addView(editText, lpEdit);

            }
        }

    }

    // 简答题的操作
    private void setShortAnswerView() {
        // Sets up the short-answer page: a sliding drawer holding the answer box and a
        // remaining-character counter, and in analysis mode a read-only panel with the score, the
        // user's answer and the reference analysis.
        curNum = (TextView) rootView.findViewById(R.id.txt_curnum);
        titleTextView = (TextView) rootView.findViewById(R.id.txt_title);
        secondTitleTextView = (TextView) rootView
                .findViewById(R.id.txt_second_title);
        totalNum = (TextView) rootView.findViewById(R.id.txt_maxnum);
        // Shows the limit as "/100", next to the remaining count that setLeftCount writes into
        // curNum.
        totalNum.setText("/" + MAX_COUNT);
        pushImg = (ImageView) rootView.findViewById(R.id.handle);
        pushImg.setBackgroundResource(R.drawable.ebs_push_up);

        slidingDrawer = (SlidingDrawer) rootView
                .findViewById(R.id.slidingdrawer);
        // The answer box used here lives inside the sliding drawer; the standalone short_answer
        // box is hidden.
        slidingDrawer.setVisibility(View.VISIBLE);

        EditText editText = (EditText) rootView.findViewById(R.id.short_answer);
        editText.setVisibility(View.GONE);
        // Closing the drawer switches the handle image back to the push-up picture and passes
        // false with the answer box to Tools.showOrHideSoftInput. Opening it shows the close
        // picture instead.
        slidingDrawer
                .setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

                    @Override
                    public void onDrawerClosed() {
                        pushImg.setBackgroundResource(R.drawable.ebs_push_up);
                        Tools.showOrHideSoftInput(false, shortAnswer);
                    }
                });
        slidingDrawer
                .setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

                    @Override
                    public void onDrawerOpened() {
                        pushImg.setBackgroundResource(R.drawable.ebs_push_close);
                    }
                });

        // Both watchers are removed before being added again, so a rebuild on a reused rootView
        // does not leave duplicate watchers on the same EditText.
        shortAnswer = (EditText) rootView.findViewById(R.id.edit);
        // mSaveWatcher is still the watcher created by the previous build, if any. It is removed
        // here and replaced at the assignment below.
        shortAnswer.removeTextChangedListener(mTextWatcher);
        shortAnswer.removeTextChangedListener(mSaveWatcher);
        shortAnswer.addTextChangedListener(mTextWatcher);
        // The box is visible only in answer mode and hidden in every other mode.
        if (Paper.Model == Paper.MODEL.ANSWER) {
            shortAnswer.setVisibility(View.VISIBLE);
        } else {
            shortAnswer.setVisibility(View.GONE);
        }

        // Restores the saved answer from the first list entry. mTextWatcher is already attached,
        // so an over-long saved answer is cut and the counter updated, while the save watcher
        // added next does not see this restore.
        if (Paper.answerCard.get(index - 1).answerList.size() > 0) {
            shortAnswer.setText(Paper.answerCard.get(index - 1).answerList
                    .get(0));
        }

        // The listener is stored in mSaveWatcher so a later rebuild can remove it.
        shortAnswer.addTextChangedListener(mSaveWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change replaces the list with a single entry, the trimmed full text, so
                // answerList always holds one element for this type after the first edit.
                String text = shortAnswer.getText().toString().trim();
                Paper.answerCard.get(index - 1).answerList.clear();
                Paper.answerCard.get(index - 1).answerList.add(text);

                // Non-empty text marks the question answered and, as in setFillView, broadcasts
                // the zero-based index only when the next pager page is the AnswerCardFragment.
                // Empty text marks it unanswered.
                if (text.length() > 0) {
                    Paper.answerCard.get(index - 1).isAnswered = true;

                    QuestionListAdapter adapter = (QuestionListAdapter) ((QuestionListActivity) getActivity()).choiceViewPager
                            .getAdapter();
                    int curItem = ((QuestionListActivity) getActivity()).choiceViewPager
                            .getCurrentItem();
                    if (curItem < adapter.getCount() - 1) {
                        Fragment fragment = (Fragment) adapter.instantiateItem(((QuestionListActivity) getActivity()).choiceViewPager,
                                curItem + 1);
                        if (fragment instanceof AnswerCardFragment) {
                            Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
                            rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
                            getActivity().sendBroadcast(rece_intent);
                        }
                    }

                } else {
                    Paper.answerCard.get(index - 1).isAnswered = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The analysis panel appears only in analysis mode and only when a stored answer exists.
        // Otherwise it stays hidden.
        if (Paper.Model == Paper.MODEL.ANALYSIS
                && Paper.answerCard.get(index - 1).answerList.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.short_analysis);
            linearLayout.setVisibility(View.VISIBLE);
            // Uses questionlayout and analysis_textView, which initView fills only in analysis
            // mode, the same condition checked here.
            questionlayout.setBackgroundColor(getResources().getColor(
                    R.color.lightgrey)); // 简答题的整体颜色
            ScrollView layout_edit = (ScrollView) rootView.findViewById(R.id.content);
            layout_edit.setBackgroundColor(getResources().getColor(
                    R.color.question_correctcolor));

            TextView score_textView = (TextView) rootView
                    .findViewById(R.id.score);
            // The score gets the "分" suffix and is passed through Html.fromHtml, which strips any
            // markup, before being shown.
            score_textView.setText(""
                    + Html.fromHtml(Paper.answerCard.get(index - 1).getScore() + "分")
                    .toString().trim());

            TextView user_answer_textView = (TextView) rootView
                    .findViewById(R.id.user_anser);
            user_answer_textView.setText(""
                    + Html.fromHtml(
                    Paper.answerCard.get(index - 1).answerList.get(0)
            ).toString().trim());

            TextView answer_textView = (TextView) rootView
                    .findViewById(R.id.correct_anser);
            // The reference answer reuses the analysis text already built by initView and is
            // copied only when that text is non-empty. The general analysis block is then hidden,
            // since its content now shows here.
            if (!TextUtils.isEmpty(analysis_textView.getText())) {
                answer_textView.setText(analysis_textView.getText());
            }

            questionanalysis_layout.setVisibility(View.GONE);

        } else {
            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.short_analysis);
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Enforces MAX_COUNT on the short-answer box by deleting characters right after they are
     * typed, then refreshes the remaining count.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor range is taken before any deletion. The loop below removes the character
            // just before the cursor each time and moves both ends back by one.
            editStart = shortAnswer.getSelectionStart();
            editEnd = shortAnswer.getSelectionEnd();
            // Detaches itself while deleting, because each s.delete would otherwise call
            // afterTextChanged again in the middle of the loop. It is attached again afterwards.
            shortAnswer.removeTextChangedListener(mTextWatcher);

            // Example: with 100 units used, typing one more wide character makes it 101, so that
            // character is removed and the count returns to 100. The loop repeats until the text
            // fits.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart = editStart - 1;
                editEnd = editEnd - 1;
            }
            // Puts the cursor back where the deletions ended, so typing continues from the cut
            // point.
            shortAnswer.setSelection(editStart);
            shortAnswer.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
    };

    /**
     * Measures text in half-units: characters with codes 1 to 126 count 0.5 and all others count
     * 1. The sum is rounded half up, so "ab中" gives 0.5 + 0.5 + 1 = 2 and "abc" gives 1.5, which
     * rounds to 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round on a double returns a long, which matches the return type.
        return Math.round(len);
    }

    /**
     * Remaining units are MAX_COUNT minus the current measured length. For example, 30 wide
     * characters leave 70.
     */
    private void setLeftCount() {
        curNum.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    /**
     * 获取用户输入的字符个数
     *
     * @return
     */
    private long getInputCount() {
        return calculateLength(shortAnswer.getText().toString());
    }

    /**
     * 单选、判断题型的状态选择
     *
     * @param question
     */
    private void setRadioView(Question question) {
        // Builds one radio per option and labels the marker A, B, C… by position. The view id
        // equals the option index, which RadioCheckedChanged uses to find the option.
        List<QuestionOption> answers = question.getOptions();
        for (int i = 0; i < answers.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.ebs_item_review_radiobutton, null);
            radioButton.setId(i);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
            radioButton.getPaint().setFakeBoldText(false);
            radioButton.setTextColor(getResources().getColor(R.color.text_color));
            Spanned strContent = Html.fromHtml(answers.get(i).getContent());
            radioButton.setText(strContent.toString().trim());
            // 65 is the code of 'A', so option i is labelled 'A' + i; the third option (i = 2)
            // shows "C".
            char c1 = (char) (65 + i);

            String s1 = String.valueOf(c1);
            // For type 70 the marker is drawn with no letter.
            if (questionType == 70) {
                s1 = "";
            }

            // Answer mode uses the green/white checked and unchecked markers. Analysis mode makes
            // the radio unclickable and draws a marker fixed by whether this option is correct or
            // wrongly chosen.
            if (Paper.Model == Paper.MODEL.ANSWER) {
                StateListDrawable sld = makeUnAnsertSLD(s1, 1);
                radioButton.setButtonDrawable(sld);
            }

            if (Paper.Model == Paper.MODEL.ANALYSIS) {
                radioButton.setClickable(false);
                // 【答案解析】中的RadioBox换了一组图片
                StateListDrawable sld = makeAnsweredSLD(s1, answers.get(i).getCode(), 1);
                radioButton.setButtonDrawable(sld);
            }
            // Options are added to the group one under the other, each taking the full width.
            radioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Restores a saved choice by matching option codes in the stored list. This happens
            // before the change listener is set after the loop, so restoring does not count as a
            // new answer.
            String answer = answers.get(i).getCode();
            List<String> answerList = Paper.answerCard.get(index - 1).answerList;
            if (answerList.contains(answer)) {
                radioButton.setChecked(true);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioCheckedChanged());
    }

    /**
     * Stores a single-choice answer. The checked id is the option index given in setRadioView.
     */
    public class RadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any check marks the question answered, even when the choice is unchanged.
            Paper.answerCard.get(index - 1).isAnswered = true;
            RadioButton radioButton = (RadioButton) group
                    .findViewById(checkedId);
            radioButton.setChecked(true);
            // 已保存了该选项的不再重复添加
            if (!Paper.answerCard.get(index - 1).answerList.contains(
                    question.getOptions().get(checkedId).getCode())) {

                // Choosing the already stored code changes nothing. A new code replaces the whole
                // list, so only one choice is ever kept, and then the index is broadcast.
                logger.info("{}: {}", TAG, "add ans " + question.getOptions().get(checkedId).getCode());
                Paper.answerCard.get(index - 1).answerList.clear();
                Paper.answerCard
                        .get(index - 1).answerList.add(question
                        .getOptions().get(checkedId).getCode());

                Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
                rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
                getActivity().sendBroadcast(rece_intent);

                // Message 6 reaches the activity's handler after a 300 ms delay, and only when the
                // stored choice actually changed.
                Message message = Message.obtain();
                message.what = 6;
                ((QuestionListActivity) getActivity()).handler.sendMessageDelayed(
                        message, 300);
            }

            logger.info("{}: {}", TAG, Paper.answerCard.get(index - 1).answerList.toString());

        }

    }

    /**
     * 多选题设置
     *
     * @param question
     */
    private void setCheckView(Question question) {
        // Same layout as setRadioView but with checkboxes, which allow any number of options to be
        // checked. The view id again equals the option index.
        List<QuestionOption> answers = question.getOptions();
        for (int i = 0; i < answers.size(); i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.ebs_item_review_checkbox, null);
            checkBox.setId(i);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
            checkBox.getPaint().setFakeBoldText(false);
            checkBox.setTextColor(getResources().getColor(R.color.text_color));
            checkBox.setText(Html.fromHtml(answers.get(i).getContent()).toString().trim());
            char c1 = (char) (65 + i);
            String s1 = String.valueOf(c1);

            // In answer mode the listener is attached before the saved state is restored below. A
            // restored box is already in the list, so its callback changes nothing and only marks
            // the question answered.
            if (Paper.Model == Paper.MODEL.ANSWER) {
                checkBox.setOnCheckedChangeListener(new CheckCheckedChanged());
                checkBox.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.ebs_type_selector));
                StateListDrawable sld = makeUnAnsertSLD(s1, 2);
                checkBox.setButtonDrawable(sld);
            }

            // Analysis-mode boxes cannot be toggled. Their marker shows correct and wrongly chosen
            // options in fixed colours.
            if (Paper.Model == Paper.MODEL.ANALYSIS) {
                checkBox.setClickable(false);
                StateListDrawable sld = makeAnsweredSLD(s1, answers.get(i).getCode(), 2);
                checkBox.setButtonDrawable(sld);
            }

            radioGroup.addView(checkBox, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Restores each box whose option code is in the stored answer list.
            String answer = answers.get(i).getCode();
            List<String> answerList = Paper.answerCard.get(index - 1).answerList;
            if (answerList.contains(answer)) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Keeps the stored list in step with each checkbox: the code is appended when checked and
     * absent, removed when unchecked and present. Other cases leave the list as it is.
     */
    public class CheckCheckedChanged implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Linear search for this option's code. If it is not found, the loop ends with j equal
            // to the list size.
            boolean exsit = false;
            int j = 0;
            for (j = 0; j < Paper.answerCard.get(index - 1).answerList.size(); j++) {
                if (Paper.answerCard.get(index - 1).answerList.get(j).equals(question.getOptions().get(buttonView.getId()).getCode())) {
                    exsit = true;
                    break;
                }
            }

            if (!exsit) { //list集合中 还没有answer ---> 说明添加进去
                if (isChecked) {
                    // Because j equals the size here, add(j, …) appends the code at the end. The
                    // list keeps the order in which options were checked.
                    Paper.answerCard.get(index - 1).answerList.add(j,
                            question.getOptions().get(buttonView.getId()).getCode());
                    Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
                    rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
                    getActivity().sendBroadcast(rece_intent);
                }
            } else {
                // Removes the entry at the index where the code was found, then broadcasts with a
                // literal action string instead of Paper.RecordItemBroadcastReceiver.
                if (!isChecked) {
                    Paper.answerCard.get(index - 1).answerList.remove(j);
                    Intent rece_intent = new Intent("android.intent.action.RecordItemBroadcastReceiver");
                    rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
                    getActivity().sendBroadcast(rece_intent);
                }
            }

            // Answered status follows the list after the change: any stored code means answered,
            // and an empty list means unanswered.
            if (Paper.answerCard.get(index - 1).answerList != null
                    && Paper.answerCard.get(index - 1).answerList.size() > 0) {
                Paper.answerCard.get(index - 1).isAnswered = true;
            } else {
                Paper.answerCard.get(index - 1).isAnswered = false;
            }

            logger.info("{}: {}", TAG, Paper.answerCard.get(index - 1).answerList.toString());
        }
    }

    /**
     * @param content 实体状态对应的序号
     * @param type    1为单选（圆形），其他为多选（方形）
     * @return
     */
    public StateListDrawable makeUnAnsertSLD(String content, int type) {
        // Answer-mode marker. Unchecked shows a white shape with a green outline and letter;
        // checked shows a filled green shape with a white letter. Type 1 draws a circle and any
        // other type a rounded square.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{-android.R.attr.state_checked},
                new BitmapDrawable(getResources(), unCheckBackground(content,
                        getResources().getColor(R.color.white), getResources()
                                .getColor(R.color.green), type)));

        sld.addState(new int[]{android.R.attr.state_checked},
                new BitmapDrawable(getResources(), checkBackground(content,
                        getResources().getColor(R.color.green), getResources()
                                .getColor(R.color.white), type)));

        return sld;
    }

    /**
     * 选择之后的解析状态
     *
     * @param content 选项序号，如A、B、C、D
     * @param answer  答案std
     * @param type    1为单选（圆形），其他为多选（方形）
     * @return
     */
    public StateListDrawable makeAnsweredSLD(String content, String answer, int type) {
        // Analysis-mode marker whose look does not depend on the checked state. Both states share
        // one bitmap chosen from the stored and correct answer lists.
        StateListDrawable sld = new StateListDrawable();

        String answerNum = content;
        List<String> answerList = Paper.answerCard.get(index - 1).answerList;
        List<String> ranswerList = Paper.answerCard.get(index - 1).ranswerList;

        // The default is the plain unchecked look, used for options that are neither correct nor
        // chosen.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                unCheckBackground(answerNum, getResources().getColor(R.color.white),
                        getResources().getColor(R.color.green), type));

        // A correct option is filled green whether or not the user picked it. A chosen option
        // missing from the correct list is filled red. The two conditions exclude each other, so
        // at most one replaces the default.
        if (ranswerList.contains(answer)) { // 正确答案
            bitmapDrawable = new BitmapDrawable(getResources(), checkBackground(
                    answerNum, Color.GREEN, getResources()
                            .getColor(R.color.white), type));
        }

        if (answerList.contains(answer) && !ranswerList.contains(answer)) { // 找出错误的答案
            bitmapDrawable = new BitmapDrawable(getResources(), checkBackground(
                    answerNum, Color.RED,
                    getResources().getColor(R.color.white), type));
        }

        // The same drawable is registered for checked and unchecked, so toggling the state never
        // changes the picture.
        sld.addState(new int[]{-android.R.attr.state_checked}, bitmapDrawable);
        sld.addState(new int[]{android.R.attr.state_checked}, bitmapDrawable);
        return sld;
    }

    /**
     * Draws a filled marker with the letter centred. The bitmap is a square of 60 dp converted to
     * pixels, and the shape covers its middle half.
     */
    private Bitmap checkBackground(String seq, int backgroundColor, int textColor, int type) {
        int height = DensityUtil.dip2px(getActivity(), 60);

        // The copy is requested as mutable because the Canvas below draws into it.
        Bitmap bitMap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        bitMap = bitMap.copy(bitMap.getConfig(), true);
        Canvas canvas = new Canvas(bitMap);

        Paint paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // For a 120 px bitmap the circle has centre (60, 60) and radius 30. The rounded square
        // spans 30 to 90 on both axes with 10 px corners.
        if (type == 1) { // 单选题型
            canvas.drawCircle(height / 2, height / 2, height / 4, paint);
        } else {
            RectF oval3 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);
            canvas.drawRoundRect(oval3, 10, 10, paint);

        }

        // Text size is a quarter of the bitmap side, 30 px for a 120 px bitmap, and horizontally
        // centred on the middle x.
        Paint paintA = new Paint();
        paintA.setColor(textColor);
        paintA.setTextSize(height / 4);
        paintA.setTextAlign(Paint.Align.CENTER);
        // 文字居中
        Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the baseline so the font's full top-to-bottom box is vertically centred. The top
        // margin is (height - fontHeight) / 2, and the baseline then sits fontMetrics.bottom above
        // the lower edge of that box.
        float textBaseY = height - (height - fontHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(seq, height / 2, textBaseY, paintA);
        return bitMap;

    }

    /**
     * Draws the outlined marker for an unchecked state. The shape is filled with the background
     * colour, then outlined in the text colour, with the letter centred the same way as in
     * checkBackground.
     */
    private Bitmap unCheckBackground(String seq, int backgroundColor, int textColor, int type) {
        int height = DensityUtil.dip2px(getActivity(), 60);
        Bitmap bitMap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        bitMap = bitMap.copy(bitMap.getConfig(), true);
        Canvas canvas = new Canvas(bitMap);

        // Type 1 gives a circle and any other type a rounded square, with the same geometry as
        // checkBackground.
        if (type == 1) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(height / 2, height / 2, height / 4, paint);

            Paint paintB = new Paint();
            paintB.setAntiAlias(true);
            paintB.setColor(textColor);
            paintB.setStyle(Paint.Style.STROKE);
            // The outline is 2.5 px wide, drawn over the filled shape with identical bounds.
            paintB.setStrokeWidth(5 / 2f);
            canvas.drawCircle(height / 2, height / 2, height / 4, paintB);
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 消除锯齿
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            RectF oval3 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);// 设置绘制范围RectF
            canvas.drawRoundRect(oval3, 10, 10, paint);

            Paint paintB = new Paint();
            paintB.setAntiAlias(true);
            paintB.setColor(textColor);
            paintB.setStyle(Paint.Style.STROKE);
            paintB.setStrokeWidth(5 / 2f);

            RectF oval4 = new RectF(height / 4, height / 4, height * 3 / 4, height * 3 / 4);
            canvas.drawRoundRect(oval4, 10, 10, paintB);

        }


        // Same text size and centring arithmetic as checkBackground, using the text colour passed
        // in.
        Paint paintA = new Paint();
        paintA.setColor(textColor);
        paintA.setTextSize(height / 4);
        paintA.setTextAlign(Paint.Align.CENTER);

        // 文字居中
        Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float textBaseY = height - (height - fontHeight) / 2 - fontMetrics.bottom;

        canvas.drawText(seq, height / 2, textBaseY, paintA);
        return bitMap;
    }

    /**
     * Adds text to the flow layout one character per TextView, so lines can wrap between any two
     * characters. A space view follows each space-separated word; "ab c" gives views a, b, space,
     * c, space.
     */
    private void addViewForLayout(XCFlowLayout layout, String text) {
        // Splitting on a single space drops the spaces themselves, and the extra view after each
        // word puts one back. Runs of spaces produce empty words, which add only a space view.
        String[] strings = text.split(" ");
        ViewGroup.LayoutParams lpText = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < strings.length; i++) {
            TextView textView = null;
            // Each character gets its own bottom-aligned view with the option text size, so the
            // text lines up with the blanks' EditTexts placed between the pieces.
            for (int j = 0; j < strings[i].length(); j++) {
                textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.text_color));
                textView.setText(strings[i].substring(j, j + 1));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
                textView.setGravity(Gravity.BOTTOM);
                layout.addView(textView, lpText);
            }
            // Added after every word, including the last, so each piece ends with a space before
            // the next blank.
            textView = new TextView(getActivity());
            textView.setTextColor(getResources().getColor(R.color.text_color));
            textView.setText(" ");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, opTextSize);
            textView.setGravity(Gravity.BOTTOM);
            layout.addView(textView, lpText);
        }
    }
}

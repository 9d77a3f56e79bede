/*
 * Searches the saved history of one conversation, passed in as an intent extra, for messages whose
 * content contains the typed text, and lists the matches 15 at a time. onCreate finds the views,
 * then attaches listeners, then builds data, and each step needs the one before it. Every text
 * change runs a fresh first-page query and replaces the adapter contents. Pull-up loading then
 * asks for the next 15 rows after the last idx in mMsgs, using the saved mSearchKey. Touches hide
 * the keyboard on the list, are swallowed on the empty view and close the screen on the shadow
 * layout.
 */
package com.dy.imsa.msl;

import android.app.Service;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.adapter.MslChatRecordSearchAdapter;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.view.PullToRefreshProLayout;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.base.BaseAty;

public class MslChatRecordSearchAty extends BaseAty
    implements TextWatcher, View.OnClickListener, View.OnTouchListener
{
    /**
     * Intent extra key for the serialized ImDbI.MsgG; its id_g is the account value behind every
     * query here.
     */
    public static final String TARGET_MSG = "target_msg";

    protected EditText mSearchText;
    protected View mClearTextBtn;
    protected ListView mRecordResultListView;
    protected View mEmptyView;
    protected PullToRefreshProLayout mRefreshProLayout;

    /**
     * Conversation being searched; id_g is passed as the accounts argument of listMsgGs, which
     * matches messages on M.A.
     */
    protected ImDbI.MsgG mMsgG;
    /**
     * Trimmed text of the last non-empty search, kept so onLoad pages through the same key.
     */
    protected String mSearchKey;

    protected ImDbI mImDbI;
    protected MslChatRecordSearchAdapter mMCRSAdapter;
    /**
     * Current result page from the last text change, read by onLoad for its last idx; listMsgGs
     * returns null for empty accounts, so this can be null.
     */
    protected List<ImDbI.MsgG> mMsgs;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.msl_chat_record_search_aty);

        // Order matters: initClicks uses views found by initViews, and initDatas sets the adapter
        // on the list view.
        initViews();
        initClicks();
        initDatas();
    }

    /** init Views **/
    private void initViews() {
        mSearchText = (EditText)findViewById(R.id.msl_chat_record_search_et);
        mClearTextBtn = findViewById(R.id.msl_chat_record_search_clear_btn);

        mRecordResultListView = (ListView)findViewById(R.id.msl_chat_record_search_result_lv);
        mRefreshProLayout = (PullToRefreshProLayout)findViewById(R.id.msl_chat_record_search_result_refresh_layout);
        mEmptyView = findViewById(R.id.msl_chat_record_search_empty_tv);
    }

    /** init Clicks **/
    private void initClicks() {
        mClearTextBtn.setOnClickListener(this);

        mSearchText.addTextChangedListener(this);

        // Only pull-up loading is used, because the first page comes from typing, not from
        // pull-down refresh.
        mRefreshProLayout.setRefreshEnable(false);
        mRefreshProLayout.setLoadEnable(true);
        mRefreshProLayout.setOnLoadListener(mOnLoadListener);

        // All three views share onTouch, which tells them apart by view id.
        mRecordResultListView.setOnTouchListener(this);
        mEmptyView.setOnTouchListener(this);
        findViewById(R.id.msl_chat_record_search_shadow_layout).setOnTouchListener(this);
    }

    /** init Datas **/
    private void initDatas() {
        mMsgG = (ImDbI.MsgG)getIntent().getSerializableExtra(TARGET_MSG);
        // Without the extra there is no conversation to search, so a short error toast is shown
        // and the activity is finished.
        if(mMsgG == null) {
            Toast.makeText(getBaseContext(), "出现异常", Toast.LENGTH_SHORT).show();
            finish();
        }
        mImDbI = ImDbI.loadDb_(getApplicationContext());

        mMsgs = new ArrayList<>();
        mMCRSAdapter = new MslChatRecordSearchAdapter(MslChatRecordSearchAty.this, mMsgs, mMsgG);
        mRecordResultListView.setAdapter(mMCRSAdapter);
        mRecordResultListView.setOnItemClickListener(mMCRSAdapter);
    }


    /**
     * Returning true for the empty view consumes the touch. The list and the shadow return false,
     * so normal list scrolling still happens after the keyboard is hidden.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.msl_chat_record_search_result_lv) {
            hideKeyboard();
        } else if(v.getId() == R.id.msl_chat_record_search_empty_tv) {
            return true;
        } else if(v.getId() == R.id.msl_chat_record_search_shadow_layout) {
            finish();
        }

        return false;
    }

    @Override public void onClick(View v) {
        if(v.getId() == R.id.msl_chat_record_search_clear_btn) {
            mSearchText.setText(null);
        }
    }

    protected PullToRefreshProLayout.OnLoadListener mOnLoadListener = new PullToRefreshProLayout.OnLoadListener() {
        @Override public void onLoad() {
            // With nothing shown there is no last idx to page from.
            if(mMsgs == null || mMsgs.size() == 0) return;

            // incSelf false and less_idx false give M.IDX > last idx in ascending order with a
            // limit of 15. For example, last idx 40 returns the next matching rows with idx 41 and
            // up, at most 15 of them.
            final List<ImDbI.MsgG> temp = mImDbI.listMsgGs(mMsgG.id_g, mSearchKey, false, false,
                mMsgs.get(mMsgs.size() - 1).idx, 15, false);
            // The loading state is cleared before the result is checked, so the indicator stops
            // whether or not rows came back.
            mRefreshProLayout.setLoading(false);
            if(temp == null || temp.size() == 0) {
                mRefreshProLayout.setLoadEnable(false);
                return;
            }
            mMCRSAdapter.add(temp);
        }
    };

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void afterTextChanged(Editable s) {
        if(mSearchText.getText().length() > 0) {
            mClearTextBtn.setVisibility(View.VISIBLE);
            mSearchKey = mSearchText.getText().toString().trim();
            // idx 0 skips the idx bound in listMsgGs, so this returns the 15 lowest-idx matches in
            // ascending order.
            mMsgs = mImDbI.listMsgGs(mMsgG.id_g, mSearchKey, true, false, 0, 15, false);
            mMCRSAdapter.refresh(mMsgs);
            // An earlier onLoad may have disabled loading after reaching the end of the previous
            // key's results.
            mRefreshProLayout.setLoadEnable(true);
            if(mMsgs == null || mMsgs.size() == 0) {
                mRefreshProLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRefreshProLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            // Clearing the text hides both the results and the empty notice; mMsgs and the adapter
            // keep their old contents.
            mClearTextBtn.setVisibility(View.INVISIBLE);
            mRefreshProLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /** 关闭键盘 */
    protected void hideKeyboard() {
        // The token of the search field's window is enough to close the soft keyboard opened for
        // that field.
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

}

/*
 * Shows a stored chat history: reads a serialized message group and a long index from the intent
 * and passes both to the chat view's initMsgRecord.
 */
package com.dy.imsa.msl;

import android.os.Bundle;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import org.cny.awf.base.BaseAty;

public class MslChatRecordAty extends BaseAty {

    public static final String TARGET_MSG = "target_msg";
    public static final String TARGET_IDX = "target_idx";
    protected MslChatView mMslChatView;
    protected ImDbI.MsgG mMsgG;
    protected long mIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msl_chat_record_aty);

        mMslChatView = (MslChatView) findViewById(R.id.msl_chat_record_msl_chatview);

        mMsgG = (ImDbI.MsgG) getIntent().getSerializableExtra(TARGET_MSG);
        // The index is 0 when the extra is absent.
        mIdx = getIntent().getLongExtra(TARGET_IDX, 0L);

        if (mMsgG == null) finish();

        mMslChatView.initMsgRecord(mMsgG, mIdx);
    }
}

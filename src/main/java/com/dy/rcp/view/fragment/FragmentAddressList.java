/*
 * Shows the signed-in user's contacts as a pull-to-refresh expandable list of groups and their
 * users, with header shortcuts to study groups. Each load goes through checkLogin, which either
 * starts an SSO login and loads once it completes, or loads straight away with the current token.
 * initGroup sends a GET with that token on a pool thread. addressListCallBack parses the JSON into
 * the shared address field and posts a message to handler, which updates the adapter, the empty
 * view, the refresh state and the progress dialog. Tapping a contact starts a chat through IM, and
 * the result comes back to MslChatAtyStarterWithCheckLogin.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.activity.CheckLogActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.dy.rcp.bean.Address;
import com.dy.rcp.bean.AddressList;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.view.adapter.AddressListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAddressList extends Fragment {
    

    private static final Logger L = LoggerFactory.getLogger(FragmentAddressList.class);
    
    /**
     * Message codes sent from addressListCallBack to handler; each one ends the refresh and hides
     * the progress dialog.
     */
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
    
    /**
     * Groups of contacts. The child-click listener indexes it by group and then child position,
     * and the success callback replaces it with the parsed data before the adapter is refreshed
     * with it.
     */
    private List<Address> address;
    
    private View mainView;
    /**
     * The header row and mContentEmpty each carry a study-group layout and a new-friend layout,
     * wired to the same listeners so both copies behave alike.
     */
    private View mHeaderView;
    
    private LinearLayout mStudyGroupLayout;
    private LinearLayout mStudyGroupLayout2;
    private LinearLayout mNewFriendLayout;
    private LinearLayout mNewFriendLayout2;
    private PullToRefreshExpandableListView mListView;
    private View mContentEmpty;
    private RelativeLayout leftBTLayout;
    private TextView mTitle;
    private AddressListAdapter mAddressListAdapter;
    private ProgressDialog progressDialog;
    
    /**
     * Set from Dysso.getToken just before each initGroup call, then read on the pool thread as the
     * request's token parameter.
     */
    private String token;
    
    @SuppressLint("InflateParams") 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept across calls. When the fragment's view is created again,
        // the cached view is detached from its old parent, because a View can be added to only one
        // parent.
        if (mainView == null){
            mainView = inflater.inflate(R.layout.address_list_page, container, false);
            mHeaderView = inflater.inflate(R.layout.chat_page_header, null);
            leftBTLayout = (RelativeLayout) mainView.findViewById(R.id.titlebar_menu_bt_layout);
            mTitle = (TextView) mainView.findViewById(R.id.ic_chat_header_tv);
            mContentEmpty = inflater.inflate(R.layout.address_list_page_content_empty, null);
            mListView=(PullToRefreshExpandableListView) mainView.findViewById(R.id.address_list_listview);
             
            mStudyGroupLayout=(LinearLayout) mHeaderView.findViewById(R.id.address_list_study_group_layout);
            mStudyGroupLayout2=(LinearLayout) mContentEmpty.findViewById(R.id.address_list_study_group_layout);
            mNewFriendLayout=(LinearLayout) mHeaderView.findViewById(R.id.address_list_new_friend_layout);
            mNewFriendLayout2=(LinearLayout) mContentEmpty.findViewById(R.id.address_list_new_friend_layout);
            
            initClick();
            
            // The header is added before setAdapter, which older Android versions require for list
            // headers.
            mListView.getRefreshableView().addHeaderView(mHeaderView);
            address = new ArrayList<Address>();
            mAddressListAdapter = new AddressListAdapter(getActivity(),address);
            mListView.getRefreshableView().setAdapter(mAddressListAdapter);
            // Pulling down reruns the whole login check and reload.
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                    checkLogin();
                }
            });
            checkLogin();
            return mainView;
        }else{
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
        return mainView;
    }
    
    private  void  initClick(){
        mStudyGroupLayout.setOnClickListener(mToStudyGroupListener);
        mStudyGroupLayout2.setOnClickListener(mToStudyGroupListener);
        mNewFriendLayout.setOnClickListener(mToNewFriendListener);
        mNewFriendLayout2.setOnClickListener(mToNewFriendListener);
        // A long press on the title opens CheckLogActivity; returning false leaves the press
        // unconsumed.
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getActivity(), CheckLogActivity.class);
                getActivity().startActivity(intent);
                return false;
            }
        });
        leftBTLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                createProgressDialog();
                // The user id is the uuid after its first two characters, so "ab1234" gives 1234.
                // A uuid that is too short or not numeric there throws, leaving uid at 0, so no
                // chat starts and the dialog is closed again.
                String uuid = address.get(groupPosition).getUsers().get(childPosition).getUuid();
                int uid = 0;
                try {
                    uid = Integer.valueOf(uuid.substring(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.debug("通讯录 click uid : {}",uid);
                if (uid != 0) {
                    // The progress dialog opened above stays up until onDone in
                    // MslChatAtyStarterWithCheckLogin hides it.
                    IM.startChat(getActivity(), uid, new MslChatAtyStarterWithCheckLogin(getActivity(),false,"green"));
                } else {
                    hideProgressDialog();
                }
                return true;
            }
        });
    }
    private  View.OnClickListener  mToStudyGroupListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(getActivity(),StudyGroupActivity.class);
            getActivity().startActivity(intent);
        }
    };
    private View.OnClickListener  mToNewFriendListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
  
    /**
     * Both branches stop the pull-to-refresh indicator before loading; the progress dialog shown
     * by initGroup then serves as the loading cue.
     */
    private void checkLogin() {
        Dysso sso = Dysso.createInstance(getActivity().getApplicationContext());
        if (!sso.isSessionValid()) {
            L.debug("session invalid!");
            mListView.onRefreshComplete();
            sso.login(getActivity(), new SSOListener() {
                @Override
                public void onComplete(SSOHTTP data) {
                    token = Dysso.getToken();
                    initGroup();
                }
                @Override
                public void onCancel() {
                    // Cancelling the login only shows a toast, and no load happens.
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            mListView.onRefreshComplete();
            L.debug("session valid!");
            token = Dysso.getToken();
            initGroup();
        }
    }
    private void initGroup(){
        createProgressDialog();
        // The request runs on a pool thread, and H.doGet reports back through addressListCallBack.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
                args.add(new BasicNameValuePair("token", token));
                H.doGet(Config.getAddressListURL(), args, addressListCallBack);
            }
        });
    }
    protected HCallback.HCacheCallback addressListCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            Message msg = new Message();
            msg.what = MSG_LOAD_FAIL;
            handler.sendMessage(msg);
        }
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            Message msg = new Message();
            try {
                L.debug("addresslist json : {}", data);
                Gson gson = new Gson();
                // The address field is overwritten before the code check, so it holds the server's
                // data even when the code is nonzero.
                AddressList addressList = gson.fromJson(data, new TypeToken<AddressList>() {}.getType());
                L.debug("addressList : {}", addressList.getData().toString());
                L.debug("code : {}", addressList.getCode());
                address = addressList.getData();
                // Code 0 refreshes the list; any other code shows the empty view instead.
                if (addressList.getCode() == 0) {
                    msg.what = MSG_LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_LOAD_CONTENT_EMPTY;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressDialog();
                handler.sendEmptyMessage(MSG_LOAD_FAIL);
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FAIL:
                    mListView.onRefreshComplete();
                    // The toast is skipped when the fragment is no longer attached, since
                    // getActivity then returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                    hideProgressDialog();
                    break;
                case MSG_LOAD_SUCCESS:
                    mAddressListAdapter.refresh(address);
                    mListView.onRefreshComplete();
                    hideProgressDialog();
                    break;
                case MSG_LOAD_CONTENT_EMPTY:
                    // This branch only swaps in the empty view; the adapter is not refreshed here.
                    mListView.setEmptyView(mContentEmpty);
                    mListView.onRefreshComplete();
                    hideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Each call replaces progressDialog, so hideProgressDialog closes only the most recently shown
     * dialog. The dialog is cancelable and dismisses itself when cancelled.
     */
    private void createProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), "", " 加载中，请稍候... ", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }
    
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * Chat starter that closes the progress dialog once the chat start finishes, then acts on its
     * result code.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter{

        public MslChatAtyStarterWithCheckLogin(Context context,
                boolean isCustomUIHide, String colorStr) {
            super(context, isCustomUIHide, colorStr);
        }
        public MslChatAtyStarterWithCheckLogin(Context context) {
            super(context);
        }
        @Override
        public void onDone(int code, Object args) {
            super.onDone(code, args);
            hideProgressDialog();
            // Code 301 starts a fresh SSO login with empty callbacks, so the chat is not retried.
            // Any other nonzero code only shows a failure toast, and 0 adds nothing.
            if (code == 301) {
                L.debug("code == 301 and request login!");
                Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_SHORT).show();
                Dysso sso = Dysso.createInstance(getActivity());
                sso.login(getActivity(), new SSOListener() {
                    @Override
                    public void onComplete(SSOHTTP data) {
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }else if(code != 0){
                Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
}

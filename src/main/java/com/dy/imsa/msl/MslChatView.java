/*
 * An Android chat screen for one conversation that loads its message history from the local IM
 * database, shows it through MslChatAdapter2 and sends text, images and files through the bound
 * ImSrv service. A host calls either init, for a live chat, or initMsgRecord, for a read-only
 * history view starting at a given message. The live path binds the service and registers local
 * broadcast receivers keyed by the conversation id, and those receivers push new, sent and
 * progressing messages into the adapter. A header button opens a group, helper or guide screen;
 * its type is settled at once for groups and helper roles, and otherwise by an asynchronous
 * relationship request. regRec and unregRec must be paired around the view's active life.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.SsoDataUsr;
import com.dy.imsa.bean.SsoDataUsrAttrs;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.srv.ImBinder;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.IMDownloadManager;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMTestUtils;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.PullToRefreshProLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslChatView extends RelativeLayout implements TextWatcher, View.OnClickListener, ServiceConnection {
	private static final Logger log = LoggerFactory.getLogger(MslChatView.class);
    /**
     * Page size for each history query: the first screen of a live chat, each pull-down of older
     * messages and each pull-up in record mode.
     */
    public static final int MSG_COUNT_INITIAL = 15;
    /**
     * Passed into the adapter when refresh builds it, so it must be set through
     * setIMDownloadManager before init; setting it later does not reach the adapter already built.
     */
    private IMDownloadManager mIMDownloadManager;

    protected Context ctx;
    
    /**
     * Peer id for one-to-one chats, filled by doGroupBtn as the conversation id minus its first
     * two characters and sent both to the relationship request and to the study-info screens.
     */
    private String uid;
    
    /**
     * Inner, non-static class, so the adapter it is handed to can reach this view's unread-count
     * label; it is only useful after initViews has bound that label.
     */
    public class MslChatAdapterCallBack {    	
    	public TextView getUnReadMsgCountView(){
    		return unReadMsgCount;
    	}
    }
    
    protected LinearLayout mSendTextTestBtn;
    protected LinearLayout mSendPhotoTestBtn;
    protected LinearLayout mSendFileTestBtn;
    protected LinearLayout mSendContentTest;
    
    protected LinearLayout bottom;
    protected RelativeLayout topBar;
    protected EditText input;
    protected ListView cls;
    protected ImageButton ib_add;
    protected ImageButton ib_face;
    protected ImageButton ib_send;
    /**
     * The conversation being shown, while mine is the current user's own record read from the
     * database.
     */
    protected ImDbI.MsgG mg;
    protected ImDbI db;
    protected ImDbI.MsgG mine;
    protected MslChatAdapter2 mca;
    protected ImSrv ims;
    protected LocalBroadcastManager lbm;
    /**
     * Messages loaded by the last refresh or refreshMsgRecord; the adapter is built over this
     * list.
     */
    protected List<ImDbI.MsgG> mss;

    protected TextView title;
    protected TextView unReadMsgCount;
    protected LinearLayout tools;
    protected LinearLayout takePhoto;
    protected LinearLayout sendPhoto;
    protected LinearLayout sendFile;
    protected ImageView groupBtn;
    protected ImageView searchBtn;
    
    protected PullToRefreshProLayout pullToRefreshLayout;
    
    private static final int BTN_TYPE_GROUP = 0;
    private static final int BTN_TYPE_HELP = 1;
    private static final int BTN_TYPE_GUIDE = 2;
    
    /**
     * Set once the header button's type is known, so on_srv_cg does not repeat doGroupBtn after
     * every login change.
     */
    private boolean hasDoGroupBtn = false;
    
    /**
     * One of the BTN_TYPE constants, or -1 while unknown; onClick ignores presses of the header
     * button while it is -1.
     */
    private int groupBtnType = -1;
    
    /**
     * Guide relationships from the last successful relationship reply, passed to the guide screen.
     */
    private ArrayList<UserRelationship> guideRels = null;
    
    public MslChatView(Context context) {
		super(context);
	}

	public MslChatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MslChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Order matters here: initViews must run before doTest and doGroupBtn, which use the bound
	 * views, and lbm must be set before regRec registers receivers with it. refresh runs last, and
	 * ims is usually still null at that point because binding is asynchronous, so
	 * onServiceConnected hands the service to the adapter later.
	 */
	public void init(ImDbI.MsgG mg) {
        this.mg = mg;
        ctx = getContext();
        db = ImDbI.loadDb_(ctx);
        mine = db.findMine();

        initViews();
        
        doTest(mine);
        
        doGroupBtn(mg);

        // Touching the message list closes the keyboard and the tools panel; returning false lets
        // the list still scroll and handle the touch.
        cls.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mv) {
                hideKeyboard();
                tools.setVisibility(View.GONE);
                v.performClick();
                return false;
            }
        });

        lbm = LocalBroadcastManager.getInstance(getContext());

        input.addTextChangedListener(this);
        input.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tools.setVisibility(View.GONE);
                return false;
            }
        });

        searchBtn.setOnClickListener(this);
        ib_send.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_face.setOnClickListener(this);
        unReadMsgCount.setOnClickListener(this);

        takePhoto.setOnClickListener(this);
        sendFile.setOnClickListener(this);
        
        regRec();
        refresh();
    }
	
	/**
	 * Binds every view field from the inflated layout; each later method assumes this has run, and
	 * it returns nulls if the layout lacks these ids.
	 */
	public void initViews(){
		topBar = (RelativeLayout) findViewById(R.id.msl_chat_head);
        cls = (ListView) findViewById(R.id.msl_chat_ls);
        input = (EditText) findViewById(R.id.msl_chat_input);
        ib_add = (ImageButton) findViewById(R.id.msl_chat_add);
        ib_face = (ImageButton) findViewById(R.id.msl_chat_face);
        ib_send = (ImageButton) findViewById(R.id.msl_chat_send);
        bottom = (LinearLayout) findViewById(R.id.msl_chat_bottom);
        title = (TextView) findViewById(R.id.msl_chat_head_t);
        unReadMsgCount = (TextView) findViewById(R.id.msl_chat_unread_msg);
        
        tools = (LinearLayout) findViewById(R.id.msl_chat_tools);
        sendPhoto = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo);
        takePhoto = (LinearLayout) findViewById(R.id.msl_chat_tool_take_photo);
        sendFile = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file);
        groupBtn = (ImageView) findViewById(R.id.msl_chat_group_btn);
        searchBtn = (ImageView) findViewById(R.id.msl_chat_search_btn);
        
        pullToRefreshLayout = (PullToRefreshProLayout) findViewById(R.id.msl_chat_pull_to_refresh_layout);

	}
	
	/**
	 * Read-only history mode: it neither binds the service nor registers receivers, so ims stays
	 * null and no live updates arrive, and the input bar, tools and header buttons are hidden.
	 */
	public void initMsgRecord(ImDbI.MsgG mg, long idx){
		
		this.mg = mg;
        ctx = getContext();
        db = ImDbI.loadDb_(ctx);
        mine = db.findMine();
        
        initViews();
        updateTitle("");
        
        bottom.setVisibility(View.GONE);
        tools.setVisibility(View.GONE);
        groupBtn.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
        
        refreshMsgRecord(idx);
		
	}
	
	
	/**
	 * The test tools stay hidden unless the current user's alias is in IMTestUtils.users; only
	 * then are the test buttons found and given this view as their click listener.
	 */
	private void doTest(ImDbI.MsgG mg) {
		//判断是否是测试账户，如果是，显示测试模块
        if (mg != null && IMTestUtils.users.contains(mg.alias_g)) {
        	mSendContentTest = (LinearLayout) findViewById(R.id.msl_chat_tool_send_content_test);
        	
        	mSendTextTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_text_test);
        	mSendPhotoTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo_test);
        	mSendFileTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file_test);
        	
        	mSendContentTest.setVisibility(View.VISIBLE);

            mSendTextTestBtn.setOnClickListener(this);
            mSendPhotoTestBtn.setOnClickListener(this);
            mSendFileTestBtn.setOnClickListener(this);
		}
	}
	
	/**
	 * Parses a reply whose data array holds, at index 0, a JSON string of relationships.
	 * hasDoGroupBtn is set before the code is checked, so a reply with a non-zero code still
	 * counts as done and leaves the button as it was, while a failed request does not, so a later
	 * login retries.
	 */
	private HCallback.HCacheCallback loadGuideTeacherCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			
			JSONObject obj = new JSONObject(data);
			
			hasDoGroupBtn = true;
			
			if (obj.getInt("code") == 0) {
				JSONArray jsonArray = obj.getJSONArray("data");
				
				Gson gson = new Gson();
				List<UserRelationship> userRels = gson.fromJson(
						jsonArray.getString(0), new TypeToken<ArrayList<UserRelationship>>() {
						}.getType());

				guideRels = UserRelationship.getGuideRel(userRels);
				userRels.clear();
				
				// The button is shown with the guide image only when at least one guide
				// relationship exists; otherwise it is hidden and groupBtnType stays unchanged.
				if (guideRels != null && guideRels.size() > 0) {
					groupBtnType = BTN_TYPE_GUIDE;
					groupBtn.setVisibility(View.VISIBLE); 
					groupBtn.setImageResource(R.drawable.msl_chat_guide_study_info_btn);
				} else {
					//hide
					groupBtn.setVisibility(View.GONE); 
				}
				
				
				log.debug("dbg : relationship json : {}", jsonArray.getString(0));
			}

		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			groupBtn.setVisibility(View.GONE); 
		}

	};
	
	/**
	 * Group chats settle the button at once. One-to-one chats need the logged-in user and token: a
	 * helper role, read from the first attribute only, shows the helper button directly, any other
	 * role asks the relationship service. With no user or token the button is hidden and
	 * hasDoGroupBtn stays false, so on_srv_cg calls this again after login.
	 */
	private void doGroupBtn(ImDbI.MsgG mg){
		groupBtn.setOnClickListener(this);
		
		if (!mg.isGrp()) {
			try {
				SsoDataUsr sdu = AppUserData.getUserData();
				String token = AppUserData.getToken();
				
				if (sdu != null && !TextUtils.isEmpty(token)) {
					// Strips the first two characters of the conversation id, so an id "ab42"
					// gives uid "42".
					uid = mg.id_g.substring(2);
					log.debug("dbg : doGroup : {} + id : {}",
							((SsoDataUsrAttrs) sdu.getAttrs().get(0)).getA_key() + ","
									+ ((SsoDataUsrAttrs) sdu.getAttrs().get(0)).getType(), uid);

					if (((SsoDataUsrAttrs) sdu.getAttrs().get(0)).isHelpTeacher()) {
						//助教
						groupBtn.setVisibility(View.VISIBLE);
						groupBtn.setImageResource(R.drawable.msl_chat_help_study_info_btn);
						hasDoGroupBtn = true;
						groupBtnType = BTN_TYPE_HELP;
					} else {
						List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
						args.add(new BasicNameValuePair("u", "" + uid));
						args.add(new BasicNameValuePair("token", token));

						H.doGet(UrlConfig.getRelationShipUrl(), args,
								loadGuideTeacherCallBack);

						log.debug("dbg : url relationship : {}", UrlConfig.getRelationShipUrl() + "?u=" + uid);
					}
				} else {
					groupBtn.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				groupBtn.setVisibility(View.GONE);
			}
		} else {
			groupBtnType = BTN_TYPE_GROUP;
			hasDoGroupBtn = true;
			groupBtn.setVisibility(View.VISIBLE);
		}
	}
	
	// marks messages still "sending" (8) as failed (32) when the service no longer tracks them
	private void checkMsgStatus(List<ImDbI.MsgG> msgs) {
		// Skipped when no service instance exists, since then nothing can say which messages are
		// still in flight; both the database row and the in-memory object are changed so the
		// adapter shows the new status without reloading.
		if (ImSrv.SRV != null) {
			for (ImDbI.MsgG msg : msgs) {
				if (msg.status == 8 && ImSrv.SRV.findSending(msg.i) == null) {
					db.update(msg.i, 32);
					msg.status = 32;
				}
			}
		}
	}

    public void setIMDownloadManager(IMDownloadManager mIMDownloadManager) {
        this.mIMDownloadManager = mIMDownloadManager;
    }

    /**
     * Fetches every stored message after the adapter's last one, with Integer.MAX_VALUE as the
     * limit, and appends them. The conversation is marked read only when something was added, and
     * the lock keeps two broadcasts from appending the same range twice.
     */
    public void updateUnReadMsgs() {
        synchronized (this) {
            long id = mca.getLastMsgId();
            List<ImDbI.MsgG> msgs = db.listMsgGs(mg.id_g, false, id, Integer.MAX_VALUE);
            if (msgs != null && msgs.size() > 0) {
                mca.addFoot(msgs);
                db.markReaded(mg.id_g);
            }

            log.debug("dbg : add foot unread msg size : {}, id : {}", msgs == null ? 0 : msgs.size(), id);
        }
    }

    /**
     * Loads up to 15 latest messages, the same count as MSG_COUNT_INITIAL, repairs stale statuses,
     * marks the conversation read and rebuilds the adapter, which also acts as the list's scroll
     * listener. Only pull-down refresh is attached here; the selection then jumps to the last row.
     */
    private void refresh() {
        mss = db.listMsgGs(mg.id_g, true, 0L, 15);
        checkMsgStatus(mss);

        db.markReaded(mg.id_g);
        // 绘制 ls 组件
        mca = new MslChatAdapter2(getContext(), cls, mss, mg, mine, mIMDownloadManager, new MslChatAdapterCallBack());
        mca.setImSrv(ims);
        cls.setAdapter(mca);
        cls.setOnScrollListener(mca);

        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        cls.setSelection(mss.size() - 1);
    }

    /**
     * Uses the seven-argument query to read up to MSG_COUNT_INITIAL messages starting at idx, so
     * the chosen message comes first. Unlike refresh, it enables both pull directions and does not
     * move the selection.
     */
    private void refreshMsgRecord(long idx) {
        // 向下查询
        mss = db.listMsgGs(mg.id_g, null, true, false, idx, MSG_COUNT_INITIAL, false);
        log.debug("dbg : refresh Msg idx : {}, size : {}, id_g : {}", idx, mss.size(), mg.id_g);
        checkMsgStatus(mss);

        db.markReaded(mg.id_g);
        // 绘制 ls 组件
        mca = new MslChatAdapter2(getContext(), cls, mss, mg, mine, mIMDownloadManager, new MslChatAdapterCallBack());
        mca.setIsMsgRecord(true);
        mca.setImSrv(ims);
        cls.setAdapter(mca);
        cls.setOnScrollListener(mca);

        pullToRefreshLayout.setLoadEnable(true);
        pullToRefreshLayout.setOnLoadListener(loadListener);
        pullToRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Pull-up handler for record mode: after a 500 ms delay it reads the next page after the
     * adapter's last message. An empty page turns loading off for good, so further pull-ups do
     * nothing.
     */
    protected PullToRefreshProLayout.OnLoadListener loadListener = new PullToRefreshProLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 向下查询MSG_COUNT_INITIAL条
                    List<ImDbI.MsgG> msgs = db.listMsgGs(mg.id_g, null, false, false, mca.getLastMsgId(), MSG_COUNT_INITIAL, false);
                    // 没有更多
                    if (msgs == null || msgs.size() == 0) {
                        pullToRefreshLayout.setLoading(false);
                        pullToRefreshLayout.setLoadEnable(false);
                    }
                    // 上拉加载更多
                    else {
                        checkMsgStatus(msgs);
                        mca.addFoot(msgs, false, false);
                        pullToRefreshLayout.setLoading(false);
                    }
                }
            }, 500);
        }
    };

    /**
     * Pull-down handler: reads up to MSG_COUNT_INITIAL messages before the adapter's first one and
     * prepends them. An empty result disables refresh, since no older history remains.
     */
    protected PullToRefreshProLayout.OnRefreshListener refreshListener = new PullToRefreshProLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            post(new Runnable() {
                @Override
                public void run() {
                    // 向上查询MSG_COUNT_INITIAL条
                    List<ImDbI.MsgG> msgs = db.listMsgGs(mg.id_g, true, mca.getFirstMsgId(), MSG_COUNT_INITIAL);
                    // 没有更多
                    if (msgs == null || msgs.size() == 0) {
                        pullToRefreshLayout.setRefreshing(false);
                        pullToRefreshLayout.setRefreshEnable(false);
                    }
                    // 下拉加载更多
                    else {
                        checkMsgStatus(msgs);
                        mca.addHead(msgs);
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    };

    /**
     * Download progress for file messages (t == 3) only; the message is added before its rate is
     * updated. The action name carries no conversation id, unlike the other filters.
     */
    protected BroadcastReceiver im_download_process = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			ImDbI.MsgG msg = (ImDbI.MsgG) intent.getSerializableExtra("im_download_data");
			if(msg.t == 3){
                mca.add(msg);
                mca.updateFileUploadRate(msg);
			}
		}
    	
    };
    /**
     * Final download result; for file messages it only re-adds the message so the adapter shows
     * its finished state.
     */
    protected BroadcastReceiver im_download_result = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			ImDbI.MsgG msg = (ImDbI.MsgG) intent.getSerializableExtra("im_download_data");
			if(msg.t == 3){
				mca.add(msg);
			}
			
		}
    	
    };

    /**
     * Fired for new incoming messages in this conversation; the filter in regRec includes the
     * conversation id.
     */
    protected BroadcastReceiver on_imc_s = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.debug("收到消息 ");
            updateUnReadMsgs();
        }
    };

    /**
     * A sent message is reloaded from the database by the broadcast message's id and given to the
     * adapter. The local mg hides the field of the same name inside this method.
     */
    protected BroadcastReceiver on_imc_sme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Msg m = (Msg) intent.getSerializableExtra("msg");
            ImDbI.MsgG mg = db.findByMid(m.i);
            log.debug("dbg : message send success！");
            mca.add(mg);
        }
    };

    /**
     * Service state changes: with no bound service the title shows the disconnected suffix. For
     * "USR" changes, a logged-in user clears the suffix and, if the header button is still
     * unsettled, retries doGroupBtn; any other type is ignored.
     */
    protected BroadcastReceiver on_srv_cg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ims == null) {
                updateTitle("(未连接)");
            } else if ("USR".equals(intent.getStringExtra("type"))) {
                if (ims.Srvs().isUsrLi()) {
                    updateTitle("");
                    if (MslChatView.this.mg != null && !hasDoGroupBtn) {
                    	doGroupBtn(MslChatView.this.mg);
                    }
                } else
                    updateTitle("(正在连接...)");
            }
        }
    };

    /**
     * 图片、文件上传、下载完毕
     */
    protected BroadcastReceiver on_imc_sfc = new BroadcastReceiver() {
        // The stored message's content bytes hold a file-info JSON. Its status is copied from the
        // broadcast message before adding, because the broadcast carries the newer status, and any
        // error is logged and dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Msg m = (Msg) intent.getSerializableExtra("msg");
                ImDbI.MsgG mg = db.findByMid(m.i);
                if (mg.t == 2) {
                    log.debug("图片本地保存广播 ！");
                    // 获取本地路径地址
                    String str = new String(mg.c);
                    FInfo fInfo = FInfo.fromJson(str);
                    if (fInfo != null) {
                        log.debug("图片本地保存路径 : {}, m status : {}, mg status : {}", fInfo.getPath(), m.status, mg.status);
                        mg.status = m.status;
                        mca.add(mg);
                    }
                } else if (mg.t == 3) {
                    // 获取本地路径地址
                    String str = new String(mg.c);
                    FInfo fInfo = FInfo.fromJson(str);
                    if (fInfo != null) {
                        log.debug("文件本地保存路径 : {}, url : {}", fInfo.getPath(), fInfo.getUrl());
                        mg.status = m.status;
                        mca.add(mg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 图片、文件上传、下载的速度
     */
    protected BroadcastReceiver on_imc_smp = new BroadcastReceiver() {
        // Progress updates copy rate and status from the broadcast message onto the stored one;
        // images (t == 2) and files (t == 3) use different adapter update calls, and other types
        // are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            Msg m = (Msg) intent.getSerializableExtra("msg");
            ImDbI.MsgG mg = db.findByMid(m.i);

            if (mg.t == 2) {
                mg.rate = m.rate;
                mg.status = m.status;
                mca.updateImageUploadRate(mg);
            } else if (mg.t == 3) {
                mg.rate = m.rate;
                mg.status = m.status;
                mca.updateFileUploadRate(mg);
            }
        }
    };

    /**
     * Guarded by registered, so a second call neither binds twice nor registers duplicate
     * receivers. The title shows a connecting suffix until onServiceConnected clears it.
     */
    public void regRec(){
        if(!registered){
        	updateTitle("(正在连线...)");
        	ctx.bindService(new Intent(ctx, ImSrv.CLS), this, Context.BIND_AUTO_CREATE);
            lbm.registerReceiver(on_imc_s, new IntentFilter("ON_IMC-A-" + mg.id_g));
            lbm.registerReceiver(on_imc_sme, new IntentFilter("ON_SME-" + mg.id_g));
            lbm.registerReceiver(on_srv_cg, new IntentFilter("SRVS_CHANGE"));
            lbm.registerReceiver(on_imc_sfc, new IntentFilter("ON_SFC-" + mg.id_g));
            lbm.registerReceiver(on_imc_smp, new IntentFilter("ON_SMP-" + mg.id_g));

            lbm.registerReceiver(im_download_process, new IntentFilter("im_download_process_action"));
            lbm.registerReceiver(im_download_result, new IntentFilter("im_download_result_action"));
            registered = true;
        }
    }
    /**
     * True between regRec and unregRec.
     */
    protected boolean registered;
    
    /**
     * Undoes everything regRec did and clears registered so regRec can run again; it needs a prior
     * regRec, because unbinding and unregistering something never bound or registered fails.
     */
    public void unregRec(){
        ctx.unbindService(this);
        lbm.unregisterReceiver(on_imc_s);
        lbm.unregisterReceiver(on_imc_sme);
        lbm.unregisterReceiver(on_srv_cg);
        lbm.unregisterReceiver(on_imc_sfc);
        lbm.unregisterReceiver(on_imc_smp);
        lbm.unregisterReceiver(im_download_process);
        lbm.unregisterReceiver(im_download_result);
        registered = false;
    }

    /**
     * The title is always the conversation alias followed by a status suffix; an empty suffix
     * shows the alias alone.
     */
    public void updateTitle(String msg) {
        title.setText(mg.alias_g + msg);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable ev) {
        // Whenever the input holds any text the send button replaces the add button, so clearing
        // the input after a send swaps them back. INVISIBLE keeps each button's space in the
        // layout.
        if (input.getText().length() > 0) {
            ib_add.setVisibility(View.INVISIBLE);
            ib_send.setVisibility(View.VISIBLE);
        } else {
            ib_send.setVisibility(View.INVISIBLE);
            ib_add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
        // Any edit to the input closes the tools panel.
        tools.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Needs a bound service with a logged-in user, otherwise it only warns and shows the
     * connecting suffix. doSms returns the new message id, and the stored row is read back so the
     * adapter shows it at once; the input is cleared only after a successful send.
     */
    public void sendText() {
        if (input.getText().length() < 1)
            return;

        if(ims != null && ims.Srvs().isUsrLi()) {
            // 获取输入框中的文字
            String text = input.getText().toString();
            // 开始发送消息
            String id = ims.doSms(this.mg.id_g, text);

            // 向适配器添加一条文字消息
            ImDbI.MsgG mg = db.findByMid(id);
            mca.add(mg);

            input.setText("");
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
            updateTitle("(正在连线...)");
        }
    }

    public void sendImg(Uri uri, String picPath) {
        if (uri == null)
            return;

        if (ims != null && ims.Srvs().isUsrLi()) {
	        try {
	        	// Decodes a bitmap scaled down to the adapter's largest image size before sending;
	        	// decode or send failures are only logged.
	        	ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromUri(ctx.getContentResolver(), uri, mca.getMaxWidth(), mca.getMaxHeight());

                sendImgByBitmap(bd.getBitmap());
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
            updateTitle("(正在连线...)");
        }
    }

    /**
     * Sends the bitmap as a cached "file" part with message type 2. Unlike sendText it adds
     * nothing to the adapter itself, and the tools panel closes only after doSms returns without
     * throwing.
     */
    public void sendImgByBitmap(Bitmap bitmap){
        if(bitmap == null)
            return;
        if (ims != null && ims.Srvs().isUsrLi()) {
            try {
                FPis fPis = F.create("file",  bitmap);
                fPis.setCached(true);
                // 开始发送消息
                ims.doSms(mg.id_g, 2, fPis);
                tools.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
            updateTitle("(正在连线...)");
        }
    }

    /**
     * The content type comes from the MIME type of picPath, or generic binary when picPath is
     * null. The file itself is opened from the URI's path, so this only works for URIs whose path
     * is a real file path.
     */
    public void sendFile(Uri uri, String picPath){
		if(uri == null)
			return;
        if (ims != null && ims.Srvs().isUsrLi()) {
            try {
                ContentType ct;
                if(picPath == null){
                    ct = ContentType.DEFAULT_BINARY;
                } else {
                    int nameIndex = picPath.lastIndexOf("/");
                    String fileName = picPath.substring(nameIndex + 1);
                    log.debug("fileName : {}", fileName);

                    ct = ContentType.create(IMFileUtils.getMimeType(picPath));
                }

                log.debug("file uri get path: {}", uri.getPath());
                File file = new File(uri.getPath());



                if(file.exists()){
                    long size = file.length();
                    log.debug("file size: {}", size);
                    // 100 * 1024 * 1024 = 104,857,600 bytes; a file of exactly that size still
                    // passes, since the check is strictly greater.
                    if(size > 100 * 1024 * 1024){
                        Toast.makeText(getContext(), "文件大小不能超过100M", Toast.LENGTH_SHORT).show();
                    } else {
                        FPis fPis = F.create("file",  file);
                        fPis.setCt(ct);
                        fPis.setPath(uri.getPath());
                        fPis.setCached(false);

                        // 开始发送消息
                        ims.doSms(mg.id_g, 3, fPis);
                        tools.setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
            updateTitle("(正在连线...)");
        }
    }

    /**
     * Like sendFile but takes a plain path and skips the size limit. The name sent is the text
     * after the last slash, so "/a/b/c.txt" gives "c.txt"; a missing file is skipped without any
     * message.
     */
    public void sendFileWithoutCheck(String path){
        if (ims != null && ims.Srvs().isUsrLi()) {
            try {
                ContentType ct;
                String fileName;
                if(path == null){
                    fileName = "unFound";
                    ct = ContentType.DEFAULT_BINARY;
                } else {
                    int nameIndex = path.lastIndexOf("/");
                    fileName = path.substring(nameIndex + 1);
                    log.debug("fileName : {}", fileName);

                    ct = ContentType.create(IMFileUtils.getMimeType(path));
                }
                File file = new File(path);
                if(file.exists()){
                    FileInputStream fis = new FileInputStream(file);
                    FPis fPis = F.create("file",  fileName, ct, true, fis);
                    fPis.setCt(ct);
                    fPis.setPath(path);
                    fPis.setCached(false);

                    // 开始发送消息
                    ims.doSms(mg.id_g, 3, fPis);
                    tools.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
            updateTitle("(正在连线...)");
        }
    }

    /**
     * Most views are matched by identity, while the unread label, test buttons and search button
     * are matched by id. Any other registered view, such as the face, take-photo and send-file
     * buttons, reaches the final branch and only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == ib_send) {
            sendText();
        } else if (v == input) {
            tools.setVisibility(View.GONE);
        } else if (v == ib_add) {
            // The add button toggles the tools panel: opening it hides the keyboard, and closing
            // it returns focus to the input.
            if (!tools.isShown()) {
                hideKeyboard();
                tools.setVisibility(View.VISIBLE);
            } else {
                input.requestFocus();
                tools.setVisibility(View.GONE);
            }
        } else if (v == groupBtn){
        	switch (groupBtnType) {
			case BTN_TYPE_GROUP:
				//群聊
				startMslChatGroupAty();
				break;
			case BTN_TYPE_HELP:
				//助教
				startMslChatHelpStudyAty();
				break;
			case BTN_TYPE_GUIDE:
				//导师
				startMslChatGuideStudyAty();
				break;
			default:
				break;
			}
        } else if(v.getId() == R.id.msl_chat_unread_msg){
            if(mca != null)
                mca.toBottom();
        } else if(v.getId() == R.id.msl_chat_tool_send_text_test){
            testSendText();
        } else if(v.getId() == R.id.msl_chat_tool_send_photo_test){
            testSendPhoto();
        } else if(v.getId() == R.id.msl_chat_tool_send_file_test){
            testSendFile();
        } else if(v.getId() == R.id.msl_chat_search_btn){
        	startMslChatRecordSearchAty();
        } else {
            Toast.makeText(getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a pool thread and writes ten cache files; file i is 100 * i bytes written 10,000
     * times, so file 3 holds 3,000,000 bytes. Each send is posted back to the UI thread because
     * sendFileWithoutCheck touches views.
     */
    private void testSendFile(){
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 1; i <= 10; i++) {
                    byte[] temp = new byte[100 * i];
                    try {
                        File file = IMTestUtils.getDiskCacheDir(getContext(), "test" + i);
                        if(!file.exists())
                            file.createNewFile();

                        FileOutputStream fos = new FileOutputStream(file);

                        for(int j = 0; j < 10000; j++) {
                            fos.write(temp);
                        }
                        fos.flush();
                        fos.close();

                        post(new Runnable() {
                            @Override
                            public void run() {
                                sendFileWithoutCheck(file.getPath());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Decodes the first ten images from IMTestUtils.imgs on a pool thread. Each send is posted
     * with the same 1000 ms delay almost at once, so they all fire about one second later rather
     * than a second apart.
     */
    private void testSendPhoto(){
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    int id = IMTestUtils.imgs.get(i);
                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);

                    if (bitmap != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendImgByBitmap(bitmap);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Sends ten numbered texts through sendText, which clears the input after each successful
     * send.
     */
    private void testSendText(){
        for(int i = 0; i < 10; i++){
            input.setText("这是一条测试数据" + (i+1));
            sendText();
        }
    }
    
    /**
     * Opens the record search screen with the current conversation as the "target_msg" extra.
     */
    private void startMslChatRecordSearchAty(){
    	Intent intent = new Intent(getContext(), MslChatRecordSearchAty.class);
        intent.putExtra("target_msg", mg);
        getContext().startActivity(intent);
    }

    /**
     * Helper and guide screens both get the uid set in doGroupBtn and the conversation image; the
     * guide screen also gets the guide relationships.
     */
    private void startMslChatHelpStudyAty() {
		Intent intent = new Intent(getContext(), MslChatHelpStudyInfoAty.class);
		intent.putExtra("guide_uid", uid);
		intent.putExtra("guide_portrait", mg.img_g);
		getContext().startActivity(intent);
	}
    
    private void startMslChatGuideStudyAty() {
		Intent intent = new Intent(getContext(), MslChatGuideStudyInfoAty.class);
		intent.putExtra("guide_course", guideRels);
		intent.putExtra("guide_uid", uid);
		intent.putExtra("guide_portrait", mg.img_g);
		getContext().startActivity(intent);
	}

	/**
	 * Opens the group screen with the conversation and the current user's id.
	 */
	private void startMslChatGroupAty() {
		Intent intent = new Intent(getContext(), MslChatGroupAty.class);

		intent.putExtra("mg", mg);
		intent.putExtra("myId", mine.id_g);

		getContext().startActivity(intent);
	}
    

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is expected to be an ImBinder; the service is handed to the adapter if
		// refresh has already built it, and checkUnread asks the service to look for unread
		// messages.
		ims = ((ImBinder) binder).im();
        if(mca != null)
		mca.setImSrv(ims);
        log.debug("on service connected->current server status is {}", ims.Srvs());
        updateTitle("");
        ims.checkUnread();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Dropping ims makes every send method warn instead of sending until the service binds
		// again.
		ims = null;
		updateTitle("(未连接)");
	}
    
    /**
     * Both helpers need initViews to have run first, since they use bound views.
     */
    public void hideBottom() {
        bottom.setVisibility(GONE);
    }
    
    public void setTopBarColorBlue() {
    	topBar.setBackgroundColor(getResources().getColor(R.color.msl_head_bg2));
    }

}

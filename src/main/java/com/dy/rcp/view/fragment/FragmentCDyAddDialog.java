/*
 * A dialog with shortcuts for adding course content (note, Q&A, discussion, weibo) plus two
 * buttons that only dismiss it. onCreate reads the course id, a uid and the purchase flag from the
 * arguments. onCreateView inflates the layout once and creates a Dysso instance once, then binds
 * the views and listeners. A send tap first dismisses the dialog, then checks that the Dysso
 * session is valid. It then requires the user to be the matching uid or to have purchased the
 * course. Only then does sendIntent pick a target, and only the note entry actually starts an
 * activity.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.rcp.activity.SendAskActivity;
import com.dy.rcp.activity.SendNoteActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

/**
 * 课程动态添加页面
 */
public class FragmentCDyAddDialog extends DialogFragment{
	private View rootView; 
	private ImageButton close ; 
	private Button yincan ; 
	private Dysso sso;
	private Context context;
	private TextView note ; 
	private TextView ask ; 
	private TextView taolun ; 
	private TextView weibo ;
	/**
	 * The target activity is kept as a field, so its value survives from one sendIntent call to
	 * the next.
	 */
	private Class<?> cls = null ; 
	private int courseId ; 
	private int uid ;
	private boolean hasPurchased ; 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		// The activity is captured here and later used to start activities and show toasts; H.CTX
		// is given the application context.
		context = getActivity() ; 
		H.CTX = context.getApplicationContext(); 
		if(getArguments() !=null){
			courseId = getArguments().getInt("courseId") ;
			// The key is "uid", default 0, and the value is later compared with Dysso.getUid().
			uid = getArguments().getInt("uid") ; 
			hasPurchased = getArguments().getBoolean("hasPurchased", false) ;
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setWindowAnimations(R.style.animate_cdy_add_dialog);
		if(rootView == null){
			rootView = inflater.inflate(R.layout.pop_course_dynamic_add, container, false);
		}
		// A single Dysso instance is created per fragment and reused for every session check.
		if(sso == null){
			sso = Dysso.createInstance(context);
		}
		initView() ; 
		setListener();
		return rootView;
	}
	private void initView() {
		close = (ImageButton) rootView.findViewById(R.id.course_dynamic_close);
		note  =  (TextView) rootView.findViewById(R.id.cd_note); 
		ask   =  (TextView) rootView.findViewById(R.id.cd_ask);
		taolun  =  (TextView) rootView.findViewById(R.id.cd_taolun);
		weibo  =  (TextView) rootView.findViewById(R.id.cd_weibo);
		yincan = (Button) rootView.findViewById(R.id.course_dynamic_yincan);
	}
	private void setListener() {
		// Both dismiss controls share one listener class. The four content entries share
		// SendOnclickListener, which tells them apart by view id.
		close.setOnClickListener(new CloseOnclickListener());
		yincan.setOnClickListener(new CloseOnclickListener());
		note.setOnClickListener(new SendOnclickListener());
		ask.setOnClickListener(new SendOnclickListener());
		taolun.setOnClickListener(new SendOnclickListener());
		weibo.setOnClickListener(new SendOnclickListener());
	}
	
	
	public class CloseOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(isVisible()){
				dismiss();
			}
		}
	}
	
	public class SendOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The id is read before dismissing so that sendIntent still receives the tapped entry.
			int vid = v.getId() ;
			if(isVisible()){
				dismiss();
			}
			// Without a valid session, a toast is shown and nothing is launched.
			if(!sso.isSessionValid()){
				Tools.showToast(getActivity(), "请先登录") ;
				return ; 
			}    
			// Launching is allowed when the uid argument equals the signed-in uid, or when the
			// course was purchased; otherwise a toast is shown.
			if(uid == Dysso.getUid()){
				sendIntent(vid) ;
			}else if(hasPurchased){
				sendIntent(vid) ;
			}else{
				Tools.showToast(context, "您未参与该课程") ;
			}
			
		}
	}
	public void sendIntent(int vid) {
		// Only the note entry reaches the launch code below. The other three entries set cls, show
		// a short toast and return early.
		if (vid == R.id.cd_note) {
			cls = SendNoteActivity.class ; 
		} else if (vid == R.id.cd_ask) {
			cls =  SendAskActivity.class ; 
			ToastUtil.toastShort("改造开发中...") ;
			return ; 
		} else if (vid == R.id.cd_taolun) {
			cls =  SendAskActivity.class ; 
			ToastUtil.toastShort("改造开发中...") ;
			return ; 
		} else if (vid == R.id.cd_weibo) {
			cls =  SendAskActivity.class ; 
			ToastUtil.toastShort("改造开发中...") ;
			return ;
		} 
		
		// An id matching none of the four falls through with whatever cls held from an earlier
		// call, which is null at first.
		if(cls !=null){
			Bundle bundle = new Bundle() ; 
			bundle.putInt("courseId", courseId) ;
			Intent intent = new Intent() ; 
			intent.putExtras(bundle) ;
			intent.setClass(context, cls) ; 
			context.startActivity(intent) ; 
		}
	}
	
}

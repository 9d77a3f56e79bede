/*
 * Runs a payment screen where the user picks a method from a list and pays through either Alipay
 * or WeChat Pay. A click reads the chosen row's id and status, builds the request parameters in
 * initParms and posts them to the server with Util.PostRequest, and the reply arrives on a
 * Handler. For WeChat, wxHandler turns the server's retData into a PayReq for the WeChat API, and
 * the outcome comes back through handleIntent into onResp. For Alipay, handler1 takes the signed
 * order string, Alipay runs PayTask on a worker thread, and mHandler reads the result back on the
 * main thread. The fields filled by initView and alipayMethod must be set before initParms reads
 * them.
 */
package com.talrolix.zzxy.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.talrolix.alipay.Result;
import com.talrolix.base.BaseActivity;
import com.talrolix.dialog.PaySucceedDialog;
import com.talrolix.online.PayAdapter;
import com.talrolix.online.PayPasswardActivity;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.Util;
import com.talrolix.zzxy.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields are anonymous inner subclasses, which is what the HandlerLeak suppression
 * covers.
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler, OnClickListener {

	private static final String TAG = "WXPayEntryActivity";

	// Created in onCreate after initView; it dispatches WeChat responses to onResp and sends the
	// PayReq built in wxHandler.
	private IWXAPI api;
	private Button btn_pay;
	private ListView list;
	// Rows of the payment-method list, each read by the keys "id" and "status"; onClick matches
	// position i here to child row i of the list.
	private ArrayList<HashMap<String, String>> payList;
	private PayAdapter adapter;
	private ItemData itemData;
	// Shown at the start of onClick and dismissed by whichever response handler runs.
	private ProgressDialog dialog;
	private String id;
	// 支付宝吊起支付宝进行支付
	String pro_info, sign;
	// The what code for Alipay results posted to mHandler, and the only case mHandler acts on.
	private static final int RQF_PAY = 1;
	// An in_activity value of "1" shows the success dialog after payment instead of a toast.
	String subject, in_activity;
	private TextView tv_content, tv_price, tv_title;
	// total_fee is parsed as an integer and scaled by 0.01 into alipay_total_fee, so the two
	// fields differ in scale.
	private String body, total_fee, quantity, alipay_total_fee;
	private List<NameValuePair> wxpayParam;
	private List<NameValuePair> alipayParms;
	// Set by alipayMethod before initParms and sent as the trade_no parameter.
	String trade_no;
	private String status;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_look);
		initView();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Passing the launching intent lets a WeChat response that started this activity reach
		// onResp right away.
		api.handleIntent(getIntent(), this);
	}

	private void initView() {
		Intent intent = getIntent();
		itemData = (ItemData) intent.getParcelableExtra("itemData");
		title=(TextView) findViewById(R.id.title);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		list = (ListView) findViewById(R.id.lv_list);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_title = (TextView) findViewById(R.id.tv_title);

		body = intent.getStringExtra("body");
		total_fee = intent.getStringExtra("total_fee");
		quantity = intent.getStringExtra("quantity");
		subject = intent.getStringExtra("title");
		in_activity = intent.getStringExtra("in_activity");

		tv_title.setText(subject);
		tv_price.setText(intent.getStringExtra("price"));
		tv_content.setText(body);
		title.setText(itemData.getGridName());

		payList = itemData.getPayList();
		adapter = new PayAdapter(this, payList);
		list.setAdapter(adapter);
		// Runs after setAdapter because the height is summed from the adapter's rows.
		setListViewHeightBasedOnChildren(list);

		btn_pay.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		dialog.show();
		// Every row is checked, so if more than one radio button is on, the last one wins; if none
		// is, id and status keep their previous values.
		for (int i = 0; i < list.getCount(); i++) {
			RadioButton rdoBtn = (RadioButton) list.getChildAt(i).findViewById(
					R.id.btn1);
			if (rdoBtn.isChecked()) {
				id = payList.get(i).get("id");
				status = payList.get(i).get("status");
			}
		}
		// Status "6" goes to PayPasswardActivity instead of either payment path; otherwise id "1"
		// picks Alipay, "2" picks WeChat, and any other id does nothing.
		if (status.equals("6")) {
			Intent intent = new Intent(this, PayPasswardActivity.class);
			startActivity(intent);
		} else {
			if (id.equals("1")) {
				alipayMethod();
			} else if (id.equals("2")) {
				wxPay();
			}
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 微信支付及支付宝支付所需要的参数
	 */
	private void initParms() {
		// Both lists are rebuilt on every call, so they hold the field values as they are at call
		// time.
		wxpayParam = new ArrayList<NameValuePair>();
		NameValuePair wx_id = new BasicNameValuePair("id", itemData.getStuId());
		NameValuePair wx_InfoId = new BasicNameValuePair("infoId", "101");
		NameValuePair wx_body = new BasicNameValuePair("body", subject);// 费用名称
		NameValuePair wx_total_fee = new BasicNameValuePair("total_fee",
				total_fee);// 总价
		NameValuePair wx_quantity = new BasicNameValuePair("quantity", quantity);
		NameValuePair wxrole = new BasicNameValuePair("role",
				itemData.getRole());// 角色
		NameValuePair wxarea_id = new BasicNameValuePair("area_id",
				itemData.getAreaId());
		NameValuePair notify_url = new BasicNameValuePair("notify_url",
				URLEncoder.encode(GetRequest.getUrls(getApplicationContext())+"notify_url_wx.php"));
		wxpayParam.add(wx_id);
		wxpayParam.add(wx_InfoId);
		wxpayParam.add(wx_body);
		wxpayParam.add(wx_total_fee);
		wxpayParam.add(wx_quantity);
		wxpayParam.add(wxrole);
		wxpayParam.add(wxarea_id);
		wxpayParam.add(notify_url);

		alipayParms = new ArrayList<NameValuePair>();
		NameValuePair alipayInfoId = new BasicNameValuePair("infoId", "99");
		NameValuePair id = new BasicNameValuePair("id", itemData.getStuId());
		// out_trade_no gets a fresh value from getOutTradeNo here, separate from the trade_no
		// already stored by alipayMethod.
		NameValuePair out_trade_no = new BasicNameValuePair("out_trade_no",
				getOutTradeNo());// 订单ID
		NameValuePair tradeno = new BasicNameValuePair("trade_no", trade_no);

		NameValuePair neirong = new BasicNameValuePair("body", body);// 费用名称
		NameValuePair title = new BasicNameValuePair("subject", subject);// 费用
		NameValuePair pric = new BasicNameValuePair("total_fee",
				alipay_total_fee);// 总价
		NameValuePair services = new BasicNameValuePair("service",
				"mobile.securitypay.pay");
		NameValuePair no_url = new BasicNameValuePair("notify_url",
				URLEncoder.encode(GetRequest.getUrls(getApplicationContext())+"notify_url.php"));
		NameValuePair re_url = new BasicNameValuePair("return_url",
				URLEncoder.encode("http://b.alipay.com"));
		NameValuePair quantitys = new BasicNameValuePair("quantity", quantity);// 数量
		NameValuePair role = new BasicNameValuePair("role", itemData.getRole());// 角色
		NameValuePair area_id = new BasicNameValuePair("area_id",
				itemData.getAreaId());// 区域ID
		Log.e("area_id:::;", itemData.getAreaId());
		alipayParms.add(alipayInfoId);
		alipayParms.add(id);

		alipayParms.add(tradeno);
		alipayParms.add(role);
		alipayParms.add(out_trade_no);
		alipayParms.add(neirong);
		alipayParms.add(title);
		alipayParms.add(pric);
		alipayParms.add(services);
		alipayParms.add(no_url);
		alipayParms.add(re_url);
		alipayParms.add(quantitys);
		alipayParms.add(area_id);
	}

	// Receives the server reply to wxPay. On what 0 the JSONObject's retData fields fill the
	// PayReq one to one, and sendReq hands it to WeChat. A missing key throws JSONException and
	// shows the no_data toast.
	Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			if (msg.what == 0) {
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						JSONObject retDdata = json.getJSONObject("retData");
						PayReq req = new PayReq();
						req.appId = retDdata.getString("appid");
						req.partnerId = retDdata.getString("partnerid");
						req.nonceStr = retDdata.getString("noncestr");
						req.sign = retDdata.getString("sign");
						req.timeStamp = retDdata.getString("timestamp");
						req.packageValue = retDdata.getString("package");
						req.prepayId = retDdata.getString("prepayid");
						api.sendReq(req);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WXPayEntryActivity.this,
							R.string.no_data,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	// Receives the reply to alipayMethod. On what 0 it stores Signature and pro_info and starts
	// Alipay; 274 shows the wifi_remind toast, and every other code shows no_data.
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				JSONObject json = (JSONObject) msg.obj;// 生成订单信息
				try {
					sign = json.getString("Signature");
					pro_info = json.getString("pro_info");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WXPayEntryActivity.this,
							R.string.no_data,
							Toast.LENGTH_LONG).show();
					// Returning here keeps Alipay from running without a signature.
					return;
				}
				Alipay(pro_info);
			} else if (msg.what == 274) {
				Toast.makeText(WXPayEntryActivity.this,
						R.string.wifi_remind,
						Toast.LENGTH_LONG).show();// 联网失败，请联网
			} else {
				Toast.makeText(WXPayEntryActivity.this,
						R.string.no_data,
						Toast.LENGTH_LONG).show();// 暂无数据
			}
		}
	};

	/**
	 * 微信支付：将支付参数发送到服务器
	 */
	private void wxPay() {
		initParms();// 初始化支付所需要的参数
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()),
				wxpayParam, wxHandler, this);
	}

	/**
	 * 支付宝支付：将初始化需要的参数发送到服务器
	 */
	public void alipayMethod() {
		DecimalFormat df = new DecimalFormat("0.00");
		trade_no = getOutTradeNo();
		// Example: total_fee "1250" gives 12.5, formatted as "12.50". This must run before
		// initParms, which reads alipay_total_fee and trade_no.
		alipay_total_fee = df.format(Integer.parseInt(total_fee) * 0.01);
		initParms();// 初始化支付所需要的参数
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()),
				alipayParms, handler1, this);
	}

	/**
	 * 支付宝支付
	 * 
	 * @param str
	 */
	public void Alipay(final String str) {
		try {
			// Only sign is URL-encoded; the order string from the server is sent unchanged.
			sign = URLEncoder.encode(sign);
			// 完整的符合支付宝参数规范的订单信息
			final String orderInfo = str + "&sign=" + "\"" + sign + "\"" + "&"
					+ getSignType();// 仅需对sign 做URL编码
			// PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread,
			// and the result string is handed back to the main thread through mHandler.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(WXPayEntryActivity.this);
					// 调用支付接口
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(WXPayEntryActivity.this, "falil",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// The 10-character MMddHHmmss stamp followed by a random int is cut to 15 characters; for
		// example, "0312154530" + "987654321" gives "031215453098765".
		return (key + r.nextInt()).substring(0, 15);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// The result string is parsed before the switch, for every message.
			Result result = new Result((String) msg.obj);
			Log.i("jdkhiesr", result.getResultStatus());
			switch (msg.what) {
			case RQF_PAY:
				// 判断resultStatus 为"9000"则代表支付成功
				if (result.getResultStatus().equals("9000")) {
					// Reached only for status "9000"; an in_activity of "1" opens PaySucceedDialog
					// for the student id, and other values show a short toast.
					if (in_activity.equals("1")) {
						// 支付成功弹出对话框
						PaySucceedDialog paySucceedDialog = new PaySucceedDialog(
								WXPayEntryActivity.this,itemData.getStuId(),0);
						paySucceedDialog.show();
					} else {
						Toast.makeText(WXPayEntryActivity.this,
								R.string.pay_succeed,
								Toast.LENGTH_SHORT).show();// 支付成功
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 求出ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there are no rows to measure, so the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, hence count minus one; for example, three 60px rows with 2px
		// dividers give 180 + 4 = 184.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter
						.getCount() - 1));
		listView.setLayoutParams(params);
	}

	// 微信支付相关
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current before handleIntent passes the new WeChat result to
		// onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			// Only ERR_OK with in_activity "1" shows the dialog; any other outcome leaves the
			// screen as it is.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				if (in_activity.equals("1")) {
					// 支付成功弹出对话框
					PaySucceedDialog paySucceedDialog = new PaySucceedDialog(
							WXPayEntryActivity.this,itemData.getStuId(),0);
					paySucceedDialog.show();
				} 
			}
		}
	}
}

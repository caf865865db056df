/*
 * Shows the card types fetched from the server and starts an Alipay payment for the one the user
 * taps. initData starts GetPayListTask, whose onPostExecute stores payList and calls setViews,
 * which inflates one row per model into pay_layout and gives each row's button an OnPayListener
 * bound to that model. A tap runs GetMainTask, which requests signed order info, appends the sign
 * fields, and hands the string to AliPay on a new thread. The pay result string comes back through
 * mHandler as message 1; the handler shows a toast and closes the activity with RESULT_OK only on
 * status 9000.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.dravitix.player.R;
import com.dravitix.player.model.PayModel;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.Result;
import com.dravitix.player.utils.XXTEA;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	private LinearLayout viewPager;
	private List<PayModel> payList;
	private String old;
	private String now;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * the result that the pay thread posts is handled there, where toasts and finish may run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The cast runs before the switch, so every message sent here must carry a String in
			// obj.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				String resultCode = result.getResultCode();
				// Any status not matched below, including null, keeps this order-error message.
				int msgid = R.string.payordererroe;
				if ("9000".equals(resultCode)) {
					msgid = R.string.paysuccess;
				} else if ("8000".equals(resultCode)) {
					msgid = R.string.paymakeing;
				} else if ("4000".equals(resultCode)) {
					msgid = R.string.payfailure;
				} else if ("6001".equals(resultCode)) {
					msgid = R.string.paycancel;
				} else if ("6002".equals(resultCode)) {
					msgid = R.string.payerroe;
				}
				CommontUtils.showToast(getActivity(), msgid);
				// Only success closes the screen; any other status leaves the list open so the
				// user can try again.
				if ("9000".equals(resultCode)) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		initViewEvent();
	}

	@Override
	protected void initView() {
		viewPager = (LinearLayout) findViewById(R.id.pay_layout);
	}

	@Override
	protected void initData() {
		// These are format patterns: setViews passes one price into each through String.format, so
		// each pattern needs a placeholder that fits the price value.
		old = getString(R.string.pay_for_old);
		now = getString(R.string.pay_for_new);
		new GetPayListTask(getContext()).execute();
	}

	/**
	 * Appends rows without clearing pay_layout and needs payList to be non-null, which
	 * onPostExecute ensures before calling it.
	 */
	private void setViews() {

		for (PayModel model : payList) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.fragment_pay_model, null);
			TextView title = (TextView) view
					.findViewById(R.id.fragment_pay_title);
			TextView oldPrice = (TextView) view
					.findViewById(R.id.fragment_pay_old);
			TextView nowPrice = (TextView) view
					.findViewById(R.id.fragment_pay_now);
			Button button = (Button) view.findViewById(R.id.fragment_pay_button);
			oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPrice.setText(String.format(old, model.getOldPrice()));
			nowPrice.setText(String.format(now, model.getNowPrice()));
			title.setText(model.getSubject());
			// Each listener holds its own model, so each button pays for the card type of its row.
			button.setOnClickListener(new OnPayListener(model));
			viewPager.addView(view);
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.vip_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * Loads the card list from HOMEURL with action get_cardtype; when parsing returns null the
	 * screen stays without rows.
	 */
	class GetPayListTask extends AsyncLoader<Object, Object, List<PayModel>> {

		public GetPayListTask(Context context) {
			super(context);
		}

		@Override
		protected List<PayModel> doInBackground(Object... params) {
			Map<String, String> paramsmap = new HashMap<String, String>();
			paramsmap.put("m", "member");
			paramsmap.put("c", "api");
			paramsmap.put("a", "get_cardtype");
			paramsmap.put("type", "2");
			// Every request in these activities sends the XXTEA-encrypted sign from CommontUtils
			// as _secdata.
			paramsmap.put("_secdata",
					XXTEA.encrypt64(CommontUtils.getSign()));
			String result = HttpClients.request2String(Constants.HOMEURL,
					paramsmap, null, "get", false);
			return jsonParse.getPayList(result);
		}

		@Override
		protected void onPostExecute(List<PayModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				PayActivity.this.payList = result;
				setViews();
			}
		}
	}

	class OnPayListener implements View.OnClickListener {

		PayModel model;

		public OnPayListener(PayModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// The model's type becomes params[0] in GetMainTask and is sent as the "type"
			// parameter through toString.
			new GetMainTask(getActivity()).execute(model.getType());
		}

	}

	class GetMainTask extends AsyncLoader<Object, Object, String> {
		public GetMainTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			// networkInfo comes from AsyncLoader; when it is false no request is made and null is
			// returned.
			if (networkInfo) {
				Map<String, String> paramsmap = new HashMap<String, String>();
				paramsmap.put("m", "pay");
				paramsmap.put("c", "api");
				paramsmap.put("a", "alipay");
				paramsmap.put("type", params[0].toString());
				paramsmap.put("_secdata",
						XXTEA.encrypt64(CommontUtils.getSign()));
				result = HttpClients.request2String(Constants.PAYURL, paramsmap,
						null, "get", false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject object;
			String info = "";
			String sign = "";
			try {
				object = new JSONObject(result);
				// Only result 1 fills info and sign; otherwise both stay empty and the steps below
				// still run with empty strings.
				if (object.optInt("result") == 1) {
					info = object.optJSONObject("data").optString("linkstring");
					sign = object.optJSONObject("data").optString("sign");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sign is URL-encoded and then wrapped in quotes after the order string; for
			// example info a="1" with sign x+y becomes a="1"&sign="x%2By"&sign_type="RSA".
			sign = URLEncoder.encode(sign);
			info = info + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
			Log.i("test", "--info = " + info);
			final String orderInfo = info;
			// AliPay.pay returns its result string only when it completes, so it runs on its own
			// thread and the result is passed back through mHandler.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					AliPay alipay = new AliPay(getActivity(), mHandler);
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
					Log.i("test", "--result = " + result);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * Only delegates to the platform finish.
	 */
	@Override
	public void finish() {
		super.finish();
	}
}

/*
 * Keeps trying to fetch the app configuration until a config file exists under the home path.
 * Shortly after creation, a Handler runnable checks for the file; if it is absent, the runnable
 * starts an asynchronous request and schedules itself again. Once a response is written to disk,
 * the next check finds the file and the loop stops.
 */
package com.dravitix.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;

import java.util.HashMap;
import java.util.Map;

public class BaleUpdateService extends Service {
	private Handler mHandler = new Handler();
	private Context mContext;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The first check runs one second after creation.
		mHandler.postDelayed(getConfig, 1000);
	}

	@Override
	public void onDestroy() {
		// This stops further rescheduling, but a request already started can still finish and
		// write the file.
		mHandler.removeCallbacks(getConfig);
		super.onDestroy();
	}

	Runnable getConfig = new Runnable() {

		@Override
		public void run() {
			boolean result = FileUtils
					.check(FileUtils.getHomePath() + "/" + FileUtils.CONFIG);
			// With no config file present, it is fetched and the check repeats every 5 seconds until
			// the file is there.
			if (!result) {
				new GetConfigTask(mContext).execute();
				mHandler.postDelayed(getConfig, 5000);
			}
		}
	};

	class GetConfigTask extends AsyncLoader<Object, Object, String> {
		public GetConfigTask(Context context) {
			super(context);
			setProgressOpen(false);
			setShowOpen(false);
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			// When networkInfo is false, no request is made and null is returned, so nothing is
			// saved and the next check retries.
			if (networkInfo) {
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("m", "member");
				params2.put("c", "api");
				params2.put("a", "api_config");
				params2.put("_secdata", XXTEA.encrypt64(CommontUtils
						.getSign(mContext)));

				result = HttpClients.request2String(Constants.HOMEURL, params2,
						null, "get", false);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response is not written, so the file stays absent and the loop
			// continues.
			if (!TextUtils.isEmpty(result)) {
				FileUtils.saveFileText(result);
			}
		}
	}

}

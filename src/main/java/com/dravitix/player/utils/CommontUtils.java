package com.dravitix.player.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: toasts, dialog builder, dp conversion, version name and
 * the request sign.
 */
public class CommontUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog builder with the light holo theme where the platform has it.
	 */
	public static AlertDialog.Builder resolveDialogTheme(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// This themed constructor exists from API 11 (HONEYCOMB) on.
			return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}
		return new AlertDialog.Builder(context);
	}

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, which becomes 5.
		return (int) (dip * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An empty name when the package lookup fails.
			return "";
		}
	}

	/**
	 * The request sign "memberid=<id>&time=<unix seconds>"; the id is "0" when logged out. Callers
	 * send it as _secdata = XXTEA.encrypt64(getSign()).
	 */
	public static String getSign() {
		// Time in whole seconds. getUserInfo supplies "0" as the id when nobody is logged in.
		return "memberid=" + FileUtils.getUserInfo().getMemberid() + "&time="
				+ System.currentTimeMillis() / 1000;
	}

	public static String getSign(Context context) {
		// context is not used.
		return getSign();
	}
}

package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social settings, written from this app's calls. One settings object is
 * shared by every service, as in the SDK. It keeps the sign-in handlers by request code; the
 * platform list, location and Sina callback only shape the share panel, which this stand-in
 * does not show, so those calls do nothing.
 */
public class SocializeConfig {

	private static final SocializeConfig CONFIG = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void setDefaultShareLocation(boolean shareLocation) {
	}

	public void setSinaCallbackUrl(String url) {
	}
}

package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush tag/alias callback, written from this app's calls.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}

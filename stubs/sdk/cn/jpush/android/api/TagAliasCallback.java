/*
 * Stand-in for the JPush SDK (no registry serves it): the answer to an alias call; code 0 means
 * success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}

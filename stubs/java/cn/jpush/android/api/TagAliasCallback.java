/*
 * Plain stand-in for the JPush push service client (cn.jpush.android.api): the push service is not
 * rebuilt. The answer to an alias change.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** responseCode 0 means the alias and tags were set. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}

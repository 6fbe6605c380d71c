package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush client SDK's TagAliasCallback (the SDK is not served). */
public interface TagAliasCallback {
    /** errorCode 0 means the alias and tags were set. */
    void gotResult(int errorCode, String alias, Set<String> tags);
}

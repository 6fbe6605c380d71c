/*
 * An unchecked exception that carries a message.
 */
package com.baidu.mapapi.common;

/** Stand-in for the Baidu map SDK's BaiduMapSDKException (unchecked, as the app catches it). */
public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}

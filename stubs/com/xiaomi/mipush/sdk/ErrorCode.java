// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.ErrorCode (the SDK can't be had).
package com.xiaomi.mipush.sdk;

public class ErrorCode {

    public static final int SUCCESS = 0;
}

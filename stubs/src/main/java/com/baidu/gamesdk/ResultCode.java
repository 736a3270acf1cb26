/* Stand-in for the Baidu game SDK's ResultCode: the result codes the adapter switches on. */
package com.baidu.gamesdk;

public class ResultCode {
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    public static final int LOGIN_SUCCESS = 10;
    public static final int LOGIN_CANCEL = 11;
    public static final int LOGIN_FAIL = 12;
    public static final int PAY_SUCCESS = 20;
    public static final int PAY_CANCEL = 21;
    public static final int PAY_FAIL = 22;
    public static final int PAY_SUBMIT_ORDER = 23;
    public static final int SESSION_INVALID = 30;
}

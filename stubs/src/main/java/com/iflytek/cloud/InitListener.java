/* Stand-in for the iFlytek speech cloud's InitListener: told the recognizer's init code (0 = ok). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

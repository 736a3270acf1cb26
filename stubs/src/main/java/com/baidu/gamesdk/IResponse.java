/* Stand-in for the Baidu game SDK's IResponse: the answer to init, login, pay and the kept listeners. */
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}

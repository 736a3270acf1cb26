/*
 * Runs one HTTP request through NetRequester, with an optional spinner dialog, a network check and
 * reporting of failures to DfgaAnalytics. A caller runs execute(), which goes to startRequest and
 * then to sendRequest. Subclasses build the request body in createRequestCommon and get the
 * outcome through onSuccess, onError or onNetworkUnavailable. The dialog is shown before the
 * network check and dismissed on each of these paths, and cancelling it cancels the pending
 * requests of this task's own requester.
 */
package com.tortatix.sdk.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.DfgaAnalytics;
import com.tortatix.sdk.core.bean.RequestCommon;
import com.tortatix.sdk.core.net.NetRequester;
import com.tortatix.sdk.core.net.NetworkInfo;
import com.tortatix.sdk.core.util.LogUtil;
import com.tortatix.sdk.core.util.Toast;
import com.tortatix.sdk.core.util.VolleyErrorHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 需要发起网络请求时可以使用此请求类来发起请求，简化开发
 */
public abstract class BaseRequestTask<F> {

    protected NetRequester requester;
    protected Activity activity;
    private String url;
    private Class<F> clazz;
    private ProgressDialog progressDialog;
    private DfgaAnalytics analytics;

    /**
     * 构造请求类
     *
     * @param activity      请求处理的Activity
     * @param url           请求的url
     * @param clazz         响应的具体类
     * @param progressTitle 进度条的标题，null的时候不显示进度条
     */
    public BaseRequestTask(Activity activity, String url, Class<F> clazz, String progressTitle) {
        this.activity = activity;
        this.url = url;
        this.clazz = clazz;
        // Each task owns its requester, so cancelRequests from the dialog only affects requests
        // started by this task.
        this.requester = new NetRequester(this.activity);
        this.analytics = new DfgaAnalytics(DfgaAnalytics.ONE_TASK_ID);
        //生成进度条
        if (progressTitle != null) {
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(progressTitle);
            // Touching outside does not close the dialog, but a cancel (such as the back key)
            // fires the listener below and stops the request.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    requester.cancelRequests();
                }
            });
        }
    }

    /**
     * 构造请求参数实例
     *
     * @return 请求参数
     */
    public abstract RequestCommon createRequestCommon();

    /**
     * 当请求成功后请求对应的响应实例
     *
     * @param response 请求对应的相应实例
     */
    protected abstract void onSuccess(F response);

    /**
     * 当请求失败后失败信息
     *
     * @param error 发生的请求失败
     */
    protected abstract void onError(VolleyError error);

    /**
     * 网络连接不可用时回调
     *
     * @param error 错误信息
     */
    protected abstract void onNetworkUnavailable(String error);

    private void dismissProgress() {
        // Dismissal is skipped while the activity is finishing, so no dialog call is made on a
        // window that is going away.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    protected void startRequest() {
        // 显示进度
        if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }

        // 检查是否有网络
        if (NetworkInfo.getInstance(activity).getNetworkType() == -1) {
            dismissProgress();
            String errorMessage = "\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u60a8\u5f53\u524d\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38";
            Toast.makeToastOneSDKError(activity, errorMessage, -10);
            onNetworkUnavailable(errorMessage);
            return;
        }

        // 发送请求
        sendRequest();
    }

    protected void sendRequest() {
        // createRequestCommon is called at send time, so each execute builds its parameters
        // afresh.
        requester.request(url, createRequestCommon(), clazz, new Response.Listener<F>() {
            @Override
            public void onResponse(F response) {
                dismissProgress();
                onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null) {
                    // Stays an empty string when no HTTP response came back; with a response of
                    // 404 it becomes "404".
                    String statusCode = "";
                    if (error.networkResponse != null) {
                        LogUtil.d("OneSDKRequest", "");
                        statusCode += error.networkResponse.statusCode;
                    }

                    LogUtil.d("OneSDKRequest", "statusCode = " + statusCode);

                    LogUtil.d("OneSDKRequest", "volleyError = " + error.getMessage());
                    Map<String, String> params = new HashMap<>();
                    params.put("VolleyErrorMessage", error.getMessage());

                    String volleyErrorCode = "" + VolleyErrorHelper.getErrorCode(error);
                    LogUtil.d("OneSDKRequest", "volleyErrorCode = " + volleyErrorCode);
                    analytics.uploadNetError(url, statusCode, volleyErrorCode, params);
                }
                // The dialog is closed and onError runs even for a null error; only the logging
                // and the analytics upload need a non-null error.
                dismissProgress();
                onError(error);
            }
        });
    }

    /**
     * Public entry point; it simply starts the check-then-send sequence.
     */
    public void execute() {
        startRequest();
    }
}

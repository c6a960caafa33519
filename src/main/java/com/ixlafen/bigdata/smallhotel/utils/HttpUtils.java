/*
 * Sends a map as a JSON POST body through OkHttpUtils and reports the outcome to a PublicCallBack
 * along with the caller's request code. postJson checks connectivity, records the request in
 * fields, optionally shows a LoadDialog, then reads "code" from the response. The success code
 * parses the whole body into the class passed to setClass, the error code forwards "msg", and
 * anything else becomes a generic failure. Transport errors and parse errors also become localized
 * onFail messages. The dialog is dismissed whatever the outcome.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.ixlafen.bigdata.smallhotel.Interface.PublicCallBack;
import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.constant.BaseConst;
import com.ixlafen.bigdata.smallhotel.widget.LoadDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtils<T> {

    private Context mContext;
    private Map<String, Object> map;
    private PublicCallBack<T> callBack;
    /**
     * Holds only the most recently shown dialog; each showProgress replaces the reference.
     */
    private LoadDialog dialog;
    private int requestCode;
    /**
     * Stays null until setClass is called, and while null onSuccess receives null data.
     */
    private Class<T> baseT;
    private String url;

    public HttpUtils(Context context) {
        this.mContext = context;
    }

    public void postJson(int requestCode, String url, Map<String, Object> map, boolean showDialog, String message, final PublicCallBack<T> callBack) {
        // With no network only a toast appears: no dialog is shown and the callback is never
        // invoked.
        if (!NetWorkUtils.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext.getString(R.string.no_network));
            return;
        }
        LogUtil.e("reqUrl:" + url);
        this.requestCode = requestCode;
        this.url = url;
        this.map = map;
        this.callBack = callBack;
        if (showDialog) {
            showProgress(message);
        }

        String jsonStr = new Gson().toJson(this.map);
        LogUtil.e("reqParam:https://api.example/" + url + jsonStr);

        OkHttpUtils.postString().url(url).mediaType(MediaType.parse("application/json; charset=utf-8")).content(jsonStr).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                e.printStackTrace();
                dismissDialog();
                // Compares exact classes, so subclasses of these exceptions fall through to the
                // generic service message; both timeout types share one message.
                if (e.getClass() == ConnectException.class) {
                    callBack.onFail(requestCode, mContext.getString(R.string.erro_link));
                } else if (e.getClass() == TimeoutException.class) {
                    callBack.onFail(requestCode, mContext.getString(R.string.erro_timeout));
                } else if (e.getClass() == SocketTimeoutException.class) {//服务器连接超时
                    callBack.onFail(requestCode, mContext.getString(R.string.erro_timeout));
                } else {
                    callBack.onFail(requestCode, mContext.getString(R.string.erro_service));
                }
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 when "code" is missing or not numeric, and that 0 then goes
                    // down whichever branch matches it.
                    int code = json.optInt("code");
                    // Falls back to the generic service text when "msg" is absent.
                    String errorInfo = json.optString("msg", mContext.getString(R.string.erro_service));
                    LogUtil.e("req encrptresult:", response);
                    if (code == BaseConst.ResultOK) {
                        T data = null;
                        if (baseT != null) {
                            Gson gson = new Gson();
                            // Parses the whole response body, not a nested field, into the
                            // registered class.
                            data = gson.fromJson(response, baseT);
                        }
                        callBack.onSuccess(requestCode, data);
                    } else if (code == BaseConst.ResultError) {
                        callBack.onFail(requestCode, errorInfo);
                    } else {
                        callBack.onFail(requestCode, mContext.getString(R.string.erro_service));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFail(requestCode, mContext.getString(R.string.erro_service));
                } finally {
                    // Dismissing in finally covers every branch, including exceptions.
                    dismissDialog();
                }
            }
        });
    }

    public void showProgress(String message) {
        dialog = new LoadDialog(mContext, R.style.loadDialog);
        dialog.setLoadTxt(message);
        dialog.show();
    }

    public void setClass(Class<T> baseT) {
        this.baseT = baseT;
    }

    /**
     * Acts only on a dialog that is currently showing, so calling it twice does nothing the second
     * time.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dialogDismiss();
        }
    }
}

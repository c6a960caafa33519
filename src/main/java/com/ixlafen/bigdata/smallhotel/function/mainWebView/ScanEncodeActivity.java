/*
 * Hosts a QR scanning screen and hands the decoded text back to the activity that started it.
 * initView builds a capture fragment with a custom layout, attaches analyzeCallback and puts the
 * fragment in the container. When a scan decodes to non-empty text, the callback stores it under
 * the "result_string" extra, sets RESULT_OK and finishes. Empty text or a failed decode only shows
 * a toast and leaves the scanner open.
 */
package com.ixlafen.bigdata.smallhotel.function.mainWebView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.ixlafen.bigdata.smallhotel.R;
import com.ixlafen.bigdata.smallhotel.base.BaseActivity;
import com.ixlafen.bigdata.smallhotel.utils.ToastUtil;

public class ScanEncodeActivity extends BaseActivity {


    /**
     * Receives the outcome of each decode from the capture fragment; only a non-empty result ends
     * the activity.
     */
    private CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

            // An empty or null decode is treated like an unreadable code, so the caller gets no
            // result and the user can scan again.
            if (TextUtils.isEmpty(result)){
                ToastUtil.show("无法识别，请检查二维码重新扫描");
            }else {
               Intent resultIntent = new Intent();
               resultIntent.putExtra("result_string", result);
               setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            ToastUtil.show("扫描二维码失败");
        }
    };

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_scan_encode;
    }

    @Override
    public void initView() {
        //获取二维码扫描fragment
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_my_caoture);
        captureFragment.setAnalyzeCallback(analyzeCallback);

        // replace leaves only the capture fragment in my_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.my_container, captureFragment).commit();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void askPermissionSuc(int requestcode) {
    }
}

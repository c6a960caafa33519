/*
 * Shows a centred toast built from the view_toast layout, from either a string or a string
 * resource. It uses the application context from MyApplication, so no activity is needed. isShow
 * is a global switch that silences both methods.
 */
package com.ixlafen.bigdata.smallhotel.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlafen.bigdata.smallhotel.MyApplication;
import com.ixlafen.bigdata.smallhotel.R;

public class ToastUtil {

    /**
     * Public and mutable; setting it false suppresses every toast from this class.
     */
    public static boolean isShow = true;

    public static void show(String text) {
        if (isShow) {
            // Built with the application context, so the toast holds no activity reference.
            Toast toast = new Toast(MyApplication.getContext().getApplicationContext());
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied.
            View view = LayoutInflater.from(MyApplication.getContext().getApplicationContext()).inflate(R.layout.view_toast, null);
            ((TextView) view.findViewById(R.id.toast_content)).setText(text);
            toast.setView(view);
            // Centres the toast with zero offset instead of the default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void show(int resId) {
        if (isShow) {
            // Same construction as the text overload; setText resolves the resource id.
            Toast toast = new Toast(MyApplication.getContext().getApplicationContext());
            View view = LayoutInflater.from(MyApplication.getContext().getApplicationContext()).inflate(R.layout.view_toast, null);
            ((TextView) view.findViewById(R.id.toast_content)).setText(resId);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}

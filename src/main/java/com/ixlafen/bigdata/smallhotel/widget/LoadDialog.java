/*
 * Dialog that shows a text message from the dialog_load layout and cannot be cancelled by the
 * user.
 */
package com.ixlafen.bigdata.smallhotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixlafen.bigdata.smallhotel.R;

/**
 * 联网时的进度框
 */
public class LoadDialog extends Dialog {
    private final TextView loadTxt;

    public LoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_load);
        // Neither the back key nor a tap outside closes it, so only dismiss or dialogDismiss does.
        setCancelable(false);
        // Looked up after setContentView, because the view does not exist before it.
        loadTxt = findViewById(R.id.load_txt);
    }

    public void setLoadTxt(String text) {
        loadTxt.setText(text);
    }

    public void dialogDismiss() {
        dismiss();
    }
}

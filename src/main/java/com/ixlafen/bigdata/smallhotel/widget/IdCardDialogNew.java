/*
 * Builds an on-screen keypad inside a PopupWindow at the bottom of the screen and keeps the typed
 * number in a buffer owned by this object. show seeds the buffer with the given number and builds
 * the keys. Every key press then edits the buffer and reports the whole current string to the
 * activity through softClick, including the finish key.
 */
package com.ixlafen.bigdata.smallhotel.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixlafen.bigdata.smallhotel.function.mainWebView.MainWebViewActivity;

/**
 * 身份证号键盘：数字、X、删除和完成，显示在给定 view 的底部。
 * 每按一键都把当前号码经 activity 的 softClick 交给页面。
 */
public class IdCardDialogNew {
    /**
     * Keypad rows from top to bottom. The last row holds one key, which spans the full width
     * because each button gets equal weight.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"X", "0", "删除"}, {"完成"}};
    private final MainWebViewActivity activity;
    /**
     * Lives as long as this object, so a second show call appends idCard to whatever the buffer
     * already holds.
     */
    private final StringBuilder number = new StringBuilder();
    private PopupWindow popupWindow;

    public IdCardDialogNew(MainWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * js 从 webview 的线程调用，所以切到 UI 线程显示
     */
    public void show(final View view, final String idCard) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null idCard leaves the buffer as it is.
                if (idCard != null) {
                    number.append(idCard);
                }
                LinearLayout keyboard = new LinearLayout(activity);
                keyboard.setOrientation(LinearLayout.VERTICAL);
                keyboard.setBackgroundColor(0xFFDDDDDD);
                for (String[] row : KEYS) {
                    LinearLayout line = new LinearLayout(activity);
                    for (final String key : row) {
                        Button button = new Button(activity);
                        button.setText(key);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onKey(key);
                            }
                        });
                        // Width 0 with weight 1 splits each row evenly among its buttons.
                        line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }
                    keyboard.addView(line);
                }
                // Full width and as tall as the keypad. Kept in a field so the finish key can
                // dismiss it.
                popupWindow = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void onKey(String key) {
        if ("删除".equals(key)) {
            if (number.length() > 0) {
                // Delete on an empty buffer does nothing, which avoids an index exception.
                number.deleteCharAt(number.length() - 1);
            }
        } else if ("完成".equals(key)) {
            popupWindow.dismiss();
        } else {
            // Digits and X are appended with no length limit.
            number.append(key);
        }
        // Reached for every key, so the page also receives the number after a delete and after
        // finish.
        activity.softClick(number.toString());
    }
}

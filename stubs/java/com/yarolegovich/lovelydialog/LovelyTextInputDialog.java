/*
 * Builds every view once in the constructor, so each setter only fills or styles an existing view
 * and returns the same object for chaining before show() opens the dialog. The confirm button
 * stays hidden until setConfirmButton gives it text and a click handler.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for com.yarolegovich.lovelydialog.LovelyTextInputDialog, which no registry serves: a
 * small working replacement with only the members the app calls. A dialog with a coloured top
 * holding the icon, the title, the message, a text field holding the initial input, and a confirm
 * button that hands the typed text to the listener and closes the dialog. Views are built in code.
 */
public class LovelyTextInputDialog {
    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final Dialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final EditText input;
    private final Button confirm;

    public LovelyTextInputDialog(Context context, int themeResId) {
        dialog = new Dialog(context, themeResId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = dialog.getContext();
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(c);
        top.setGravity(Gravity.CENTER);
        top.setPadding(pad, pad, pad, pad);
        icon = new ImageView(c);
        top.addView(icon);
        root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(c);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad / 2);
        title = new TextView(c);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(c);
        input = new EditText(c);
        input.setSingleLine(true);
        confirm = new Button(c);
        confirm.setVisibility(View.GONE);
        body.addView(title);
        body.addView(message);
        body.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        right.gravity = Gravity.END;
        body.addView(confirm, right);
        root.addView(body);
        dialog.setContentView(root);
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), colorRes));
        return this;
    }

    public LovelyTextInputDialog setTitle(int textRes) {
        title.setText(textRes);
        return this;
    }

    public LovelyTextInputDialog setMessage(int textRes) {
        message.setText(textRes);
        return this;
    }

    public LovelyTextInputDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        input.setText(text);
        if (text != null) {
            input.setSelection(text.length());
        }
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, final OnTextInputConfirmListener listener) {
        confirm.setText(textRes);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTextInputConfirmed(input.getText().toString());
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /** Shows the dialog and returns it. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }
}

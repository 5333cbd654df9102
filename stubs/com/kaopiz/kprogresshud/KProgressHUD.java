/*
 * Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no registry serves: a
 * small dialog with a spinner, a label and a details label, with only the members that the apicall
 * library calls.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;
    private final TextView detailsLabel;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.setBackgroundColor(Color.argb(0xCC, 0x22, 0x22, 0x22));
        box.addView(new ProgressBar(context));
        label = new TextView(context);
        detailsLabel = new TextView(context);
        for (TextView text : new TextView[]{label, detailsLabel}) {
            text.setTextColor(Color.WHITE);
            text.setVisibility(View.GONE);
            box.addView(text);
        }
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the spinning style exists here. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setDetailsLabel(String text) {
        detailsLabel.setText(text);
        detailsLabel.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** The platform spinner keeps its own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD show() {
        // Shows the dialog again on each call. KProgressHUD's own show does nothing while the HUD
        // is already showing.
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

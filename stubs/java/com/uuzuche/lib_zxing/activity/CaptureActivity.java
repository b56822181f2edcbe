package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ZXing scanner screen (com.uuzuche.lib_zxing, which no registry serves; the camera
 * is a device and is not used). It shows the scan frame and the title "扫描二维码", and takes the code's
 * text from a plain input instead of the camera: the EditText (id android.R.id.edit) and the "确定" button
 * (id android.R.id.button1) return the typed text as the scan result, in CodeUtils' extras with
 * RESULT_SUCCESS (empty text: RESULT_FAILED, nothing was decoded). Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = ZXingLibrary.displayMetrics != null ? ZXingLibrary.displayMetrics : getResources().getDisplayMetrics();
        int side = metrics.widthPixels * 2 / 3;
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(Math.max(2, side / 100), Color.GREEN);

        TextView title = new TextView(this);
        title.setText("扫描二维码");
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setTextColor(Color.WHITE);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> returnResult(input.getText().toString()));

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackground(frame);
        box.addView(title);
        box.addView(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        box.addView(ok);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(box, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        setContentView(root);
    }

    private void returnResult(String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, text.isEmpty() ? CodeUtils.RESULT_FAILED : CodeUtils.RESULT_SUCCESS);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}

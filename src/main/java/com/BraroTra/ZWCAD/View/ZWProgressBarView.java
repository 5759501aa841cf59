/*
 * Wraps an inflated layout holding a progress bar, a text line and a cancel button. setProgress
 * and setProgressText push values straight to the child views, and a cancel tap goes to the
 * listener set with setOnCancalClickListener.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;

public class ZWProgressBarView extends LinearLayout {
    private ImageView cancelButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private OnCancelListener cancelListener;

    public ZWProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zw_progress_bar_layout, this, true);
        bindViews();
    }

    public void bindViews() {
        cancelButton = findViewById(R.id.progressCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are ignored.
                if (cancelListener != null) cancelListener.onCancel();
            }
        });
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar);
    }

    public void setOnCancalClickListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * Takes a string resource id, not text, so passing a plain number that is not a resource id
     * fails.
     */
    public void setProgressText(int text) {
        progressText.setText(text);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}

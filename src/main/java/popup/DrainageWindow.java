/*
 * Builds a white popup panel that shows ZWDrainageManager.copyUrl above a Copy and a Close button.
 * Copy passes this window's DrainageType to ZWDrainageManager.copyUrlToClipboard and then
 * dismisses the window; Close only dismisses it. Nothing appears until showWindow is called, and
 * that call does nothing while the activity is finishing or destroyed.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;

/**
 * The promotion window: it shows the address the promotion hands out, copies it on request, and
 * closes. Its type says where it was opened, which the copy reports.
 */
public class DrainageWindow extends PopupWindow {
    private final Activity activity;
    private final ZWDrainageManager.DrainageType drainageType;

    public DrainageWindow(Activity activity, ZWDrainageManager.DrainageType drainageType) {
        super(activity);
        this.activity = activity;
        this.drainageType = drainageType;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Converts 16 dp to pixels and drops the fraction: density 2.0 gives 32 px, density 1.5
        // gives 24.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView urlText = new TextView(activity);
        urlText.setTextColor(Color.BLACK);
        // The text is set once, here, so a later change to copyUrl does not reach a window that is
        // already built.
        urlText.setText(ZWDrainageManager.copyUrl);
        content.addView(urlText);

        Button copyButton = new Button(activity);
        copyButton.setText(R.string.Copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the type this window was created with, then closes the window.
                ZWDrainageManager.copyUrlToClipboard(DrainageWindow.this.drainageType);
                dismiss();
            }
        });
        content.addView(copyButton);

        Button closeButton = new Button(activity);
        closeButton.setText(R.string.Close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(closeButton);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touches allowed and focus set, a touch outside the window or the back key
        // dismisses it. The transparent drawable leaves the white panel as the only visible
        // background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public ZWDrainageManager.DrainageType getDrainageType() {
        return drainageType;
    }

    /**
     * Centred over the activity; nothing shows once the activity is going away.
     */
    public void showWindow() {
        // Showing a popup over a finishing or destroyed activity's window fails, so the call
        // returns without effect in that case.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The manager receives this activity only after it has been checked as alive, and before
        // the window appears.
        ZWDrainageManager.getInstance().setActivity(activity);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}

package tips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A click on a view outside an activity (in a window of the application's): a free feature's
 * action runs, a pro one's does not run for an unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTipHelperTest {

    @Test
    public void outsideAnActivityOnlyTheFreeActionRunsForAnUnpaidUser() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        boolean[] ran = new boolean[2];
        String[] features = {"ExportTools_Image", "ExportTools_PDF"};
        for (int i = 0; i < 2; i++) {
            final int which = i;
            FrameLayout row = new FrameLayout(app);
            View image = new View(app);
            row.addView(image);
            app.getSystemService(WindowManager.class).addView(row, new WindowManager.LayoutParams());
            ActionTipHelper.showTip(app, image, features[i]);
            ActionTipHelper.runAfterClick(row, () -> ran[which] = true);
        }
        AppStartSupport.settle();

        assertTrue(ran[0]);
        assertFalse(ran[1]);
    }
}

package com.BraroTra.ZWCAD.Payment.Google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;

import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWNumbershipExpiredFragment;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;

import app.file.UiTaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google Play build's purchase: the main screen reads the products from the store's
 * billing service and, with nothing owned to consume, releases it, so that an unpaid member's
 * purchase page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWGooglePaymentTest {

    private static DialogFragment expiredNotice(ZWMainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof ZWNumbershipExpiredFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void anUnpaidMembersPurchasePageOpensWithTheStoresProducts() throws Exception {
        ZWApplication app = MainScreen.startApp();
        // a new process has read no products, holds no billing service and has no screen's tasks
        // waiting (an earlier test's notice pauses the queue)
        ZWPaymentInterface.products.clear();
        ZWBaseMainActivity.uiTaskQueue = new UiTaskQueue();
        AppStartSupport.clearStatic(ZWGooglePayment.class, "sInstance");
        // the test signs in an unpaid member by its own call
        AppStartSupport.signInMember(false);
        ZWMainActivity main = Robolectric.buildActivity(ZWMainActivity.class).setup().get();

        MainScreen.waitFor(() -> shadowOf(app).getUnboundServiceConnections().size() == 1 && expiredNotice(main) != null);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(4, ZWPaymentInterface.products.size());

        // the notice's purchase button
        expiredNotice(main).getDialog().findViewById(R.id.okBtn).performClick();
        MainScreen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWCPWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("IntentTag", 0));
    }
}

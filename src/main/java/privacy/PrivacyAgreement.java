package privacy;

import android.content.Context;
import android.preference.PreferenceManager;

import com.BraroTra.ZWCAD.R;

/**
 * The privacy gate of the application's set-up. The privacy dialog stores its answer under
 * key_privacyRead: false after "allow", true in browse-only mode. Until either is stored the user
 * has not answered, and the application starts nothing that the answer covers.
 */
public class PrivacyAgreement {
    public static final PrivacyAgreement instance = new PrivacyAgreement();

    private PrivacyAgreement() {
    }

    public boolean isAgreed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(context.getString(R.string.key_privacyRead));
    }
}

package com.BraroTra.ZWCAD.Utilities;

import app.error.ToastHelper;

/**
 * Short messages of the team and note screens, in the user's language.
 */
public class LocaleManager {

    public static void showMessage(int messageId) {
        ToastHelper.showMessageById(messageId);
    }

    public static void showToast(int messageId) {
        ToastHelper.showMessageById(messageId);
    }

    /**
     * The failed action's message, with the server's reason when there is one.
     */
    public static void showError(ZWError error, int messageId) {
        if (error == null) {
            ToastHelper.showMessageById(messageId);
            return;
        }
        ToastHelper.showToast(ZWLocalizationString.getStringById(messageId) + "\n"
                + ZWLocalizationString.getStringById(error.getDescriptionId()));
    }
}

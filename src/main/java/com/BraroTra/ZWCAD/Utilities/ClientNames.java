package com.BraroTra.ZWCAD.Utilities;

/**
 * Texts of the client lists and of file-operation results, as the screens name them. The texts
 * are ZWLocalizationString's, whose context the application sets.
 */
public class ClientNames {

    public static String getDownloadedFormat() {
        return ZWLocalizationString.downloaded();
    }

    public static String getUploadedFormat() {
        return ZWLocalizationString.uploaded();
    }

    public static String getSkippedFormat() {
        return ZWLocalizationString.skipTip();
    }

    public static String getCanceledFormat() {
        return ZWLocalizationString.cancelTip();
    }

    public static String getFailedFormat() {
        return ZWLocalizationString.failTip();
    }

    /**
     * The hint of a new folder's name.
     */
    public static String untitledName() {
        return ZWLocalizationString.inputFolderName();
    }

    public static String getRenamePrompt() {
        return ZWLocalizationString.rename();
    }

    /**
     * The name of the first cloud drive in the Chinese order.
     */
    public static String defaultClientName() {
        return ZWLocalizationString.baiduPan();
    }

    public static String localSectionTitle() {
        return ZWLocalizationString.localResources();
    }

    public static String cloudSectionTitle() {
        return ZWLocalizationString.cloudFolders();
    }

    public static String getAddServiceTitle() {
        return ZWLocalizationString.addServices();
    }
}

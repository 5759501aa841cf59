/*
 * Shows the app's prompts, confirmations, text-input dialogs and permission dialogs by starting
 * ZWDialogActivity for a result, with each dialog told apart by its request code. The convenience
 * methods resolve a sender that is either an Activity or a Fragment and turn string resource ids
 * into text, treating id 0 as an empty string. They then funnel into the two string-based
 * builders, which put the texts as Intent extras under the key constants and merge in the caller's
 * Bundle. The builders start the dialog from the sender, so the result returns to that same
 * Activity or Fragment. matchRequestCodeToFragmentTag maps some of the codes to fragment tags.
 */
package com.ElreVan.Api.publicApi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWDialogActivity;
import com.ElreVan.Api.Fragment.ToolsBar.ZWLayerListToolsbarFragment;
import com.ElreVan.Api.R;
import com.ElreVan.Api.Utilities.ZcPaletteManager;

public class ElreVan_Api_DialogUtility {
    /**
     * Keys for the Intent extras. sNeutralStyle, sNoramlStyle and sShowCancelButton are not put by
     * the builders directly; callers set them on the Bundle that gets merged into the Intent.
     */
    public static final String sDialogStyle = "DialogStyle";
    public static final String sTitleText = "TitleText";
    public static final String sMessageText = "MessageText";
    public static final String sInputFiledHint = "InputFieldHint";
    public static final String sOkString = "OkString";
    public static final String sCancelString = "CancelString";
    public static final String sDefaultValue = "DefaultValue";
    public static final String sTextStyle = "TextStyle";
    public static final String sNoramlStyle = "NoramlStyle";
    public static final String sNeutralStyle = "NeutralStyle";
    public static final String sFeatureName = "FeatureName";
    public static final String sRequestCode = "RequestCode";
    public static final String sInputFiledData = "InputFieldData";
    public static final String sShowOkButton = "ShowOkButton";
    public static final String sShowCancelButton = "ShowCancelButton";
    /**
     * Values stored under sDialogStyle. showNormalDialog always sets sDialogStyleNormal (1) and
     * showInputDialog always sets sDialogStyleInput1 (2).
     */
    public static final int sDialogStyleNormal = 1;
    public static final int sDialogStyleInput1 = 2;
    public static final int sDialogStyleBig = 3;

    /**
     * Fragment-side request codes run from 1051 (sPickColor1) to 1059 (sShareFilePromt). For
     * example, sCreateLayer is 1050 + 3 = 1053.
     */
    public static final int sFragmentRequestBaseCode = 1050;
    public static final int sPickColor1 = sFragmentRequestBaseCode + 1;
    public static final int sPickColor2 = sFragmentRequestBaseCode + 2;
    public static final int sCreateLayer = sFragmentRequestBaseCode + 3;
    public static final int sChangeCLayer = sFragmentRequestBaseCode + 4;

    public static final int sCreateEmptyPalette = sFragmentRequestBaseCode + 5;
    public static final int sDeleteBlock = sFragmentRequestBaseCode + 6;
    public static final int sDeletePalette = sFragmentRequestBaseCode + 7;


    public static final int sSelectPalette = sFragmentRequestBaseCode + 8;

    public static final int sShareFilePromt = sFragmentRequestBaseCode + 9;

    // SDK Request Code
    public static final int sSDKRequestBaseCode = 1000;
    /**
     * SDK codes are 1001 to 1003, all below sSDKRequestMaxCode (1100).
     */
    public static final int sLoadFileFailed = sSDKRequestBaseCode + 1;
    public static final int sOpenAutoSaveFile = sSDKRequestBaseCode + 2;
    public static final int sJniSoExpired = sSDKRequestBaseCode + 3;
    public static final int sSDKRequestMaxCode = 1100;

    // PDF
    public static final int sLoadPDFFileFailed = 1301;
    /**
     * PDF codes sit in their own range, 1301 to 1303, outside the 1000 and 1050 bases.
     */
    public static final int sJniPDFSoExpired = 1302;
    public static final int sPaidFeature = 1303;


    // Permission
    public static final int sPermissionReason = 1201;
    /**
     * Resolves to 1202. showPermissionDialg picks this code or 1201 depending on isDeny.
     */
    public static final int sPermissionDeny = sPermissionReason + 1;

    /**
     * Passes an empty message, prefills the input with defaultName and attaches no extra Bundle,
     * so only the builder's own extras reach the dialog under code 1055.
     */
    public static void showCreateEmptyPaletteDialog(Activity activity, String defaultName) {
        showInputDialog(activity, activity.getString(R.string.CreateEmptyPalette),
                "",activity.getString( R.string.InputPaletteName),
                activity.getString(R.string.OK), activity.getString(R.string.Cancel),
                defaultName, sCreateEmptyPalette, null);
    }

    /**
     * bundle must be non-null because a flag is written into it, and the caller's own Bundle is
     * changed by that write. The prompt reads "<Delete> <block name>?", with the block name looked
     * up by index in the ZcPaletteManager singleton.
     */
    public static void showDeleteBlockDialog(Activity activity, int blockIndex, Bundle bundle) {
        ZcPaletteManager zcPaletteManager = ZcPaletteManager.getInstance();
        String promt = String.format("%s %s?", activity.getString(R.string.Delete), zcPaletteManager.getBlockDefName(blockIndex));
        bundle.putBoolean(sNeutralStyle, true);
        showNormalDialog(activity, promt, sDeleteBlock, bundle);
    }

    /**
     * Same pattern as block deletion but with a fixed prompt. The caller's non-null bundle gets
     * sNeutralStyle set to true before it is merged into the Intent.
     */
    public static void showDeletePaletteDialog(Activity activity, Bundle bundle) {
        String promt = activity.getString(R.string.DeletePalette);
        bundle.putBoolean(sNeutralStyle, true);
        showNormalDialog(activity, promt, sDeletePalette, bundle);
    }

    /**
     * Any sender that is not an Activity is cast to Fragment, so other types throw
     * ClassCastException. A resource id of 0 becomes an empty string rather than a lookup.
     */
    public static void showInputDialog(Object sender, int titleRes, int messageRes, int hint,
                                        int OKString, int cancelString, String defaultValue,
                                        int requestCode, Bundle fragmentArgs) {
        Activity activity;
        if (sender instanceof Activity) {
            activity = (Activity) sender;
        } else {
            // The Fragment must be attached. A detached Fragment's getActivity() returns null, and
            // the getString calls below would then throw.
            activity = ((Fragment) sender).getActivity();
        }

        String titleText = titleRes != 0 ? activity.getString(titleRes) : "";
        String messageText = messageRes != 0 ? activity.getString(messageRes) : "";
        String inputFeildHint = hint != 0 ? activity.getString(hint) : "";
        String okString = OKString != 0 ? activity.getString(OKString) : "";
        String cancelString1 = cancelString != 0 ? activity.getString(cancelString) : "";
        showInputDialog(sender, titleText, messageText, inputFeildHint, okString, cancelString1, defaultValue, requestCode, fragmentArgs);
    }

    /**
     * Resolves the sender and every non-zero resource id the same way as the input overload, then
     * delegates to the string builder. For example, titleRes 0 yields an empty title, which is
     * still put as an extra because it is not null.
     */
    public static void showNormalDialog(Object object, int titleRes, int messageRes,
                                        int OKString, int cancelString, int requestCode,
                                        Bundle bundle) {
        Activity activity;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else {
            activity = ((Fragment) object).getActivity();
        }

        String titleText = titleRes != 0 ? activity.getString(titleRes) : "";
        String messageText = messageRes != 0 ? activity.getString(messageRes) : "";
        String okString = OKString != 0 ? activity.getString(OKString) : "";
        String cancelString1 = cancelString != 0 ? activity.getString(cancelString) : "";
        showNormalDialog(object, titleText, messageText, okString, cancelString1, requestCode, bundle);
    }

    /**
     * Only the message and button labels need resolving here, since the title already arrives as
     * text.
     */
    public static void showNormalDialog(Object object, String titleText, int messageRes,
                                        int OKString, int cancelString, int requestCode,
                                        Bundle bundle) {
        Activity activity;
        if (object instanceof Activity) {
            activity = (Activity) object;
        } else {
            activity = ((Fragment) object).getActivity();
        }

        String messageText = messageRes != 0 ? activity.getString(messageRes) : "";
        String okString = OKString != 0 ? activity.getString(OKString) : "";
        String cancelString1 = cancelString != 0 ? activity.getString(cancelString) : "";
        showNormalDialog(object, titleText, messageText, okString, cancelString1, requestCode, bundle);
    }

    /**
     * Goes through the five-argument overload, so the title and both button labels come out empty.
     * The Bundle flag tells the dialog to hide the cancel button, and the result comes back under
     * 1001.
     */
    public static void showLoadFileFailedDialog(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(sShowCancelButton, false);
        showNormalDialog(activity, 0, R.string.CannotOpenFile, sLoadFileFailed, bundle);
    }

    /**
     * Differs from the file-load failure dialog only in its request code, 1301, so the result can
     * be routed to PDF handling.
     */
    public static void showLoadPDFFileFailedDialog(Activity activity) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(sShowCancelButton, false);
        showNormalDialog(activity, 0, R.string.CannotOpenFile, sLoadPDFFileFailed, bundle);
    }

    /**
     * Same shape as the load-failure dialog, with the expiry message and request code 1003.
     */
    public static void showSoExpiredDialog(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(sShowCancelButton, false);
        showNormalDialog(activity, 0, R.string.SoExpried, sJniSoExpired, bundle);
    }

    /**
     * PDF variant of the expiry dialog; its result arrives under 1302.
     */
    public static void showSoPDFExpiredDialog(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(sShowCancelButton, false);
        showNormalDialog(activity, 0, R.string.SoExpried, sJniPDFSoExpired, bundle);
    }

    /**
     * Labels the buttons Yes and No with result code 1002. bundle may be null here, because
     * nothing is written into it and the builder skips a null Bundle.
     */
    public static void showAutosavePromt(Activity activity, Bundle bundle) {
        showNormalDialog(activity, 0, R.string.OpenAutosaveTips, R.string.Yes, R.string.No, sOpenAutoSaveFile, bundle);
    }

    /**
     * bundle must be non-null. The No string fills the OK slot and the Yes string fills the cancel
     * slot.
     */
    public static void showShareFilePromt(Activity activity, Bundle bundle) {
        bundle.putBoolean(sNoramlStyle, true);
        showNormalDialog(activity, R.string.Tips, R.string.RefSharePromt, R.string.No, R.string.Yes, sShareFilePromt, bundle);
    }

    /**
     * Titled Tips, and goes through the five-argument overload, so both button labels are empty
     * strings.
     */
    public static void showChangeCLayerDialog(Activity activity, Bundle bundle) {
        showNormalDialog(activity, R.string.Tips, R.string.ChangeCLayerTips, sChangeCLayer, bundle);
    }

    /**
     * Bundle.getInt returns 0 when the key is absent, which takes the rename branch. A negative
     * index selects the create title plus a prompt message; any other index selects the rename
     * title with no message.
     */
    public static void showInputLayerNameDialog(Activity activity, String defaultName, Bundle bundle) {
        int layerIndex = bundle.getInt(ZWLayerListToolsbarFragment.layerIndexKey);
        showInputDialog(activity, layerIndex < 0 ? R.string.CreateLayer : R.string.RenameLayer,
                layerIndex < 0 ? R.string.EnterLayerName : 0,
                defaultName, sCreateLayer, bundle);
    }

    /**
     * Fills hint, OK and cancel with 0, which the next overload turns into empty strings.
     */
    public static void showInputDialog(Object sender, int titleRes, int messageRes, String defaultValue, int requestCode, Bundle fragmentArgs) {
        showInputDialog(sender, titleRes, messageRes, 0, 0, 0, defaultValue, requestCode, fragmentArgs);
    }

    /**
     * Fills both button ids with 0, so the labels reach the dialog as empty strings.
     */
    public static void showNormalDialog(Object sender, int titleRes, int messageRes,
                                        int requestCode, Bundle bundle) {
        showNormalDialog(sender, titleRes, messageRes, 0, 0, requestCode, bundle);
    }

    /**
     * Passes a null title, so the builder omits the title extra entirely instead of sending an
     * empty one. Both button labels are empty strings.
     */
    public static void showNormalDialog(Object sender, String messageText, int requestCode, Bundle bundle) {
        Activity activity;
        if (sender instanceof Activity) {
            activity = (Activity) sender;
        } else {
            activity = ((Fragment) sender).getActivity();
        }
        showNormalDialog(sender, null, messageText, "", "", requestCode, bundle);
    }

    /**
     * Codes 1051 and 1058 to 1059 map as written below, and 1053 and 1054 both give
     * "LayerListToolsbar". Every other code, such as 1055, yields null.
     */
    public static String matchRequestCodeToFragmentTag(int requestCode) {
        switch (requestCode) {
            case sPickColor1:
                return "ViewModeToolsbar";
            case sCreateLayer:
            case sChangeCLayer:
                return "LayerListToolsbar";

            case sSelectPalette:
                return "SelectionToolsbar";
            case sPickColor2:
                return "SelectionToolsbar";
            default:
                return null;
        }
    }

    /**
     * Builds the normal-style Intent. The Intent's context comes from the Activity itself or from
     * the Fragment's host Activity.
     */
    public static void showNormalDialog(Object activity, String titleText, String messageText,
                                        String okString, String cancelString, int requestCode,
                                        Bundle fragmentArgs) {
        Intent intent;
        if (activity instanceof Activity) {
            intent = new Intent((Activity) activity, ZWDialogActivity.class);
        } else {
            intent = new Intent(((Fragment) activity).getActivity(), ZWDialogActivity.class);
        }
        intent.putExtra(ElreVan_Api_DialogUtility.sDialogStyle, sDialogStyleNormal);
        // A null title leaves the key absent, unlike the input builder, which always puts it.
        if (titleText != null) {
            intent.putExtra(ElreVan_Api_DialogUtility.sTitleText, titleText);
        }
        intent.putExtra(ElreVan_Api_DialogUtility.sMessageText, messageText);
        intent.putExtra(ElreVan_Api_DialogUtility.sOkString, okString);
        intent.putExtra(ElreVan_Api_DialogUtility.sCancelString, cancelString);
        intent.putExtra(ElreVan_Api_DialogUtility.sRequestCode, requestCode);
        // The Bundle is merged after the standard extras, so any same-named key in it overrides
        // them. For example, a Bundle holding sRequestCode replaces the requestCode put just
        // above.
        if (fragmentArgs != null) {
            intent.putExtras(fragmentArgs);
        }
        // Starting from the Fragment when the sender is a Fragment makes the result arrive in that
        // Fragment's onActivityResult, not only in its host's.
        if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(intent, requestCode);
        } else {
            ((Fragment) activity).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Input-style counterpart of the normal builder. It puts every text extra, including a null
     * title, plus the default input value, with style value 2.
     */
    public static void showInputDialog(Object activity, String titleText, String messageText, String inputFieldHint, String okString, String cancelString, String defaultValue, int requestCode, Bundle fragmentArgs) {
        Intent intent;
        if (activity instanceof Activity) {
            intent = new Intent((Activity) activity, ZWDialogActivity.class);
        } else {
            intent = new Intent(((Fragment)activity).getActivity(), ZWDialogActivity.class);
        }
        intent.putExtra(ElreVan_Api_DialogUtility.sDialogStyle, sDialogStyleInput1);
        intent.putExtra(ElreVan_Api_DialogUtility.sTitleText, titleText);
        intent.putExtra(ElreVan_Api_DialogUtility.sMessageText, messageText);
        intent.putExtra(ElreVan_Api_DialogUtility.sInputFiledHint, inputFieldHint);
        intent.putExtra(ElreVan_Api_DialogUtility.sOkString, okString);
        intent.putExtra(ElreVan_Api_DialogUtility.sCancelString, cancelString);
        intent.putExtra(ElreVan_Api_DialogUtility.sDefaultValue, defaultValue);
        intent.putExtra(ElreVan_Api_DialogUtility.sRequestCode, requestCode);
        // Same merge rule as the normal builder: Bundle keys override the extras written above.
        if (fragmentArgs != null) {
            intent.putExtras(fragmentArgs);
        }
        if (activity instanceof Activity) {
            ((Activity)activity).startActivityForResult(intent, requestCode);
        } else {
            ((Fragment)activity).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Composes "<prefix> <reason>, <formatted permission prompt>", where the permission name fills
     * the format string of the chosen prompt. bundle may be null because it is only forwarded.
     */
    public static void showPermissionDialg(Activity activity, int reasonId, int permissionId,
                                           boolean isDeny, Bundle bundle) {
        String title;
        String message;
        String okString;
        String cancelString;
        // The denied case swaps in the rejected title, the go-to-settings wording and the
        // GoSetting label. The declaration case uses the allow wording with an OK label.
        if (isDeny) {
            title = activity.getString(R.string.PermissionRejected);
            message = activity.getString(R.string.PermissionPromtPrefix) + " "
                    + activity.getString(reasonId) + ", "
                    + String.format(activity.getString(R.string.SettingPermissionPromt), activity.getString(permissionId));
            okString = activity.getString(R.string.GoSetting);
            cancelString = activity.getString(R.string.NoThanks);
        } else {
            title = activity.getString(R.string.PermissionDeclaration);
            message = activity.getString(R.string.PermissionPromtPrefix) + " "
                    + activity.getString(reasonId) + ", "
                    + String.format(activity.getString(R.string.AllowPermissionPromt), activity.getString(permissionId));
            okString = activity.getString(R.string.OK);
            cancelString = activity.getString(R.string.NoThanks);

        }
        // The result arrives under 1202 for the denied dialog and 1201 for the declaration dialog.
        showNormalDialog(activity, title, message, okString, cancelString, isDeny ? sPermissionDeny : sPermissionReason, bundle);
    }

}

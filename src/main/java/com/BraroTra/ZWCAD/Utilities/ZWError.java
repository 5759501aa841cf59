/*
 * Pairs a numeric error code with the string resource id of its message. getErrorByType builds one
 * from a ZWErrorType constant, and getMessage turns the id into localized text.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.BraroTra.ZWCAD.R;

public class ZWError {

    private int mCode;
    private int mLocalizationDescriptionId;

    public ZWError(int code, int fileLocalizationDescriptionId) {
        super();
        this.mCode = code;
        this.mLocalizationDescriptionId = fileLocalizationDescriptionId;
    }

    public int getCode() {
        return mCode;
    }

    public int getDescriptionId() {
        return mLocalizationDescriptionId;
    }

    /**
     * The description in the user's language.
     */
    public String getMessage() {
        return ZWLocalizationString.getStringById(mLocalizationDescriptionId);
    }

    /**
     * Starts from the UnhandledException message and replaces it per case. Any value outside the
     * listed cases gets code UnhandledException (13) and the generic message. Example: 99 becomes
     * code 13 with the UnhandledException text.
     */
    public static ZWError getErrorByType(int errorType) {
    	int code = errorType;
    	int resId = R.string.UnhandledException;
        switch (errorType) {
            case ZWErrorType.AuthenticateExpired:
            	resId = R.string.AuthenticateExpired;
                break;
            case ZWErrorType.AuthenticateFailed:
            	resId = R.string.AuthenticateFailed;
                break;
            case ZWErrorType.FileExist:
            	resId = R.string.FileExist;
                break;
            case ZWErrorType.FileNotExist:
            	resId = R.string.FileNotExist;
                break;
            case ZWErrorType.FileSizeTooLarge:
            	resId = R.string.FileSizeTooLarge;
                break;
            case ZWErrorType.FolderExist:
            	resId = R.string.FolderExist;
                break;
            case ZWErrorType.OperationTooManyFiles:
            	resId = R.string.OperationTooManyFiles;
                break;
            case ZWErrorType.OverUserSpace:
            	resId = R.string.OverUserSpace;
                break;
            // Keeps code 2 but has no message of its own, so it shows the generic
            // UnhandledException text.
            case ZWErrorType.RequestCancel:
            	break;
            case ZWErrorType.RequestExpired:
            	resId = R.string.RequestExpired;
                break;
            case ZWErrorType.RequestTimeOut:
            	resId = R.string.RequestTimeout;
                break;
            case ZWErrorType.UnhandledException:
            	resId = R.string.UnhandledException;
                break;
            // Reported to callers as code 13 rather than 12, with the generic message, so it
            // cannot be told apart from an unhandled error.
            case ZWErrorType.NoInternetConnection:
            	code = ZWErrorType.UnhandledException;
            	break;
            case ZWErrorType.WrongServerErrorType:
            	resId = R.string.WrongServerErrorType;
            	break;
            case ZWErrorType.EmptyUserName:
            	resId = R.string.EmptyUserName;
            	break;
            case ZWErrorType.EmptyPassword:
            	resId = R.string.EmptyPassword;
            	break;
            case ZWErrorType.ClientAdded:
            	resId = R.string.ClientAdded;
            	break;
            default:
            	code = ZWErrorType.UnhandledException;
            	break;
        }
        
        return new ZWError(code,resId);
    }
}

/*
 * Pairs a numeric error code with the string resource id of its message. fromCode maps known codes
 * to their messages and turns every unrecognised code into code 13 with the unhandled-exception
 * message.
 */
package app.error;

import com.ElreVan.Api.R;

public class ErrorInfo {

    private int code;
    private int messageResId;

    public ErrorInfo(int code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    public static ErrorInfo fromCode(int code) {

        int msgId;

        // Codes without a case, including 0 and 12, fall to the default, so fromCode(12) returns
        // code 13, not 12.
        switch (code) {
            case -20008:
                msgId = R.string.AccountDeleted;
                break;
            case -20007:
                msgId = R.string.APIFileNotExist;
                break;
            // These four codes share the unhandled-exception message but keep their own code, so
            // getCode still tells them apart: fromCode(1001) returns code 1001.
            case -20004:
            case 2:
            case 13:
            case 1001:
                msgId = R.string.UnhandledException;
                break;
            case -20003:
                msgId = R.string.NoAuthOperation;
                break;
            case 1:
                msgId = R.string.RequestTimeout;
                break;
            case 3:
                msgId = R.string.AuthenticateExpired;
                break;
            case 4:
                msgId = R.string.RequestExpired;
                break;
            case 5:
                msgId = R.string.AuthenticateFailedAndLoginAgain;
                break;
            case 6:
                msgId = R.string.FileExist;
                break;
            case 7:
                msgId = R.string.FolderExist;
                break;
            case 8:
                msgId = R.string.FileNotExist;
                break;
            case 9:
                msgId = R.string.OperationTooManyFiles;
                break;
            case 10:
                msgId = R.string.FileSizeTooLarge;
                break;
            case 11:
                msgId = R.string.OverUserSpace;
                break;
            case 14:
                msgId = R.string.WrongServerErrorType;
                break;
            case 15:
                msgId = R.string.EmptyUserName;
                break;
            case 16:
                msgId = R.string.EmptyPassword;
                break;
            case 17:
                msgId = R.string.ClientAdded;
                break;
            case 18:
                msgId = R.string.FileNameNotAllow;
                break;
            case 19:
                msgId = R.string.FolderNameNotAllow;
                break;
            default:
                // Cannot recognize this error, handle as an unhandled error
                code = 13;
                msgId = R.string.UnhandledException;
        }

        // The returned code is the input code, except in the default case, where it was rewritten
        // to 13.
        return new ErrorInfo(code, msgId);
    }


    public int getCode() { return code; }
    public int getMessageResId() { return messageResId; }
}

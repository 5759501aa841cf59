package com.BraroTra.ZWCAD.Utilities;

/**
 * An error of the team server, as ZWError describes it.
 */
public class ServerError extends ZWError {

    public ServerError(int code, int descriptionId) {
        super(code, descriptionId);
    }

    /**
     * The text to show for this error.
     */
    public int getMessageId() {
        return getDescriptionId();
    }

    public static ServerError fromType(int errorType) {
        ZWError error = getErrorByType(errorType);
        return new ServerError(error.getCode(), error.getDescriptionId());
    }
}

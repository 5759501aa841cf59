/*
 * Inherits every OAuth setting of the OneDrive session through super(). It reports its own service
 * name, points back to the business client class and keeps a singleton separate from the base one.
 */
package com.BraroTra.ZWCAD.Client.Net.SkyDrive;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ZWOneDriveBusinessSession extends ZWSkyDriveSession {
    private static ZWOneDriveBusinessSession instance = null;
    private ZWOneDriveBusinessSession() {
        super();
        serviceName = "OneDrive for business";
    }

    public static synchronized ZWOneDriveBusinessSession getInstance() {
        if (instance == null) {
            instance = new ZWOneDriveBusinessSession();
        }
        return instance;
    }

    @Override
    public String getIdFieldName() {
        return "id";
    }

    @Override
    public Class<?> getClientClass() {
        return ZWOneDriveBusinessClient.class;
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            // The space before Z matches the client turning a trailing "Z" into " UTC".
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.US);
        }
        return dateFormat;
    }
}

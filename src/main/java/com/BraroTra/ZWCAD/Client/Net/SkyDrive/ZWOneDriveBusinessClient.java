/*
 * Runs the Graph OneDrive client as client type 10 using the business session. The base
 * constructor and the base readObject install the plain OneDrive session first, so both the
 * constructor and readObject here replace it afterwards.
 */
package com.BraroTra.ZWCAD.Client.Net.SkyDrive;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.WeakHashMap;

public class ZWOneDriveBusinessClient extends ZWSkyDriveClient2 {
    private static final long serialVersionUID = 1L;

    public ZWOneDriveBusinessClient() {
        super();
        setClientType(10);

        mSession = ZWOneDriveBusinessSession.getInstance();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        getRootMeta().setSortMode(5);

        mSession = ZWOneDriveBusinessSession.getInstance();
        mDownloadOperationMap = new WeakHashMap<>();
        mUploadOperationMap = new WeakHashMap<>();
    }
}

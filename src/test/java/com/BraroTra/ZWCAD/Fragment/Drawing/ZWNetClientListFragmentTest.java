package com.BraroTra.ZWCAD.Fragment.Drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.modeler.Registry;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J7: a WebDAV account is added through the account screens (type picker, then the account's
 * details, checked with a WebDAV server on loopback), and removed again from the account list.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWNetClientListFragmentTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Tomcat tomcat;

    @After
    public void stopServer() throws Exception {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    public void aWebDavAccountIsAddedAndRemoved() throws Exception {
        MainScreen.startApp();
        String url = startServer();
        int before = ClientManager.getInstance().getClientCount();

        ZWClientActivity picker = Robolectric.buildActivity(ZWClientActivity.class,
                new Intent().putExtra("ClientOperateType", 0)).setup().get();
        ZWSelectClientFragment types = (ZWSelectClientFragment) picker.getFragmentManager().findFragmentByTag("SelectClientFragment");
        ListView rows = types.getView().findViewById(R.id.listview);
        boolean chinese = ElreVan_Api_Utility.isZhCN();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (ClientTypes.getOrder(i, chinese) == 3) {
                rows.performItemClick(null, i, i);
            }
        }
        MainScreen.idle();
        android.app.Fragment details = picker.getFragmentManager().findFragmentByTag("ZWClientInfoFragment");
        ((EditText) details.getView().findViewById(R.id.editText_ClientDescription)).setText("Office");
        ((EditText) details.getView().findViewById(R.id.editText_ServerUrl)).setText(url);
        ((EditText) details.getView().findViewById(R.id.editText_UserName)).setText("bob");
        ((EditText) details.getView().findViewById(R.id.editText_Password)).setText("secret");
        ((ZWCommonActionbarCenter) details.getView().findViewById(R.id.actionBar)).getRightBtn().performClick();
        MainScreen.waitFor(() -> picker.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(before + 1, ClientManager.getInstance().getClientCount());
        int index = ClientManager.getInstance().getClientCount() - 1;
        ZWWebDavClient added = (ZWWebDavClient) ClientManager.getInstance().getClient(index);
        assertEquals("Office", added.getDescription());
        assertEquals(url, added.getServerUrl());

        ActivityController<ZWClientActivity> accounts = Robolectric.buildActivity(ZWClientActivity.class,
                new Intent().putExtra("ClientOperateType", 1)).setup();
        MainScreen.idle();
        RecyclerView list = accounts.get().findViewById(R.id.drive_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.imgActionIcon).performClick();
        MainScreen.answerDialog(accounts.get(), null);
        assertEquals(before, ClientManager.getInstance().getClientCount());
    }

    /** Tomcat's WebDAV servlet on loopback, serving an empty folder. */
    private String startServer() throws Exception {
        File root = temp.newFolder("dav");
        Registry.disableRegistry();
        tomcat = new Tomcat();
        tomcat.setBaseDir(temp.newFolder("tomcat").getAbsolutePath());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/dav", root.getAbsolutePath());
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        tomcat.start();
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav";
    }
}

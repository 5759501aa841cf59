/*
 * Offers to save the drawing before sharing it, with the file path carried in the arguments bundle
 * under FilePath. The neutral button saves through ZWDwgJni and then shares, the ok button shares
 * at once, and cancel only closes. Every button logs its own click event before dismissing, and
 * all three texts get the zw_blue color.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;

public final class ZWSharePromtFragment extends ZWBaseNormal2DialogFragment {

    public static ZWSharePromtFragment newInstance (String dwgViewerFilePath) {
        ZWSharePromtFragment instance = new ZWSharePromtFragment ();
        Bundle bundle = new Bundle ();
        bundle.putString ("FilePath", dwgViewerFilePath);
        instance.setArguments (bundle);
        return instance;
    }

    @Override
    protected View createView () {
        int title = R.string.Share;
        int unwatermarkTip = R.string.ShareUnSavePromt;
        int saveAndShare = R.string.SaveAndShare;
        int shareWithWatermark = R.string.ShareWithoutSave;
        int cancel = R.string.Cancel;

        View ret = super.createView ();
        this.titleView.setText (title);
        this.messageView.setText (unwatermarkTip);

        this.neutralButton.setVisibility (View.VISIBLE);
        this.neutralButton.setText (saveAndShare);
        this.neutralButton.setTextColor (getResources ().getColor (R.color.zw_blue));
        this.neutralButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ElreVan_Api_CollectInfo2.logClickEvent ("dwg_share_unsaved_save");
                getDialog ().dismiss ();
                ((ZWDwgViewerActivity) getActivity ()).setFileToCache ();

                ElreVan_Api_DwgViewerBridge dwgViewerBridge = ElreVan_Api_ApplicationContext.getInstance ().getDwgViewerBridge ();
                String dwgViewerFilePath = getArguments ().getString ("FilePath");
                // The bridge decides whether image settings are passed to the save. If so, it
                // supplies an image path built from the drawing path, a width and a full-drawing
                // flag. The background color is split into channels: 0xFF336699 gives 0x33, 0x66
                // and 0x99.
                if (dwgViewerBridge.shouldSaveWithImage ()) {
                    int saveImageBgColor = dwgViewerBridge.saveImageBgColor ();
                    ZWDwgJni.save (dwgViewerFilePath, 254, -1, dwgViewerBridge.saveImageFilePath (dwgViewerFilePath), dwgViewerBridge.saveImageWidth (), dwgViewerBridge.saveImageWithFullDrawing (), Color.red (saveImageBgColor), Color.green (saveImageBgColor), Color.blue (saveImageBgColor));
                }
                else {
                    // Without an image, a null path, zero width, false and zero color channels are
                    // passed, while the first two numeric arguments match the image branch.
                    ZWDwgJni.save (dwgViewerFilePath, 254, -1, null, 0, false, 0, 0, 0);
                }

                ZWDwgJni.cmdShare ();
            }
        });

        this.okButton.setText (shareWithWatermark);
        this.okButton.setTextColor (getResources ().getColor (R.color.zw_blue));
        this.okButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ElreVan_Api_CollectInfo2.logClickEvent ("dwg_share_unsaved_no");
                getDialog ().dismiss ();
                // Shares the drawing in its current state without calling save.
                ZWDwgJni.cmdShare ();
            }
        });

        this.cancelButton.setText (cancel);
        this.cancelButton.setTextColor (getResources ().getColor (R.color.zw_blue));
        this.cancelButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                ElreVan_Api_CollectInfo2.logClickEvent ("dwg_share_unsaved_cl");
                getDialog ().dismiss ();
            }
        });

        return ret;
    }
}

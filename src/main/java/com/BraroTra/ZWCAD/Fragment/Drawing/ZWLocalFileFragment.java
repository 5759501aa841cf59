/*
 * Lists local files for the file tab, adjusting what the base class loads. Folder entries named
 * "/Fonts" and "/Plot Style" are removed. In normal mode, shortcut entries (PlotStyle, Font,
 * AllFile, and on non-Google Play builds in zh-CN also Weixin and QQ) are inserted at the top, and
 * in multi-choice mode they are removed. The list is rebuilt on every resume and on each entry to
 * or exit from multi-choice, and the multiChoiceMode flag must be set before each rebuild.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.file.FileUtils2;

public class ZWLocalFileFragment extends ZWFileListFragment {
    public ZWLocalFileFragment() {

    }

    public static ZWLocalFileFragment newInstance() {
        final ZWLocalFileFragment fragment = new ZWLocalFileFragment();
        // The arguments are attached before the fragment is handed to the wrapper's transaction.
        FileUtils2.setFragmentArgs(fragment, 0, -1, "/");
        return fragment;
    }

    @Override
    protected void loadFolderFiles() {
        super.loadFolderFiles();
        // The base load runs first; these folder entries are then taken out of the list the user
        // sees.
        ZWMetaData fontsFolder = folderMeta.findChildByName("/Fonts");
        if(null != fontsFolder){
            folderMeta.removeChild(fontsFolder);
        }
        ZWMetaData plotStyleFolder = folderMeta.findChildByName("/Plot Style");
        if(null != plotStyleFolder){
            folderMeta.removeChild(plotStyleFolder);
        }

        // The two branches differ only in the Weixin and QQ entries, which appear only on
        // non-Google Play builds in zh-CN.
        if(!ZWBaseApplication.isGooglePlayBuild()) {
            if (multiChoiceMode == false) {
                // Every insert goes to index 0, so the last one inserted ends up first. With all
                // five added, the order is AllFile, QQ, Weixin, Font, PlotStyle.
                if (null == folderMeta.findChildByName("PlotStyle")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("PlotStyle");
                    metaData.setSortMode(0);
                    folderMeta.getChildren().add(0, metaData);
                }
                if (null == folderMeta.findChildByName("Font")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("Font");
                    metaData.setSortMode(0);
                    folderMeta.getChildren().add(0, metaData);
                }
                if (ElreVan_Api_Utility.isZhCN()) {
                    if (null == folderMeta.findChildByName("Weixin")) {
                        ZWMetaData metaData = new ZWMetaData();
                        metaData.setType("Weixin");
                        metaData.setSortMode(3);
                        folderMeta.getChildren().add(0, metaData);
                    }
                    if (null == folderMeta.findChildByName("QQ")) {
                        ZWMetaData metaData = new ZWMetaData();
                        metaData.setType("QQ");
                        metaData.setSortMode(3);
                        folderMeta.getChildren().add(0, metaData);
                    }
                }
                if (null == folderMeta.findChildByName("AllFile")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("AllFile");
                    metaData.setSortMode(3);
                    folderMeta.getChildren().add(0, metaData);
                }
            } else {
                // In multi-choice mode each shortcut found is removed, so only entries from the
                // base load remain, minus the removed folders.
                ZWMetaData plotStyle = folderMeta.findChildByName("PlotStyle");
                if (null != plotStyle) {
                    folderMeta.removeChild(plotStyle);
                }
                ZWMetaData font = folderMeta.findChildByName("Font");
                if (null != font) {
                    folderMeta.removeChild(font);
                }

                ZWMetaData weixin = folderMeta.findChildByName("Weixin");
                if (null != weixin) {
                    folderMeta.removeChild(weixin);
                }
                ZWMetaData qq = folderMeta.findChildByName("QQ");
                if (null != qq) {
                    folderMeta.removeChild(qq);
                }
                ZWMetaData allFile = folderMeta.findChildByName("AllFile");
                if (null != allFile) {
                    folderMeta.removeChild(allFile);
                }
            }
        } else {
            // Each insert is guarded by a lookup because this method runs again on every resume
            // and mode change.
            if(multiChoiceMode == false) {
                if(null == folderMeta.findChildByName("PlotStyle")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("PlotStyle");
                    metaData.setSortMode(0);
                    folderMeta.getChildren().add(0, metaData);
                }
                if(null == folderMeta.findChildByName("Font")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("Font");
                    metaData.setSortMode(0);
                    folderMeta.getChildren().add(0, metaData);
                }
                if(null == folderMeta.findChildByName("AllFile")) {
                    ZWMetaData metaData = new ZWMetaData();
                    metaData.setType("AllFile");
                    metaData.setSortMode(3);
                    folderMeta.getChildren().add(0, metaData);
                }
            } else {
                ZWMetaData plotStyle = folderMeta.findChildByName("PlotStyle");
                if (null != plotStyle) {
                    folderMeta.removeChild(plotStyle);
                }
                ZWMetaData font = folderMeta.findChildByName("Font");
                if (null != font) {
                    folderMeta.removeChild(font);
                }
                ZWMetaData allFile = folderMeta.findChildByName("AllFile");
                if (null != allFile) {
                    folderMeta.removeChild(allFile);
                }
            }
        }
    }

    @Override
    public void onContentReady() {
        // Index 1 matches the page index the local file wrapper gives its own top view.
        this.folderTopView.setPageIndex(1);
        this.folderTopView.loadItems();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds the list, including the shortcut entries, each time the fragment returns to the
        // foreground.
        loadFolderFiles();
    }

    @Override
    protected void enterMultiChoice(){
        // The flag is set before the rebuild because loadFolderFiles reads it to choose between
        // adding and removing the shortcuts.
        multiChoiceMode = true;
        loadFolderFiles();
        super.enterMultiChoice();
    }

    @Override
    public void exitMultiChoice(){
        // Cleared first so the rebuild puts the shortcut entries back before the base class leaves
        // multi-choice.
        multiChoiceMode = false;
        loadFolderFiles();
        super.exitMultiChoice();
    }
}

/*
 * Answers feature-gating questions such as whether a feature is new or paid, and holds the string
 * identifiers of the viewer's tools and their completion events. shareInstance returns one shared
 * manager: it prefers the one supplied by ElreVan_Api_ApplicationContext and otherwise falls back
 * to this base class. Every base query reports no new or pro feature and no custom badge, so
 * subclasses override them to gate features. The class extends Observable, which lets a subclass
 * notify observers when the feature state changes. Most identifiers are a group prefix joined by
 * "_" to a tool name, with "_Done" appended for completion events.
 */
package com.ElreVan.Api.publicApi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Observable;

public class ElreVan_Api_FeatureManager extends Observable {
    static private ElreVan_Api_FeatureManager sInstance = null;
    /**
     * Runs under the class lock, so concurrent first calls agree on one instance. The application
     * context is asked only while sInstance is null, so once either branch has set it, a manager
     * supplied later is never picked up.
     */
    public static ElreVan_Api_FeatureManager shareInstance() {
        synchronized (ElreVan_Api_FeatureManager.class) {
            if (sInstance == null) {
                // This branch can yield null, and that null leads to the fallback just below.
                sInstance = ElreVan_Api_ApplicationContext.getInstance().getFeatureManager();
            }
            if (sInstance == null) {
                sInstance = new ElreVan_Api_FeatureManager();
            }
        }
        return sInstance;
    }
    
    /**
     * This and the following defaults answer false, null or do nothing for every feature name, so
     * without a subclass all tools appear neither new nor paid.
     */
    public boolean isNewFeature(String feature) {
        return false;
    }

    public boolean isProFeature(String feature){
        return false;
    }

    public boolean isShowProFeature(String feature) {
        return false;
    }

    public void removeNewFeature(String feature) {
    }
    
    public boolean useCustomProDrawble() {
        return false;
    }
    
    public Drawable getCustomProDrawble(Context context, String feature) {
        return null;
    }

    /**
     * Editing command identifiers are written out in full with the "Edit_" prefix rather than
     * built from a shared constant.
     */
    public static final String sEditAlign = "Edit_Align";
    public static final String sEditArray = "Edit_Array";
    public static final String sEditColor = "Edit_Color";
    public static final String sEditCopy = "Edit_Copy";
    public static final String sEditDimStyle = "Edit_DimStyle";
    public static final String sEditErase = "Edit_Erase";
    public static final String sEditHMirror ="Edit_HMirror";
    public static final String sEditLayer = "Edit_Layer";
    public static final String sEditLineType = "Edit_LineType";
    public static final String sEditMirror = "Edit_Mirror";
    public static final String sEditMove = "Edit_Move";
    public static final String sEditRotate = "Edit_Rotate";
    public static final String sEditScale = "Edit_Scale";
    public static final String sEditVMirror = "Edit_VMirror";

    /**
     * Built from the group name, so sDimensionLinear is "DimensionTools_Linear"; changing
     * sDimensionTools renames the whole group.
     */
    public static final String sDimensionTools = "DimensionTools";
    public static final String sDimensionLinear = sDimensionTools + "_Linear";
    public static final String sDimensionAngular = sDimensionTools + "_Angular";
    public static final String sDimensionRadial = sDimensionTools + "_Radial";
    public static final String sDimensionAlgin = sDimensionTools + "_Algin";
    public static final String sDimensionOrdinate = sDimensionTools + "_Ordinate";
    public static final String sDimensionArc = sDimensionTools + "_Arc";

    /**
     * Drafting-setting identifiers share the "DraftSetting_" prefix.
     */
    public static final String sDraftPrecision = "DraftSetting_Precision";
    public static final String sDraftAnnotationImage = "DraftSetting_AnnotationImage";

    /**
     * For example, sMeasureArea is "MeasureTools_Area".
     */
    public static final String sMeasureTools= "MeasureTools";
    public static final String sMeasureDistance= sMeasureTools + "_Distance";
    public static final String sMeasureArea= sMeasureTools + "_Area";
    public static final String sMeasureCoordinate= sMeasureTools + "_Coordinate";

    /**
     * The "_Done" identifiers extend the action text, so sLayerSwitchDone is
     * "LayerTools_SwitchCLayer_Done". sLayerState and sLayerDelete have no "_Done" partner.
     */
    public static final String sLayerTools = "LayerTools";
    public static final String sLayerSwitch = sLayerTools + "_SwitchCLayer";
    public static final String sLayerSwitchDone = sLayerTools + "_SwitchCLayer_Done";
    public static final String sLayerState = sLayerTools + "_hide_show";
    public static final String sLayerRename = sLayerTools + "_RenameLayer";
    public static final String sLayerRenameDone = sLayerTools + "_RenameLayer_Done";
    public static final String sLayerColor = sLayerTools + "_ChangeColor";
    public static final String sLayerColorDone = sLayerTools + "_ChangeColor_Done";
    public static final String sLayerDelete = sLayerTools + "_DeleteLayer";
    public static final String sLayerCreate = sLayerTools + "_CreateLayer";
    public static final String sLayerCreateDone = sLayerTools + "_CreateLayer_Done";

    /**
     * The "_Done" names build on the format constants, so sExportPDFDone is
     * "ExportTools_PDF_Done". Printer and OBJ have no "_Done" form.
     */
    public static final String sExportTools = "ExportTools";
    public static final String sExportPDF = sExportTools + "_PDF";
    public static final String sExportDWF = sExportTools + "_DWF";
    public static final String sExportPrinter = sExportTools + "_Printer";
    public static final String sExportImage = sExportTools + "_Image";
    public static final String sExportOBJ = sExportTools + "_OBJ";
    public static final String sExportPDFDone = sExportPDF + "_Done";
    public static final String sExportDWFDone = sExportDWF + "_Done";
    public static final String sExportImageDone = sExportImage + "_Done";

    /**
     * Only SmartVoice and Text get "_Done" forms, such as "MarkTools_SmartVoice_Done".
     */
    public static final String sMarkTools = "MarkTools";
    public static final String sMarkSmartVoice = sMarkTools + "_SmartVoice";
    public static final String sMarkFreeline = sMarkTools + "_Freeline";
    public static final String sMarkText = sMarkTools + "_Text";
    public static final String sMarkCloud = sMarkTools + "_Cloud";
    public static final String sMarkAnnotationImage = sMarkTools + "_AnnotationImage";
    public static final String sMarkArrow = sMarkTools + "_Arrow";
    public static final String sMarkSmartVoiceDone = sMarkSmartVoice + "_Done";
    public static final String sMarkTextDone = sMarkText + "_Done";

    /**
     * Also written out with the "Edit_" prefix instead of a group constant.
     */
    public static final String sEditBlock = "Edit_EditBlock";
    public static final String sEditBlockInsert = "Edit_BlockInsert";
    public static final String sEditText = "Edit_EditText";

    /**
     * sShareFileCompress extends the file name text: "ShareTools_File_Compress".
     */
    public static final String sShareTools = "ShareTools";
    public static final String sShareImage = sShareTools + "_Image";
    public static final String sSharePDF = sShareTools + "_PDF";
    public static final String sShareDWF = sShareTools + "_DWF";
    public static final String sShareFile = sShareTools + "_File";
    public static final String sShareFileCompress = sShareTools + "_File_Compress";

    /**
     * Completion names append "_Done" to the share names, so sSharePDFDone is
     * "ShareTools_PDF_Done".
     */
    public static final String sShareImageDone = sShareImage + "_Done";
    public static final String sSharePDFDone = sSharePDF + "_Done";
    public static final String sShareDWFDone = sShareDWF + "_Done";

    /**
     * Spelled out with a "DrawTools_" prefix that no other constant here uses.
     */
    public static final String sInsertBlock = "DrawTools_InsertBlock";

    /**
     * A bare group name with no sub-identifiers, like the group prefixes above.
     */
    public static final String sSearchTools = "SearchTools";

}

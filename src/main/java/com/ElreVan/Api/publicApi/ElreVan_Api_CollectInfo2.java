/*
 * Builds analytics events for the drawing editor and hands them to the
 * ElreVan_Api_ApplicationContext singleton, which does the reporting. Callers either pass a ready
 * click name to logClickEvent, or call logEvent, which turns an event type and a result string
 * into an event name plus a parameter map. The logFunctionEvent overloads first turn a native
 * numeric function ID into a reported name with getFunctionName, then report it. Every path except
 * logClickEvent also tags the event with the cad_edit or fastview function name, mostly chosen by
 * ZWDwgJni.isFastViewMode(). The class keeps no state between calls.
 */
package com.ElreVan.Api.publicApi;

import android.text.TextUtils;

import com.ElreVan.Api.Jni.ZWDwgJni;

import java.util.HashMap;

/**
 * Static analytics helper. It holds the event names, parameter keys and values sent through
 * ElreVan_Api_ApplicationContext, and maps native function IDs to those names. The string values are
 * what gets reported, so renaming a constant changes nothing, but changing a value changes the
 * recorded data.
 */
public class ElreVan_Api_CollectInfo2 {
    // log
    public static final String sPageShowEvent="page_show";
    /**
     * Each event name is paired with one key; logEvent stores the caller's result string under the
     * key that matches the chosen event, e.g. page_show gets page_name.
     */
    public static final String sPageShowEventKey="page_name";
    public static final String sButtonClickEvent="button_click";
    public static final String sButtonClickEventKey="button_name";
    public static final String sFuncResultEvent="func_result";
    public static final String sFuncResultEventKey="result_name";
    //type
    public static final int sPageShow=1;
    /**
     * These ints are the case labels of the switch in logEvent, so they must stay distinct
     * compile-time constants: 0 selects button_click, 1 page_show, 2 func_result.
     */
    public static final int sButtonClick=0;
    public static final int sFuncResult=2;
    //key  fuction
    public static final String sViewFunction="view";
    /**
     * Several values here and below are shared by more than one constant ("pic", "handline",
     * "coordinate", "all", "color"), so the recorded string alone cannot tell a draw picture from
     * a markup picture, for example.
     */
    public static final String sViewFunction_2D="2D";
    public static final String sViewFunction_3DEntity="3D-entity";
    public static final String sViewFunction_3DWF="3D-WF";
    public static final String sDrawFunction="draw";
    public static final String sDrawFunction_leader="guideline";
    public static final String sDrawFunction_handline="handline";
    public static final String sDrawFunction_pic="pic";
    public static final String sDrawFunction_photo="photo";
    public static final String sDrawFunction_word="word";
    public static final String sDrawFunction_rectangle="rectangle";
    public static final String sDrawFunction_round="round";
    public static final String sDrawFunction_poly="poly";
    public static final String sDrawFunction_curve="curve";
    public static final String sDrawFunction_straight="straight";

    /**
     * These two strings are the only function names passed as the second argument to the context's
     * logEvent; every reported event except a plain click carries one of them.
     */
    public static final String sCadEditFuncName="cad_edit";
    public static final String sFastViewFuncName="fastview";

    /**
     * logEvent compares the result string to this value case-insensitively; a match forces the
     * fastview function name even when the native side is not in fast-view mode.
     */
    public static final String sFastViewFunction="entry";
    public static final String sSelectFunction="edittool";
    public static final String sSelectFunction_copy="copy_edittool";
    public static final String sSelectFunction_scale="zoom_edittool";
    public static final String sSelectFunction_rotate="rotate_edittool";
    public static final String sSelectFunction_mirror="mirror_edittool";
    public static final String sSelectFunction_vmirror="vertical_edittool";
    public static final String sSelectFunction_hmirror="horizontal_edittool";
    public static final String sSelectFunction_align="alignment_edittool";
    public static final String sSelectFunction_layer="layer_edittool";
    public static final String sSelectFunction_color="color_edittool";
    public static final String sSelectFunction_move="move_edittool";
    public static final String sSelectFunction_delete="delete_edittool";
    public static final String sEditModeFunction="edit";
    public static final String sLayerFunction="layer";
    public static final String sLayerFunction_new="new";
    public static final String sLayerFunction_rename="rename";
    public static final String sLayerFunction_color="color";
    public static final String sLayerFunction_delete="delete";
    public static final String sLayerFunction_switch="switch";
    public static final String sLayerFunction_hideshow="hide_show";
    public static final String sReturnFunction="return";
    public static final String sCenteredFunction="centered";
    public static final String sFullFunction="full";
    public static final String sSearchFunction="search";
    public static final String sSearchFunction_case="case";
    public static final String sSearchFunction_null="null";
    public static final String sSearchFunction_all="all";
    public static final String sDimensionFunction="dimension";
    public static final String sAnnotationFunction="annotation";
    public static final String sSaveAsFunction="save_as";
    public static final String sRegenFunction="recreate";
    public static final String sAssistSetFunction="assist_set";
    public static final String sAssistSet_On="on";
    public static final String sAssistSet_Off="off";
    public static final String sAssistSet_nearest="nearest";
    public static final String sAssistSet_center="center";
    public static final String sAssistSet_midpoint="midpoint";
    public static final String sAssistSet_intersection="intersection";
    public static final String sAssistSet_quadrant="quadrant";
    public static final String sAssistSet_node="node";
    public static final String sAssistSet_parallel="parallel";
    public static final String sAssistSet_cut_in="cut_in";
    public static final String sAssistSet_cut_off="cut_off";
    public static final String sAssistSet_drop="drop";
    public static final String sAssistSet_polar_axis="polar_axis";
    public static final String sAssistSet_coordinate="coordinate";
    public static final String sAssistSet_orthogonal="orthogonal";
    public static final String sAssistSet_Endpoint="Endpoint";
    public static final String sSaveFunction="save";
    public static final String sSavePostion_exit="exit";
    public static final String sSavePostion_savebutton="save_button";
    public static final String sMoreFunction="more";
    public static final String sMeasureFunction="measure";
    public static final String sMeasureFunction_distance="distance";
    public static final String sMeasureFunction_axis="ordinate";
    public static final String sMeasureFunction_PA="area";
    public static final String sMeasureFunction_radius="radial";
    public static final String sMeasureFunction_arc="arc";
    public static final String sMeasureFunction_angle="angular";
    public static final String sMeasureFunction_linear="linear";
    public static final String sMeasureFunction_align="align";
    public static final String sMeasureFunction_coordinate="coordinate";
    public static final String sPreviousFunction="previous_step";
    public static final String sNextFunction="next_step";
    public static final String sLayoutFunction="layout";
    public static final String sMineDrawingFunction="mine_drawing";
    public static final String sExportDwfFunction="2dwf";
    public static final String sExportJpgFunction="2jpeg";
    public static final String sExportPdfFunction="2pdf";
    public static final String sShareFunction="share";
    public static final String sShareFileFunction="sharefile";
    public static final String sShareDwfFunction="sharedwf";
    public static final String sSharePdfFunction="sharepdf";
    public static final String sShareJpgFunction="sharepic";
    public static final String sMarkFunction_text="text";
    public static final String sMarkFunction_cloudline="cloud line";
    public static final String sMarkFunction_arrow="arrow";
    public static final String sMarkFunction_voice="voice";
    public static final String sMarkFunction_pic="pic";
    public static final String sMarkFunction_handline="handline";
    public static final String sExportFunction="export";
    public static final String sExportAll="all";
    public static final String sExportVer="vertical";
    public static final String sExportHor="horizontal";
    public static final String sExportwin="win";
    public static final String sExportShow="show";


    // value
    public static final String sOpertaionSuccess="1";
    public static final String sOpertaionFailed="0";


    // key
    public static final String sPostion="postion";
    public static final String sData1="data1";
    public static final String sData2="data2";
    public static final String sData3="data3";
    public static final String sData4="data4";
    public static final String sData5="data5";
    public static final String sAssistSet_unit="unit";
    public static final String sAssistSet_linetype="linetype";
    public static final String sAssistSet_color="color";
    public static final String sAssistSet_precision="precision";
    public static final String sAssistSet_multimap="multi-map";
    public static final String sAssistSet_volume="volume";
    public static final String sAssistSet_mousee="mousee";
    public static final String sAssistSet_lineweight="lineweight";
    public static final String sAssistSet_autosave="autosave";
    public static final String sAssistSet_autosavetime="autosavetime";
    public static final String sAssistSet_capture="capture";

    // click events
    public static final String sZW_dwg_ann_arrow_Click="dwg_ann_arrow";
    public static final String sZW_dwg_ann_cloud_Click="dwg_ann_cloud";
    public static final String sZW_dwg_ann_line_Click="dwg_ann_line";
    public static final String sZW_dwg_ann_pic_Click="dwg_ann_pic";
    public static final String sZW_dwg_ann_text_Click="dwg_ann_text";
    public static final String sZW_dwg_ann_voice_Click="dwg_ann_voice";
    public static final String sZW_dwg_annotation_Click="dwg_annotation";
    public static final String sZW_dwg_autosave_clk_Click="dwg_autosave_clk";
    public static final String sZW_dwg_back_Click="dwg_back";
    public static final String sZW_dwg_dimension_Click="dwg_dimension";
    public static final String sZW_dwg_dimension_align_Click="dwg_dimension_align";
    public static final String sZW_dwg_dimension_angle_Click="dwg_dimension_angle";
    public static final String sZW_dwg_dimension_arc_Click="dwg_dimension_arc";
    public static final String sZW_dwg_dimension_coordinate_Click="dwg_dimension_coordinate";
    public static final String sZW_dwg_dimension_linear_Click="dwg_dimension_linear";
    public static final String sZW_dwg_dimension_radius_Click="dwg_dimension_radius";
    public static final String sZW_dwg_done_Click="dwg_done";
    public static final String sZW_dwg_draw_Click="dwg_draw";
    public static final String sZW_dwg_draw_arc_Click="dwg_draw_arc";
    public static final String sZW_dwg_draw_beeline_Click="dwg_draw_beeline";
    public static final String sZW_dwg_draw_block_Click="dwg_draw_block";
    public static final String sZW_dwg_draw_circle_Click="dwg_draw_circle";
    public static final String sZW_dwg_draw_lead_Click="dwg_draw_lead";
    public static final String sZW_dwg_draw_pen_Click="dwg_draw_pen";
    public static final String sZW_dwg_draw_pic_Click="dwg_draw_pic";
    public static final String sZW_dwg_draw_polyline_Click="dwg_draw_polyline";
    public static final String sZW_dwg_draw_rectangle_Click="dwg_draw_rectangle";
    public static final String sZW_dwg_draw_text_Click="dwg_draw_text";
    public static final String sZW_dwg_edit_Click="dwg_edit";
    public static final String sZW_dwg_edit_add_Click="dwg_edit_add";
    public static final String sZW_dwg_edit_align_Click="dwg_edit_align";
    public static final String sZW_dwg_edit_attributes_Click="dwg_edit_attributes";
    public static final String sZW_dwg_edit_color_Click="dwg_edit_color";
    public static final String sZW_dwg_edit_copy_Click="dwg_edit_copy";
    public static final String sZW_dwg_edit_delete_Click="dwg_edit_delete";
    public static final String sZW_dwg_edit_dimstyle_Click="dwg_edit_dimstyle";
    public static final String sZW_dwg_edit_horizontalflip_Click="dwg_edit_horizontalflip";
    public static final String sZW_dwg_edit_layers_Click="dwg_edit_layers";
    public static final String sZW_dwg_edit_linetype_Click="dwg_edit_linetype";
    public static final String sZW_dwg_edit_mirror_Click="dwg_edit_mirror";
    public static final String sZW_dwg_edit_move_Click="dwg_edit_move";
    public static final String sZW_dwg_edit_rotate_Click="dwg_edit_rotate";
    public static final String sZW_dwg_edit_text_Click="dwg_edit_text";
    public static final String sZW_dwg_edit_verticalflip_Click="dwg_edit_verticalflip";
    public static final String sZW_dwg_edit_zoom_Click="dwg_edit_zoom";
    public static final String sZW_dwg_export_Click="dwg_export";
    public static final String sZW_dwg_export_dwf_Click="dwg_export_dwf";
    public static final String sZW_dwg_export_dwf_cfm_Click="dwg_export_dwf_cfm";
    public static final String sZW_dwg_export_pdf_Click="dwg_export_pdf";
    public static final String sZW_dwg_export_pdf_cfm_Click="dwg_export_pdf_cfm";
    public static final String sZW_dwg_export_pic_Click="dwg_export_pic";
    public static final String sZW_dwg_export_pic_cfm_Click="dwg_export_pic_cfm";
    public static final String sZW_dwg_fileopen_failed_Click="dwg_fileopen_failed";
    public static final String sZW_dwg_forward_Click="dwg_forward";
    public static final String sZW_dwg_fullscreen_cl_Click="dwg_fullscreen_cl";
    public static final String sZW_dwg_fullscreen_clk_Click="dwg_fullscreen_clk";
    public static final String sZW_dwg_layers_Click="dwg_layers";
    public static final String sZW_dwg_layers_create_Click="dwg_layers_create";
    public static final String sZW_dwg_layers_delete_Click="dwg_layers_delete";
    public static final String sZW_dwg_layers_hiden_Click="dwg_layers_hiden";
    public static final String sZW_dwg_layers_rename_Click="dwg_layers_rename";
    public static final String sZW_dwg_layers_top_Click="dwg_layers_top";
    public static final String sZW_dwg_layout_Click="dwg_layout";
    public static final String sZW_dwg_layout_anyclk_Click="dwg_layout_anyclk";
    public static final String sZW_dwg_measure_Click="dwg_measure";
    public static final String sZW_dwg_measure_area_Click="dwg_measure_area";
    public static final String sZW_dwg_measure_length_Click="dwg_measure_length";
    public static final String sZW_dwg_measure_point_Click="dwg_measure_point";
    public static final String sZW_dwg_menu_Click="dwg_menu";
    public static final String sZW_dwg_menu_info_Click="dwg_menu_info";
    public static final String sZW_dwg_menu_regenerate_Click="dwg_menu_regenerate";
    public static final String sZW_dwg_menu_saveas_Click="dwg_menu_saveas";
    public static final String sZW_dwg_menu_search_Click="dwg_menu_search";
    public static final String sZW_dwg_menu_set_Click="dwg_menu_set";
    public static final String sZW_dwg_save_Click="dwg_save";
    public static final String sZW_dwg_share_Click="dwg_share";
    public static final String sZW_dwg_share_dwf_Click="dwg_share_dwf";
    public static final String sZW_dwg_share_dwf_cfm_Click="dwg_share_dwf_cfm";
    public static final String sZW_dwg_share_file_Click="dwg_share_file";
    public static final String sZW_dwg_share_pdf_Click="dwg_share_pdf";
    public static final String sZW_dwg_share_pdf_cfm_Click="dwg_share_pdf_cfm";
    public static final String sZW_dwg_share_pic_Click="dwg_share_pic";
    public static final String sZW_dwg_share_pic_cfm_Click="dwg_share_pic_cfm";
    public static final String sZW_dwg_share_unsaved_Click="dwg_share_unsaved";
    public static final String sZW_dwg_share_unsaved_cl_Click="dwg_share_unsaved_cl";
    public static final String sZW_dwg_share_unsaved_no_Click="dwg_share_unsaved_no";
    public static final String sZW_dwg_share_unsaved_save_Click="dwg_share_unsaved_save";
    public static final String sZW_dwg_undo_Click="dwg_undo";
    public static final String sZW_dwg_view_Click="dwg_view";
    public static final String sZW_dwg_view_anyclk_Click="dwg_view_anyclk";
    public static final String sZW_dwg_view_coloredit_Click="dwg_view_coloredit";
    public static final String sZW_dwg_view_swcolor_Click="dwg_view_swcolor";
    public static final String sZW_dwg_zoomreset_Click="dwg_zoomreset";

    /**
     * Maps a native function ID to its reported name. IDs fall into blocks: 101 to 110 are draw
     * tools, 201 to 203 and 301 to 306 measurements, 900 to 905 markups, and 1001 to 1012 edit
     * tools. 1003 has no case, and neither does any ID outside these blocks.
     */
    private static String getFunctionName(int iFuncID) {
        // An unknown ID returns this empty string, never null, and callers then report an empty
        // name; e.g. getFunctionName(1003) gives "".
        String func="";
        switch (iFuncID) {
            case 101:
                func = sDrawFunction_round;
                break;
            case 102:
                func = sDrawFunction_poly;
                break;
            case 103:
                func = sDrawFunction_straight;
                break;
            case 104:
                func = sDrawFunction_rectangle;
                break;
            case 105:
                func = sDrawFunction_curve;
                break;
            case 106:
                func = sDrawFunction_pic;
                break;
            case 107:
                func = sDrawFunction_word;
                break;
            case 108:
                func = sDrawFunction_leader;
                break;
            case 109:
                func = sDrawFunction_handline;
                break;
            case 110:
                func = sDrawFunction_photo;
                break;
            case 202:
                func = sMeasureFunction_distance;
                break;
            case 203:
                func = sMeasureFunction_axis;
                break;
            case 201:
                func = sMeasureFunction_PA;
                break;
            case 302:
                func = sMeasureFunction_radius;
                break;
            case 305:
                func = sMeasureFunction_arc;
                break;
            case 303:
                func = sMeasureFunction_angle;
                break;
            case 304:
                func = sMeasureFunction_linear;
                break;
            case 301:
                func = sMeasureFunction_align;
                break;
            case 306:
                func = sMeasureFunction_coordinate;
                break;
            case 902:
                func = sMarkFunction_text;
                break;
            case 903:
                func = sMarkFunction_handline;
                break;
            case 904:
                func = sMarkFunction_cloudline;
                break;
            case 905:
                func = sMarkFunction_arrow;
                break;
            case 901:
                func = sMarkFunction_pic;
                break;
            case 900:
                func = sMarkFunction_voice;
                break;
            case 1001:
                func = sSelectFunction_move;
                break;
            case 1002:
                func = sSelectFunction_copy;
                break;
            case 1004:
                func = sSelectFunction_rotate;
                break;
            case 1005:
                func = sSelectFunction_scale;
                break;
            case 1006:
                func = sSelectFunction_delete;
                break;
            case 1007:
                func = sSelectFunction_mirror;
                break;
            case 1008:
                func = sSelectFunction_hmirror;
                break;
            case 1009:
                func = sSelectFunction_vmirror;
                break;
            case 1010:
                func = sSelectFunction_align;
                break;
            case 1011:
                func = sSelectFunction_layer;
                break;
            case 1012:
                func = sSelectFunction_color;
                break;
            default:
                break;
        }
        return func;
    }

    /**
     * Passes the name straight through: no parameter map, no event type and no fast-view check.
     */
    public static void logClickEvent(String sClickEventName){
        ElreVan_Api_ApplicationContext.getInstance().logClickEvent(sClickEventName);
    }
    /**
     * Builds an event from its type and a result string and reports it. Example:
     * logEvent(sButtonClick, "dwg_save", null) sends event "button_click" with {button_name:
     * dwg_save} and function cad_edit, or fastview when the native side is in fast-view mode.
     */
    public static void logEvent(int iType,String sEventResult,HashMap<String,String> parameters){
        // iType=0,是button_on_clicked，iType=1，page_on_show,iType=2,func_result
        //sEventResult为返回的结果，如button_name则为到图纸页面界面；page_name为图纸编辑页面；result_name则为返回的结果，如draw(画图),dimension(标注),measure(测量),save(保存)等
        // parameters为参数，如button_click中没有参数，func_result则有相应的参数
        String sEventName=null;
        String sFuncName=sCadEditFuncName;
        // A null map is replaced so the put calls below cannot fail; a map passed in by the caller
        // is filled in place and keeps the added entry after the call.
        if(parameters==null){
            parameters=new HashMap<String,String>();
        }
        // With no result string, iType and the parameters are ignored: a bare page_show is sent
        // under cad_edit with null parameters, without asking the native fast-view state.
        if(sEventResult ==null){
            ElreVan_Api_ApplicationContext.getInstance().logEvent(sPageShowEvent, sFuncName, null);
            return;
        }
        // The chosen event also decides which key the result string goes under, so the reported
        // map always holds exactly one of page_name, result_name or button_name for a known type.
        switch (iType){
            case sPageShow: // page_show
                sEventName=sPageShowEvent;
                parameters.put(sPageShowEventKey,sEventResult);
                break;
            case sFuncResult: // func_result
                sEventName=sFuncResultEvent;
                parameters.put(sFuncResultEventKey,sEventResult);
                break;
            case sButtonClick: // button_onclikc
                sEventName=sButtonClickEvent;
                parameters.put(sButtonClickEventKey,sEventResult);
                break;
            // An unknown type leaves the event name null and adds no result key, yet the call
            // below still reports it.
            default:
                break;
        }

        // Checked first so an "entry" result, in any letter case, is tagged fastview regardless of
        // the native mode.
        if(!TextUtils.isEmpty(sEventResult)&&sEventResult.compareToIgnoreCase(sFastViewFunction)==0){//兼容试会进入的地方
            sFuncName=sFastViewFuncName;
        }else if(ZWDwgJni.isFastViewMode()){
            sFuncName=sFastViewFuncName;
        }
        ElreVan_Api_ApplicationContext.getInstance().logEvent(sEventName, sFuncName, parameters);
    }

    /**
     * Reports a func_result event with a three-part payload. Example: logFunctionEvent("draw",
     * 101, true) sends {result_name: draw, data1: round, data2: 1}. Unlike logEvent, the fastview
     * tag comes only from the native mode, not from any "entry" string.
     */
    public static void logFunctionEvent(String sThirdFunc,int iFuncID,boolean bSuccess){
        // app第一次进入也有可能是fastview，后面如果进入cad_edit需要兼容
        String sResultName=getFunctionName(iFuncID);
        // getFunctionName returns the empty string rather than null for unknown IDs, so such IDs
        // are still reported with an empty data1.
        if(sResultName==null){
            return;
        }
        HashMap<String,String> parameters=new HashMap<String,String>();
        // Here result_name holds the caller's third-level name, not the mapped function name,
        // which goes into data1.
        parameters.put(sFuncResultEventKey,sThirdFunc); // 三级
        parameters.put(sData1,sResultName);
        // Success is recorded as the string "1" and failure as "0".
        parameters.put(sData2,bSuccess?sOpertaionSuccess:sOpertaionFailed);
        ElreVan_Api_ApplicationContext.getInstance().logEvent(sFuncResultEvent, ZWDwgJni.isFastViewMode()?sFastViewFuncName:sCadEditFuncName, parameters);
    }

    /**
     * Short form that reports the mapped name itself as the result. Example:
     * logFunctionEvent(sFuncResult, 202) calls logEvent(2, "distance", null) and sends
     * {result_name: distance}.
     */
    public static void logFunctionEvent(int iType,int iFuncID){
        String sResultName=getFunctionName(iFuncID);
        if(sResultName==null){
            return;
        }
        // Passing null lets logEvent create the parameter map; the fast-view choice and the
        // "entry" check happen there.
        logEvent(iType,sResultName,null);
    }
}

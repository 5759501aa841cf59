/*
 * A bottom action sheet shown as a PopupWindow, with a title, up to three option buttons and a
 * cancel button from one inflated layout, and a translucent black mask over the hosting activity
 * while it is open. Both constructors run initViews, which creates the content and caches the
 * views. The attribute constructor and the text setters only ever switch parts to VISIBLE. One
 * listener from setButtonsClickListener receives clicks from all four buttons, so it must tell
 * them apart by the clicked view. showAtLocation adds the mask before showing and dismiss removes
 * it before closing, so the two come in pairs.
 */
package com.BraroTra.CPSDK.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds.ColorRes;
import com.BraroTra.CPSDK.ResourceIds.DrawableRes;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.LayoutRes;
import com.BraroTra.CPSDK.ResourceIds.Styleable;

public class ZWCommonBottomPopup extends PopupWindow {
    /**
     * Set only when the context is an Activity; while it is null, no mask is added or removed.
     */
    private Activity activity = null;
    /**
     * Holds the mask added by the latest showAtLocation; dismiss removes this one view.
     */
    private View maskView = null;
    
    private TextView titleView;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button cancelButton;
    
    public ZWCommonBottomPopup(Context context){
        super(context);
        
        initViews(context);
    }
    
    public ZWCommonBottomPopup(Context context, AttributeSet attrs){
        // Only the context is passed to PopupWindow; attrs are read solely by the styleable
        // lookups below.
        super(context);
        
        initViews(context);
        
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ZWCommonBottomPopup);
       
        if(a != null){
            //标题显示标志位
            boolean title_visible = a.getBoolean(Styleable.ZWCommonBottomPopup_bottompopup_title_visible, false);
            
            //标题
            String title = a.getString(Styleable.ZWCommonBottomPopup_bottompopup_title_text);
            // The title shows only if it is flagged and non-empty; otherwise it keeps whatever
            // visibility the layout gives it.
            if(title_visible && title != null && !title.isEmpty()){
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            
            //第一个按钮显示标志位
            boolean button1_visible = a.getBoolean(Styleable.ZWCommonBottomPopup_bottompopup_button1_visible, false);
            
            //第一个按钮
            if(button1_visible){
                // The flags default to false and only ever turn a button on. A button flagged
                // false keeps its layout visibility, and a flagged button with no text attribute
                // gets an empty label.
                button1.setVisibility(View.VISIBLE);
                
                //第一个按钮显示的文本
                String button1_text = a.getString(Styleable.ZWCommonBottomPopup_bottompopup_button1_text);
                button1.setText(button1_text);
            }
            
            
            //第二个按钮显示标志位
            boolean button2_visible = a.getBoolean(Styleable.ZWCommonBottomPopup_bottompopup_button2_visible, false);
            
            //第二个按钮
            if(button2_visible){
                button2.setVisibility(View.VISIBLE);
                
                //第二个按钮显示的文本
                String button2_text = a.getString(Styleable.ZWCommonBottomPopup_bottompopup_button2_text);
                button2.setText(button2_text);
            }
            
            //第三个按钮显示标志位
            boolean button3_visible = a.getBoolean(Styleable.ZWCommonBottomPopup_bottompopup_button3_visible, false);
            
            //第三个按钮
            if(button3_visible){
                button3.setVisibility(View.VISIBLE);
                
                //第三个按钮显示的文本
                String button3_text = a.getString(Styleable.ZWCommonBottomPopup_bottompopup_button3_text);
                button3.setText(button3_text);
            }
        }
    }
    
    private void initViews(Context context){
        // Only an Activity context makes the dimming mask possible later, because the mask is
        // added to the activity's decor view.
        if(context instanceof Activity)
            activity = (Activity)context;
        
        // 加载视图
        View view = LayoutInflater.from(context).inflate(LayoutRes.common_bottompopup, null);

        // The view was inflated with no parent, so its root layout params are not applied; the
        // width and height set below decide the popup's size.
        setContentView(view);
        
        setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.export_bg_color));
        // Outside touches and focus let a tap outside the popup or the Back key close it, and
        // closing goes through the dismiss override below, which also removes the mask.
        setOutsideTouchable(true);
        setFocusable(true);
        
        // Full screen width, with the height following the content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        titleView = (TextView) view.findViewById(IdRes.bottom_title);
        button1 = (Button) view.findViewById(IdRes.bottom_button1);
        button2 = (Button) view.findViewById(IdRes.bottom_button2);
        button3 = (Button) view.findViewById(IdRes.bottom_button3);
        cancelButton = (Button) view.findViewById(IdRes.bottom_cancel);
    }
    
    /**
     * Each text setter does nothing when its view was not found, and otherwise always makes the
     * view VISIBLE before setting the text.
     */
    public void setTitleText(String text){
        if(titleView != null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }
    
    public void setButton1Text(String text){
        if(button1 != null){
            button1.setVisibility(View.VISIBLE);
            button1.setText(text);
        }
    }
    
    public void setButton2Text(String text){
        if(button2 != null){
            button2.setVisibility(View.VISIBLE);
            button2.setText(text);
        }
    }
    
    public void setButton3Text(String text){
        if(button3 != null){
            button3.setVisibility(View.VISIBLE);
            button3.setText(text);
        }
    }
    
    /**
     * The same listener goes on all four buttons, cancel included, so the caller tells them apart
     * by the view passed to onClick.
     */
    public void setButtonsClickListener(View.OnClickListener listener){
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
        // Without an Activity the popup still shows, just with no mask behind it.
        if(activity != null){
            //创建遮罩
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            maskView = new View(activity);
            maskView.setBackgroundColor(activity.getResources().getColor(ColorRes.black));
            // Black at 60% alpha dims the whole activity content under the popup.
            maskView.setAlpha(0.6f);
            
            ((ViewGroup) activity.getWindow().getDecorView()).addView(maskView, params);
        }
        
        // The mask lives in the activity's own window, so the popup, which has its own window,
        // stays above it.
        super.showAtLocation(parent, gravity, x, y);
    }
    
    @Override
    public void dismiss(){
        // The mask is removed before the window closes, so the activity stops being dimmed.
        if(activity != null && maskView != null){
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(maskView);
        }
        
        super.dismiss();
    }
}

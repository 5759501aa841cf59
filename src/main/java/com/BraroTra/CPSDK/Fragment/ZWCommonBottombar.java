/*
 * A bottom bar with cancel and OK image buttons and a title, inflated into this RelativeLayout.
 * Only the XML constructor exists, so it is declared in layouts; the title attributes are applied
 * once at construction, and the typed array is recycled afterwards.
 */
package com.BraroTra.CPSDK.Fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.View.ZWImageButton;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.LayoutRes;
import com.BraroTra.CPSDK.ResourceIds.Styleable;

public class ZWCommonBottombar extends RelativeLayout {
    ZWImageButton cancelButton;
    ZWImageButton okButton;
    TextView titleView;

    public ZWCommonBottombar(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
        
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ZWCommonBottombar);
       
        if(a != null){
            //标题显示标志位
            boolean title_visible = a.getBoolean(Styleable.ZWCommonBottombar_bottom_title_visible, true);
            
            //标题
            if(title_visible){
                String title = a.getString(Styleable.ZWCommonBottombar_bottom_title_text);
                titleView.setText(title);
            }
            else{
                // INVISIBLE keeps the title's space, so the two buttons do not move.
                titleView.setVisibility(View.INVISIBLE);
            }
            a.recycle();
        }
    }
    
    /**
     * Attaches the layout to this view and caches the three children that the setters use without
     * null checks.
     */
    private void initViews(Context context){
        LayoutInflater.from(context).inflate(LayoutRes.common_bottombar, this, true);
        
        cancelButton = (ZWImageButton) findViewById(IdRes.cancelBtn);
        okButton = (ZWImageButton) findViewById(IdRes.okBtn);
        titleView = (TextView) findViewById(IdRes.common_bottombar_title);
    }
    
    public void setTitle(String title){
        titleView.setText(title);
    }
    
    /**
     * The left listener goes to the cancel button, and the right listener goes to the OK button.
     */
    public void setLeftBtnClickListener(OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
    
    public void setRightBtnClickListener(OnClickListener listener){
        okButton.setOnClickListener(listener);
    }
}

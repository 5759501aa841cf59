/*
 * A title bar with a left button, a title and a right button. It inflates a layout into this
 * RelativeLayout and is then configured from XML attributes at construction or through setters
 * afterwards. Both constructors call initViews first, so the three child references exist before
 * any attribute is applied or any setter runs. Hidden parts use INVISIBLE rather than GONE, so
 * they keep their space in the layout. When configured from XML, each button shows either a
 * drawable or styled text, never both.
 */
package com.BraroTra.CPSDK.Fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.LayoutRes;
import com.BraroTra.CPSDK.ResourceIds.Styleable;

public class ZWCommonActionbar extends RelativeLayout{
    /**
     * Fallback title color, used only when the title_textColor attribute is unset; it is parsed
     * with Color.parseColor each time it is needed.
     */
    private final String defaultTitleColor = "#0A1F44";
    
    Button leftButton;
    Button rightButton;
    TextView titleView;

    /**
     * Code-only constructor: no attributes are read, so title, buttons and colors stay as the
     * inflated layout defines them.
     */
    public ZWCommonActionbar(Context context){
        super(context);
        initViews(context);
    }
    
    public ZWCommonActionbar(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
        
        // Each branch below writes straight into the child views, so initViews must have run
        // before these attributes are applied.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ZWCommonActionbar);
       
        if(a != null){
            //标题显示标志位
            boolean title_visible = a.getBoolean(Styleable.ZWCommonActionbar_title_visible, true);
            
            //标题
            if(title_visible){
                String title = a.getString(Styleable.ZWCommonActionbar_title_text);
                titleView.setText(title);
                
                int color = a.getColor(Styleable.ZWCommonActionbar_title_textColor, Color.parseColor(defaultTitleColor));
                titleView.setTextColor(color);
            }
            else{
                // INVISIBLE keeps the title's space, so the buttons stay where they would be with
                // a title showing.
                titleView.setVisibility(View.INVISIBLE);
            }
            
            //左侧按钮显示标志位
            boolean leftBtn_visible = a.getBoolean(Styleable.ZWCommonActionbar_left_button_visible, true);
            if(leftBtn_visible){
                // -1 means no drawable was given. A drawable takes precedence, and the text, color
                // and size attributes are then not read at all.
                int resId = a.getResourceId(Styleable.ZWCommonActionbar_left_button_drawable, -1);
                if(resId != -1){
                    // The drawable goes in the left compound slot and is sized to its intrinsic
                    // bounds; the other three slots are cleared with 0.
                    leftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                }
                else{
                    //左侧按钮显示文本标志位
                    String leftText = a.getString(Styleable.ZWCommonActionbar_left_button_text);
                    leftButton.setText(leftText);
                    
                    //左侧按钮显示文本颜色
                    int leftColor = a.getColor(Styleable.ZWCommonActionbar_left_button_textColor, Color.BLACK);
                    leftButton.setTextColor(leftColor);
                    
                    //左侧按钮显示文本大小
                    int leftSize = a.getInteger(Styleable.ZWCommonActionbar_left_button_textSize, 14);
                    // The size is read as a plain integer, defaulting to 14, and setTextSize
                    // interprets it in sp.
                    leftButton.setTextSize(leftSize);
                }
            }
            else{
                leftButton.setVisibility(View.INVISIBLE);
            }
            
            //右侧按钮显示标志位
            boolean rightBtn_visible = a.getBoolean(Styleable.ZWCommonActionbar_right_button_visible, true);
            if(rightBtn_visible){
                int resId = a.getResourceId(Styleable.ZWCommonActionbar_right_button_drawable, -1);
                if(resId != -1){
                    // As with the left button, the drawable is placed in the left compound slot of
                    // the right button.
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                }
                else{
                    //右侧按钮显示文本标志位
                    String rightText = a.getString(Styleable.ZWCommonActionbar_right_button_text);
                    rightButton.setText(rightText);
                    
                    //右侧按钮显示文本颜色
                    int rightColor = a.getColor(Styleable.ZWCommonActionbar_right_button_textColor, Color.BLACK);
                    rightButton.setTextColor(rightColor);
                    
                    //右侧按钮显示文本大小
                    int rightSize = a.getInteger(Styleable.ZWCommonActionbar_right_button_textSize, 14);
                    rightButton.setTextSize(rightSize);
                }
            }
            else{
                // Hiding with INVISIBLE leaves the right side's space reserved, so the title does
                // not shift.
                rightButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Inflates the layout with this view as parent and attaches it, then caches the three children
     * by id. Every setter dereferences these fields without a null check.
     */
    private void initViews(Context context){
        LayoutInflater.from(context).inflate(LayoutRes.common_actionbar, this, true);
        
        leftButton = (Button) findViewById(IdRes.common_actionbar_leftbtn);
        rightButton = (Button) findViewById(IdRes.common_actionbar_rightbtn);
        titleView = (TextView) findViewById(IdRes.common_actionbar_title);
    }
    
    public void setTitle(String title){
        titleView.setText(title);
    }
    
    /**
     * Resolves the string resource id through the view's resources, unlike the String overload
     * above.
     */
    public void setTitle(int strId){
        titleView.setText(strId);
    }
    
    /**
     * Only the left slot receives the drawable; the other slots are reset to none, and passing
     * null clears the left one too.
     */
    public void setLeftBtnDrawable(Drawable drawable){
        leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    
    public void setRightBtnDrawable(Drawable drawable){
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    
    public void setLeftBtnText(String text){
        leftButton.setText(text);
    }
    
    public void setLeftBtnText(int strResId){
        leftButton.setText(strResId);
    }
    
    public void setLeftBtnTextColor(int color){
        leftButton.setTextColor(color);
    }
    
    public void setRightBtnText(String text){
        rightButton.setText(text);
    }
    
    public void setRightBtnText(int strResId){
        rightButton.setText(strResId);
    }
    
    public void setRightBtnTextColor(int color){
        rightButton.setTextColor(color);
    }
    
    /**
     * Switches between VISIBLE and INVISIBLE, matching the XML visible flag, so hiding a button
     * never moves the title.
     */
    public void setLeftBtnVisible(boolean visible){
        leftButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
    
    public void setRightBtnVisible(boolean visible){
        rightButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
    
    /**
     * Replaces any listener set earlier; each button keeps only one listener.
     */
    public void setLeftBtnClickListener(OnClickListener listener){
        leftButton.setOnClickListener(listener);
    }
    
    public void setRightBtnClickListener(OnClickListener listener){
        rightButton.setOnClickListener(listener);
    }
}

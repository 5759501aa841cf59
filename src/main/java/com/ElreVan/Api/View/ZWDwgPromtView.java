/*
 * Prompt bar for the drawing viewer: a prompt label plus an X/Y coordinate panel whose values live
 * in PosViewState, which can be saved to and restored from a Bundle. In relative mode the fields
 * show position minus offset, and setRealValue adds the offset back before storing the value and
 * passing it to ZWDwgJni.newReal. The panel is shown only while input is enabled, the state is
 * enabled and no unit is being edited. Touching a coordinate field opens the main toolbar's unit
 * editor for that axis, and text watchers installed with setPosViewTextWatches are detached by
 * updatePosTexts while it writes the fields, so they don't fire on those writes.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Fragment.ToolsBar.ZWMainToolsbarFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;

public class ZWDwgPromtView extends ConstraintLayout
{
    
    private View promptGroup;
    private TextView promptText;
    private LinearLayout relPosView;
    private ImageView relPosButton;
    private EditText xPosField;
    private EditText yPosField;
    /**
     * Index 0 watches the X field and index 1 the Y field; non-null only while installed through
     * setPosViewTextWatches.
     */
    protected TextWatcher[] posTextWatchers = null;
    /**
     * Public, but setEditingUnit should be used so visibility is refreshed.
     */
    public boolean editingUnit = false;
    
    private boolean inputEnabled = false;
    private PosViewState posViewState = new PosViewState();
    
    public static class PosViewState {
        
        /**
         * The two keys hold fixed-order arrays, so saveToBundle and restoreFromBundle must keep
         * the same element order.
         */
        private static String boolKey = "PPBoolValue";
        private static String doubleKey = "PPDoubleValue";

        public boolean enabled = false;
        public PosPair position = new PosPair(0, 0);
        public PosPair offset = new PosPair(0, 0);
        public boolean relative = false;
        
        /**
         * Writes [enabled, relative] and [position.x, position.y, offset.x, offset.y].
         */
        public void saveToBundle(Bundle bundle) {
            
            boolean[] boolValues = new boolean[] {
                    enabled,
                    relative
            };
            bundle.putBooleanArray(boolKey, boolValues);
            
            double[] doubleValues = new double[] {
                    position.x,
                    position.y,
                    offset.x,
                    offset.y
            };
            bundle.putDoubleArray(doubleKey, doubleValues);
        }
        
        /**
         * Expects a bundle written by saveToBundle: a missing key makes the Bundle getter return
         * null and the indexing below throw. Values are copied into the existing PosPair objects.
         */
        public void restoreFromBundle(Bundle bundle) {
            
            boolean[] boolValues = bundle.getBooleanArray(boolKey);
            enabled = boolValues[0];
            relative = boolValues[1];
            
            
            double[] doubleValues = bundle.getDoubleArray(doubleKey);
            position.x = doubleValues[0];
            position.y = doubleValues[1];
            offset.x = doubleValues[2];
            offset.y = doubleValues[3];
        }
    }
    
    public static class PosPair {
        public double x, y;
        
        public PosPair(double x, double y) {
            super();
            this.x = x;
            this.y = y;
        }
    }
    
    public ZWDwgPromtView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dwg_promtview, this, true);

        promptGroup = findViewById(R.id.promtTextGroup);
        promptText = (TextView)findViewById(R.id.promtTextView);
        relPosView = (LinearLayout) findViewById(R.id.RelativePosView);
        relPosButton = (ImageView) findViewById(R.id.RelativePosBtn);
        relPosButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Toggling only changes how the stored position is displayed; nothing is sent to
                // the native side.
                posViewState.relative = !posViewState.relative;
                relPosButton.setSelected(posViewState.relative);
                updatePosTexts();
            }
        });
        // -1 selects the X axis, -2 the Y axis
        xPosField = (EditText) findViewById(R.id.XPos);
        xPosField.setOnTouchListener(new PosTouchListener(-1));
        yPosField = (EditText) findViewById(R.id.YPos);
        yPosField.setOnTouchListener(new PosTouchListener(-2));
    }
    
    public void clearSelection() {
        if(xPosField != null) {
            xPosField.setSelection(0);
        }
        if(yPosField != null) {
            yPosField.setSelection(0);
        }
        if(relPosView != null) {
            promptText.requestFocus();
        }
    }
    
    /**
     * The value is taken in displayed coordinates: in relative mode with offset.x = 10, entering 5
     * on axis -1 stores and sends 15. Any axis other than -1 is treated as Y.
     */
    public void setRealValue(double value, int axisIndex) {
        if (posViewState.relative) {
            value += axisIndex == -1 ? posViewState.offset.x : posViewState.offset.y;
        }
        
        if(axisIndex == -1) {
            posViewState.position.x = value;
        } else {
            posViewState.position.y = value;
        }

        ZWDwgJni.newReal(value, axisIndex);
    }
    
    /**
     * Returns true for every event, so the EditText never handles touches itself; on finger-up it
     * takes focus while its input type is briefly TYPE_NULL, then the original type is restored.
     */
    protected class PosTouchListener implements View.OnTouchListener {
        
        private int axisIndex;
        
        public PosTouchListener(int ai) {
            axisIndex = ai;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                EditText editText = (EditText) v;
                int originInpuType = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);
                editText.requestFocus();

                // Posted, so the unit editor opens after this handler returns; the holder's
                // activity is cast to ZWDwgViewerActivity.
                ZWDwgViewerActivity.activityHolder.post(new Runnable() {

                    @Override
                    public void run() {
                        ((ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity()).getMainToolsbar()
                                .showUnitEditor(null, null, axisIndex);
                    }
                });

                editText.setInputType(originInpuType);
            }
            return true;
        }
    }
    
    public void saveState(Bundle bundle) {
        posViewState.saveToBundle(bundle);
    }
    
    /**
     * The panel is visible only when input is enabled, the state is enabled and no unit is being
     * edited; otherwise it is hidden.
     */
    public void updateVisibility() {
        if (!inputEnabled) {
            relPosView.setVisibility(View.GONE);
        } else if (posViewState.enabled && !editingUnit) {
            relPosView.setVisibility(View.VISIBLE);
        } else {
            relPosView.setVisibility(View.GONE);
        }
    }
    
    public void restoreState(Bundle bundle) {
        posViewState.restoreFromBundle(bundle);
        // With a disabled restored state the panel, button and texts are left as they were.
        if (posViewState.enabled) {
            updateVisibility();
            relPosButton.setSelected(posViewState.relative);
            updatePosTexts();
        }
    }
    
    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
        updateVisibility();
    }
    
    public void setPromptText(int textId)
    {
        // 0 means no prompt: the group is hidden and the label can no longer take focus; any other
        // value is used as a string resource and the label takes focus.
        if(textId == 0) {
            promptGroup.setVisibility(View.GONE);
            promptText.setText("");
            promptText.setFocusable(false);
            promptText.setFocusableInTouchMode(false);
        } else {
            promptGroup.setVisibility(View.VISIBLE);
            promptText.setText(textId);
            promptText.setFocusable(true);
            promptText.setFocusableInTouchMode(true);
            promptText.requestFocus();
        }
    }
    
    public void setAvailable(boolean flag) {
        posViewState.enabled = flag;
        updateVisibility();
    }
    
    /**
     * Does not refresh the fields; updatePosTexts must be called for relative mode to show the new
     * offset.
     */
    public void setOffset(double xOffset, double yOffset) {
        posViewState.offset.x = xOffset;
        posViewState.offset.y = yOffset;
    }
    
    public void updatePosTexts() {
        if (posTextWatchers != null) {
            xPosField.removeTextChangedListener(posTextWatchers[0]);
            yPosField.removeTextChangedListener(posTextWatchers[1]);
        }
        // E.g. position.x = 25 with offset.x = 10 in relative mode shows formatUnit(15); outside
        // relative mode it shows 25.
        xPosField.setText(ZWString.formatUnit(posViewState.position.x - (posViewState.relative ? posViewState.offset.x : 0), false));
        yPosField.setText(ZWString.formatUnit(posViewState.position.y - (posViewState.relative ? posViewState.offset.y : 0), false));
        if (posTextWatchers != null) {
            xPosField.addTextChangedListener(posTextWatchers[0]);
            yPosField.addTextChangedListener(posTextWatchers[1]);
        }
    }
    
    public void syncPosition(double x, double y, ZWMainToolsbarFragment fragment) {
        // Ignored while either field has focus, so live updates never overwrite a value being
        // entered; with watchers installed, the toolbar's unit editor is also cancelled.
        if (!xPosField.isFocused() && !yPosField.isFocused()){
            posViewState.position.x = x;
            posViewState.position.y = y;
            updatePosTexts();
            if (posTextWatchers != null) {
                fragment.cancelUnitEditor();
            }
        }
    }
    
    public void setEditingUnit(boolean editingUnit) {
        this.editingUnit = editingUnit;
        updateVisibility();
    }

    /**
     * Passing null first detaches the current watchers from both fields and gives them back
     * their own touch listeners in place of the unit editor's.
     */
    public void setPosViewTextWatches(TextWatcher[] textWatcher) {
        if (textWatcher == null) {
            if (posTextWatchers != null) {
                xPosField.removeTextChangedListener(posTextWatchers[0]);
                yPosField.removeTextChangedListener(posTextWatchers[1]);
            }
            xPosField.setOnTouchListener(new PosTouchListener(-1));
            yPosField.setOnTouchListener(new PosTouchListener(-2));
        }
        // A non-null array replaces the stored one without attaching it; it is first attached to
        // the fields by the next updatePosTexts.
        this.posTextWatchers = textWatcher;
    }
}

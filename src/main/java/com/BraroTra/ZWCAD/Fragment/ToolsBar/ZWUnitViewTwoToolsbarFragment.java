/*
 * Two-field unit tool bar with extra block buttons. Slots 0 and 1 are built as in the single-field
 * bar. A second button row appears while a block is dragged or edited, and in that state
 * `getToolsbarHeight` doubles to 96dp so the container can hold the row. Add inserts a block
 * reference, cancel runs an undo, and OK leaves drag mode when dragging, otherwise it ends unit
 * input.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public final class ZWUnitViewTwoToolsbarFragment extends ZWUnitToolsbarFragment
{
    public ZWUnitViewTwoToolsbarFragment() {
        icons = new ImageView[2];
        editTexts = new EditText[2];
        degreeViews = new TextView[2];

        unitTypes = new int[2];
        unitTypes[0] = 9;
        unitTypes[1] = 9;

        values = new double[2];
        values[0] = 0;
        values[1] = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.unitviewtwobarlayout, container, false);

        // Init unit view one
        icons[0] = (ImageView)view.findViewById(R.id.TypeView1);
        editTexts[0] = (EditText)view.findViewById(R.id.EditText1);
        degreeViews[0] = (TextView)view.findViewById(R.id.DegreeView1);

        // Init unit view two
        icons[1] = (ImageView)view.findViewById(R.id.TypeView2);
        editTexts[1] = (EditText)view.findViewById(R.id.EditText2);
        degreeViews[1] = (TextView)view.findViewById(R.id.DegreeView2);

        // One native flag decides both fields together: both get the unit keyboard, or both become
        // read-only.
        if(ZWDwgJni.isUnitEditable()) {
            editTexts[0].setOnTouchListener(new UnitEditTouchListener(0));
            editTexts[1].setOnTouchListener(new UnitEditTouchListener(1));
        }
        else {
            editTexts[0].setInputType(InputType.TYPE_NULL);
            editTexts[1].setInputType(InputType.TYPE_NULL);
        }

        // Init ok button
        view.findViewById(R.id.UnitViewOK).setOnClickListener(this);

        // Init button view
        boolean isDragging = ZWDwgJni.isDraggingBlock();
        boolean isEditingBlock = ZWDwgJni.isEditingBlock();
        // This visibility and `getToolsbarHeight` test the same two native flags. Changing one
        // without the other leaves the row clipped or the bar with empty space.
        view.findViewById(R.id.ButtonView).setVisibility((isDragging || isEditingBlock) ? View.VISIBLE : View.GONE);

        View addBtn = view.findViewById(R.id.UnitViewAdd);
        // `INVISIBLE` rather than `GONE` keeps the add button's space in the layout while a block
        // is edited.
        addBtn.setVisibility(!isEditingBlock ? View.VISIBLE : View.INVISIBLE);
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWDwgJni.addBlockRef();
            }
        });

        view.findViewById(R.id.UnitViewCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWDwgJni.cmdUndo();
            }
        });

        // Refresh
        setUnitType(ZWDwgJni.getUnitType(0), 0);
        setUnitValue(values[0], 0);
        setUnitType(ZWDwgJni.getUnitType(1), 1);
        setUnitValue(values[1], 1);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.UnitViewOK:
                // Dragging takes priority: while a block is dragged, OK only exits drag mode and
                // does not call `finishUnitInput`.
                if(ZWDwgJni.isDraggingBlock())
                    ZWDwgJni.exitDragMode();
                else if(mainToolbar != null)
                    mainToolbar.finishUnitInput();
                break;
            default:
                break;
        }
    }

    @Override
    public int getToolsbarHeight(int deviceChange) {
        // Queried on every call rather than cached, so the height follows the native state at the
        // moment it is asked.
        boolean isDragging = ZWDwgJni.isDraggingBlock() || ZWDwgJni.isEditingBlock();
        return isDragging ? DeviceUtils.dpToPx(96.0f) : DeviceUtils.dpToPx(48.0f);
    }
}

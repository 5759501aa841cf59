/*
 * A bottom bar of seven file actions that forwards each button press to a single delegate. The
 * constructor inflates the bar's layout into itself, binds each ZWComplexButton to its image and
 * label, and registers this view as their shared click listener. onClick matches the clicked view
 * by identity and calls the matching delegate method. The set...Enabled methods let the owner turn
 * individual actions on or off. setSelectionBarDelegate must be called before any button is
 * pressed.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ElreVan.Api.View.ZWComplexButton;
import com.BraroTra.ZWCAD.R;

public class ZWFileSelectionBar extends RelativeLayout implements View.OnClickListener{

    /**
     * Has one callback per button. The wrapper fragment passes its child file list in as the
     * implementation.
     */
    public interface SelectionBarDelegate
    {
        public void onSelectAll();
        public void onDelete();
        public void onCopy();
        public void onProperties();
        public void onEdit();
        public void onRename();
        public void onMove();
    }

    private ZWComplexButton editButton;
    private ZWComplexButton deleteButton;
    private ZWComplexButton copyButton;
    private ZWComplexButton renameButton;
    private ZWComplexButton moveButton;
    private ZWComplexButton propertiesButton;
    private ZWComplexButton selectAllButton;

    private SelectionBarDelegate delegate;

    /**
     * This two-argument constructor is the one used when the bar is inflated from XML, as the
     * wrapper's layout does.
     */
    public ZWFileSelectionBar(Context context,AttributeSet attributeSet)
    {
        super(context,attributeSet);
        initButtons(context);
    }

    private void initButtons(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot set to true, the inflated children go directly under this
        // RelativeLayout, which is why findViewById on this view finds them.
        inflater.inflate(R.layout.view_file_selection_bar,this,true);

        editButton = (ZWComplexButton)this.findViewById(R.id.edit_btn);
        editButton.bindViews(R.id.edit_img,R.id.edit_label);
        editButton.setOnClickListener(this);

        deleteButton = (ZWComplexButton)this.findViewById(R.id.delete_btn);
        deleteButton.bindViews(R.id.delete_img,R.id.delete_label);
        deleteButton.setOnClickListener(this);

        copyButton = (ZWComplexButton)this.findViewById(R.id.copy_btn);
        copyButton.bindViews(R.id.duplicate_img,R.id.duplicate_label);
        copyButton.setOnClickListener(this);

        renameButton = (ZWComplexButton)this.findViewById(R.id.rename_btn);
        renameButton.bindViews(R.id.rename_img,R.id.rename_label);
        renameButton.setOnClickListener(this);

        moveButton = (ZWComplexButton)this.findViewById(R.id.move_btn);
        moveButton.bindViews(R.id.move_img,R.id.move_label);
        moveButton.setOnClickListener(this);

        propertiesButton = (ZWComplexButton)this.findViewById(R.id.properties_btn);
        propertiesButton.bindViews(R.id.properties_img,R.id.properties_label);
        propertiesButton.setOnClickListener(this);

        selectAllButton = (ZWComplexButton)this.findViewById(R.id.select_all_btn);
        selectAllButton.bindViews(R.id.select_all_img,R.id.select_all_label);
        selectAllButton.setOnClickListener(this);
    }

    /**
     * Unlike the other setters, this one also hides the button when disabled, so select-all takes
     * no space in the bar. The other buttons stay visible and only change their enabled state.
     */
    public void setSelectAllEnabled(boolean enabled)
    {
        if(enabled)
        {
            selectAllButton.setVisibility(VISIBLE);
        }
        else
        {
            selectAllButton.setVisibility(GONE);
        }
        selectAllButton.setEnabled(enabled);
    }

    public void setCopyEnabled(boolean enabled)
    {
        copyButton.setEnabled(enabled);
    }

    public void setMoveEnabled(boolean enabled)
    {
        moveButton.setEnabled(enabled);
    }

    public void setEditEnabled(boolean enabled)
    {
        editButton.setEnabled(enabled);
    }

    public void setRenameEnabled(boolean enabled)
    {
        renameButton.setEnabled(enabled);
    }

    public void setPropertiesEnabled(boolean enabled)
    {
        propertiesButton.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled)
    {
        deleteButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view)
    {
        // Compares the clicked view by identity against the stored buttons, so a click from any
        // other view does nothing. delegate is not checked for null, so a press before
        // setSelectionBarDelegate throws a NullPointerException.
        if(view == editButton)
        {
            delegate.onEdit();
        }
        else if(view == deleteButton)
        {
            delegate.onDelete();
        }
        else if(view == copyButton)
        {
            delegate.onCopy();
        }
        else if(view == renameButton)
        {
            delegate.onRename();
        }
        else if(view == moveButton)
        {
            delegate.onMove();
        }
        else if(view == propertiesButton)
        {
            delegate.onProperties();
        }
        else if(view == selectAllButton)
        {
            delegate.onSelectAll();
        }
    }

    public void setSelectionBarDelegate(SelectionBarDelegate delegate)
    {
        this.delegate = delegate;
    }

}

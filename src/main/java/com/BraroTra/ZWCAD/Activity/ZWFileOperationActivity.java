/*
 * Shows a popup list of file actions, each row drawn with file_manager_poupup_item. bindOption
 * maps option ids 1 to 8 onto an icon and a label: mail, upload, delete local file, rename, save
 * as, details, download and remove local copy. layoutMode is set to 0 before super.onCreate, so it
 * is in place when the base class's creation runs.
 */
package com.BraroTra.ZWCAD.Activity;

import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWOptionPopupActivity;
import com.BraroTra.ZWCAD.R;

public class ZWFileOperationActivity extends ZWOptionPopupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutMode = 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.file_manager_poupup_item;
    }

    @Override
    protected void bindOption(OptionHolder holder, int optionId) {
        switch (optionId) {
            case 1:
                holder.icon.setImageResource(R.drawable.ic_file_email);
                holder.titleView.setText(R.string.action_mail);
                break;

            case 2:
                holder.icon.setImageResource(R.drawable.ic_file_upload);
                holder.titleView.setText(R.string.menu_title_upload);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_file_delete);
                holder.titleView.setText(R.string.action_delete_local_file);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.ic_file_rename);
                holder.titleView.setText(R.string.action_rename);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.ic_file_copy);
                holder.titleView.setText(R.string.action_save_as);
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.ic_file_detail);
                holder.titleView.setText(R.string.action_file_detail);
                break;
            case 7:
                holder.icon.setImageResource(R.drawable.ic_file_download);
                holder.titleView.setText(R.string.action_download);
                break;
            case 8:
                holder.icon.setImageResource(R.drawable.ic_file_remove);
                holder.titleView.setText(R.string.action_remove_localcopy);
                // Only the remove option gets the delete title colour.
                holder.titleView.setTextColor(getResources().getColor(R.color.delete_file_title));
                break;

        }

    }


}

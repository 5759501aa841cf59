/*
 * Lists the app's permissions with whether each is granted, and opens the matching system settings
 * page when a row is tapped. The rows are addressed by index 0 to 4, and getTitleRes, getSubtitle
 * and isPermissionGranted each map an index to its title, text or check. The fifth row, for
 * all-files access, exists only when useScopedStorage is set, which happens on Android 11 or later
 * for builds that are not the Google Play build. onResume redraws the list, so changes made in
 * system settings show up on return.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.PermissionHelper;

public class ZWPermissionSettingFragment extends Fragment {
    private ListView permissionList;
    private PermissionAdapter adapter;
    /**
     * Decided once in onCreate. It sets the row count, the storage permission that is checked and
     * the storage subtitle.
     */
    private boolean useScopedStorage = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps useScopedStorage across configuration changes.
        setRetainInstance(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ZWBaseApplication.isGooglePlayBuild()){
            useScopedStorage = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.layout_permission_setting, container, false);

        ZWCommonActionbarCenter bar  = (ZWCommonActionbarCenter) rootView.findViewById(R.id.actionbar_common_center);
        bar.setTitle(R.string.PermissionSetting);
        bar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        bar.getRightBtn().setVisibility(View.GONE);

        permissionList = (ListView) rootView.findViewById(R.id.permission);
        adapter = new PermissionAdapter();
        permissionList.setAdapter(adapter);

        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Called before each jump to a system settings page.
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(getActivity());
                // Row 4 exists only when useScopedStorage is set, which already requires API 30.
                // That row always opens the all-files access page for this package through the
                // activity with request code 1, and every other row opens the app details settings
                // page.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && position == 4){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    getActivity().startActivityForResult(intent, 1);
                }else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                }
            }
        });
        // The list and the bottom divider are both set to wrap their content.
        ViewGroup.LayoutParams pp = permissionList.getLayoutParams();
        pp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        permissionList.setLayoutParams(pp);

        View btmDivider = rootView.findViewById(R.id.list_divider_bottom);
        ViewGroup.LayoutParams ppp = btmDivider.getLayoutParams();
        ppp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        btmDivider.setLayoutParams(ppp);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding every row picks up permissions the user changed in system settings.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int getTitleRes(int permissionIndex){
        switch (permissionIndex){
            case 0:
                return R.string.Camera;
            case 1:
                return R.string.RecordAudio;
            case 2:
                return R.string.StorageSpace;
            case 3:
                return R.string.PushNotification;
            case 4:
                return R.string.AllFileStroage;
            default:
                // Unknown indexes get 0 as the title resource.
                return 0;
        }
    }

    private String getSubtitle(int permissionIndex){
        switch (permissionIndex){
            case 0:
                return getString(R.string.CameraUsage);
            case 1:
                return getString(R.string.RecordPermissionPromt);
            case 2:
                // With scoped storage, file searching moves to row 4, so the storage row keeps
                // only the album text; otherwise both texts are joined with a separator.
                if(useScopedStorage){
                    return getString(R.string.AlbumStorageSubtitle);
                }else {
                    return getString(R.string.SearchFilesSubtitle) + "、" + getString(R.string.AlbumStorageSubtitle);
                }
            case 3:
                return getString(R.string.NotificationPermissionSubtitle);
            case 4:
                return getString(R.string.SearchFilesSubtitle);
            default:
                return "";
        }
    }

    private boolean isPermissionGranted(int permissionIndex){
        // On API 30 and later, row 4 checks all-files access instead of a runtime permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissionIndex == 4){
            return Environment.isExternalStorageManager();
        }
        String permission;
        switch (permissionIndex) {
            case 0:
                permission = Manifest.permission.CAMERA;
                break;
            case 1:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            case 2:
                // The storage row checks READ_EXTERNAL_STORAGE under scoped storage and
                // WRITE_EXTERNAL_STORAGE otherwise.
                if(useScopedStorage){
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }else{
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                break;
            case 3:
                permission = Manifest.permission.POST_NOTIFICATIONS;
                break;
            default:
                permission = "";
                break;
        }
        return PermissionHelper.isPermissionGranted(getActivity(), permission);
    }

    private class PermissionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int total;
            // Five rows include the all-files row at index 4, and four rows stop at notifications.
            if(useScopedStorage){
                total = 5;
            }else {
                total = 4;
            }
            return total;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from the position alone, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and all three texts are reset for the new position.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.permission_list_item,
                        parent, false);
            }
            ((TextView)convertView.findViewById(R.id.item_title)).setText(getTitleRes(position));
            ((TextView)convertView.findViewById(R.id.item_description)).setText(getSubtitle(position));
            TextView value = (TextView)convertView.findViewById(R.id.item_value);
            boolean permissionValue = isPermissionGranted(position);
            // A granted permission shows Enabled in a plain text colour; otherwise GoSetting is
            // shown in blue.
            value.setText(permissionValue ? R.string.Enabled : R.string.GoSetting);
            value.setTextColor(getActivity().getResources().getColor(
                    permissionValue ? R.color.zw5_textcolor2
                            : R.color.zw5_blue));
            return convertView;
        }
    }
}

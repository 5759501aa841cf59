/*
 * Shows details of one drawing file: thumbnail, name, type, version, size, insertion units,
 * modified time, and fonts and external references that were not found. The path comes from the
 * arguments set by newInstance. onCreate reads the insertion units once, and onCreateView fills
 * each ZWInfoView from the engine or the viewer bridge. For the temporary drawing, the name is
 * fixed and size and modified time show "---". The insertion units are kept across state saves
 * through the "sInsUnits" key.
 */
package com.ElreVan.Api.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWInfoView;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

public class ZWDwgFileInfoFragment extends Fragment {

	private ElreVan_Api_DwgViewerBridge viewerBridge;
	private ZWInfoView typeInfoView;
	private ZWInfoView versionInfoView;
	private ZWInfoView sizeInfoView;
	private ZWInfoView insUnitsInfoView;
	private ZWInfoView modifiedTimeInfoView;
	private ZWInfoView unfoundFontsInfoView;
	private ZWInfoView unfoundXrefsInfoView;
	
	private String filePath;
	private int insUnits;
	
	/**
	 * Factory that passes the path through the fragment arguments, which onCreate reads.
	 */
	public static ZWDwgFileInfoFragment newInstance(String filePath) {
		ZWDwgFileInfoFragment fragment = new ZWDwgFileInfoFragment();
		
		Bundle args = new Bundle();
		args.putString("FilePath", filePath);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		filePath = getArguments().getString("FilePath");
		// Without a path, the fragment removes itself, and the path check in onCreateView keeps it
		// from building a view.
		if (filePath == null) {
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
			return;
		}
		
		this.viewerBridge = ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge();
		setRetainInstance(true);
		
		// A saved value is used in preference to asking the engine again, so a restored screen
		// shows the units it had before.
		if(savedInstanceState != null){
			insUnits = savedInstanceState.getInt("sInsUnits");
		}else{
			insUnits = ZWDwgJni.getInsUnits();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (filePath == null) {
			return null;
		}
		
		View view = inflater.inflate(R.layout.dwgfile_infoview, container, false);
		
		((ImageView)view.findViewById(R.id.row_fileimage)).setImageResource(viewerBridge.getThumbImageResId(filePath));
		((TextView)view.findViewById(R.id.row_filename)).setText(ZWString.lastPathComponent(filePath));
		// The temporary drawing gets a generic DWG icon and the fixed name "Drawing1.dwg" in place
		// of its real file name.
		if (this.filePath.equalsIgnoreCase(ElreVan_Api_FileManager.getTempFilePath())) {
			((ImageView)view.findViewById(R.id.row_fileimage)).setImageResource(R.drawable.icon_filetype_dwg);
			((TextView)view.findViewById(R.id.row_filename)).setText("Drawing1."+"dwg");
		}
		
		typeInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoType));
		versionInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoVersion));
		sizeInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoSize));
		insUnitsInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoInsUnits));
		modifiedTimeInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoModifiedTime));
		unfoundFontsInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoUnfoundFonts));
		unfoundXrefsInfoView = ((ZWInfoView)view.findViewById(R.id.FileInfoUnfoundXrefs));
		
		typeInfoView.setInfoContent(ZWDwgJni.getFileTypeString());
		versionInfoView.setInfoContent(ZWDwgJni.getFileVersionString());
		sizeInfoView.setInfoContent(this.viewerBridge.getFileSizeString(this.filePath));
		if (this.filePath.equalsIgnoreCase(ElreVan_Api_FileManager.getTempFilePath())) {
			sizeInfoView.setInfoContent("---");
		}
		// getInsUnitsText returns -1 when the code has no text, and the row then shows "---".
		int unitStringId = ZWString.getInsUnitsText(insUnits);
		if (unitStringId == -1) {
			insUnitsInfoView.setInfoContent("---");
		}
		else {
			insUnitsInfoView.setInfoContent(getString(unitStringId));
		}
		modifiedTimeInfoView.setInfoContent(this.viewerBridge.getFileModifiedDateString(this.filePath));
		if (filePath.equalsIgnoreCase(ElreVan_Api_FileManager.getTempFilePath())) {
			modifiedTimeInfoView.setInfoContent("---");
		}
		unfoundFontsInfoView.setInfoContent(ZWDwgJni.getUnfoundFontsString());
		unfoundXrefsInfoView.setInfoContent(ZWDwgJni.getUnfoundXrefsString());
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the "sInsUnits" read in onCreate.
		outState.putInt("sInsUnits", insUnits);
	}
}

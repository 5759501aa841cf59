/*
 * Presents the device's photos as a three-column grid, with a spinner that chooses which folder is
 * shown. On first creation it starts an ImageDataSource load with itself as the listener. The
 * result arrives in a(List), which copies the folders, passes them to the picker object, clamps
 * the selected index and fills the grid and spinner. The fragment is retained across configuration
 * changes, so a rebuilt view with folders already loaded refills from the picker object instead of
 * loading again. Tapping a photo opens ZWImagePreviewFragment over the current folder on the back
 * stack.
 */
package com.BraroTra.ZWCAD.ImagePicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.BraroTra.ZWCAD.R;
import com.lzy.imagepicker.ImageDataSource;
import com.lzy.imagepicker.a.d;
import com.lzy.imagepicker.adapter.b;
import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ZWImageGridFragment extends Fragment implements ImageDataSource.a_2, b.c, com.lzy.imagepicker.b.a_2 {

    private RecyclerView recyclerView;
    private b imageAdapter;
    private NiceSpinner folderSpinner;
    private com.lzy.imagepicker.b imagePicker;
    private ArrayList<ImageFolder> folders;
    /**
     * Index into folders of the folder shown. It is kept in saved state under "SelectLibraryIndex"
     * and reset to 0 in a(List) when it falls outside the list.
     */
    private int selectedLibraryIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, folders and selectedLibraryIndex survive rotation, which the
        // null check in onCreateView relies on.
        setRetainInstance(true);
        imagePicker = com.lzy.imagepicker.b.a();
        imagePicker.s();
        imagePicker.a(new ZWGlideImageLoader());
        // The Glide loader and this fragment are both handed to the picker object returned by
        // b.a().
        imagePicker.a(this);
        imagePicker.c(false);
        imagePicker.b(false);
        imagePicker.a(false);
        selectedLibraryIndex = 0;
        // Saved state is only seen here when the fragment is rebuilt from scratch, because a
        // retained instance skips onCreate on rotation.
        if (savedInstanceState != null) {
            selectedLibraryIndex = savedInstanceState.getInt("SelectLibraryIndex", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SelectLibraryIndex", selectedLibraryIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.imagegridview, container, false);
        recyclerView = (RecyclerView) returnView.findViewById(R.id.recycler);
        // The adapter starts with no images; they are set once folders are known, either below or
        // in a(List).
        imageAdapter = new b(getActivity(), null);

        returnView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving from the grid ends the picker activity with RESULT_CANCELED and no data.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        folderSpinner = (NiceSpinner)returnView.findViewById(R.id.photoLibrarySpinner);
        folderSpinner.setSelectedHighlight(false);
        folderSpinner.setItemSelectedHighlight(false);
        folderSpinner.setAutoSetSelected(true);
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Records the chosen index, hands it to the picker object and loads that folder's
                // images into the grid; a null folder entry leaves the grid unchanged.
                selectedLibraryIndex = index;
                imagePicker.a(selectedLibraryIndex);
                ImageFolder imageFolder = folders.get(selectedLibraryIndex);
                if (imageFolder != null) {
                    imageAdapter.a(imageFolder.images);
                }
                folderSpinner.setSelectedIndex(selectedLibraryIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Sizes the folder popup from the display: a() gives the full width, and b() gives half
        // the height less the spinner's height. For example, a 1920-pixel-tall screen and a
        // 120-pixel spinner give 960 - 120 = 840.
        folderSpinner.setPopUpWidthCallback(new NiceSpinner.a_2() {
            @Override
            public int a() {
                Point outPoint = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(outPoint);
                return outPoint.x;
            }

            @Override
            public int b() {
                Point outPoint = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(outPoint);
                return outPoint.y / 2 - folderSpinner.getHeight();
            }
        });


        // Non-null folders means a retained instance whose data was already loaded, so the grid is
        // refilled from the picker object instead of by a new ImageDataSource load.
        if (folders != null) {
            folders = new ArrayList<>(imagePicker.n());
            // An empty folder list clears the grid rather than indexing folder 0.
            if (folders.size() == 0) {
                imageAdapter.a((ArrayList<ImageItem>)null);
            } else {
                imageAdapter.a(folders.get(selectedLibraryIndex).images);
            }
            imageAdapter.a(this);
            // Same setup as in a(List): three columns, this fragment as the adapter's listener,
            // and spinner names in folder order, so spinner index i matches folders.get(i).
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerView.addItemDecoration(new com.lzy.imagepicker.view.b(3, d.a(getActivity(), 2), false));
            recyclerView.setAdapter(imageAdapter);
            
            ArrayList<String> folderNames = new ArrayList<>();
            for (int index = 0; index < folders.size(); index++) {
                folderNames.add(folders.get(index).name);
            }
            folderSpinner.a(folderNames);
            folderSpinner.setSelectedIndex(selectedLibraryIndex);
        } else {
            // The fragment is passed as the listener, so the loaded folders reach a(List) below.
            new ImageDataSource(((FragmentActivity)getActivity()), null, this);
        }
        return returnView;
    }

    /**
     * Load callback. The list is copied, so later changes to the caller's list do not alter
     * folders. The grid and the spinner both show the folder at selectedLibraryIndex.
     */
    @Override
    public void a(List<ImageFolder> imageFolders) {
        folders = new ArrayList<>(imageFolders);
        imagePicker.a(imageFolders);
        // Clamps a stale index so the get below stays in range; for example, a saved index of 4
        // with three folders becomes 0.
        if (selectedLibraryIndex >= folders.size()) {
            selectedLibraryIndex = 0;
        }
        if (folders.size() == 0) {
            imageAdapter.a((ArrayList<ImageItem>)null);
        } else {
            imageAdapter.a(imageFolders.get(selectedLibraryIndex).images);
        }
        imageAdapter.a(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new com.lzy.imagepicker.view.b(3, d.a(getActivity(), 2), false));
        recyclerView.setAdapter(imageAdapter);

        ArrayList<String> folderNames = new ArrayList<>();
        for (int index = 0; index < imageFolders.size(); index++) {
            folderNames.add(imageFolders.get(index).name);
        }
        folderSpinner.a(folderNames);
        folderSpinner.setSelectedIndex(selectedLibraryIndex);
    }

    @Override
    public void a(int position, ImageItem item, boolean isAdd) {

    }

    @Override
    public void a(View view, ImageItem item, int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Passes the current folder's list and the tapped position; the back-stack entry lets Back
        // return to the grid.
        fragmentTransaction.replace(R.id.FragmentContainer, ZWImagePreviewFragment.newInstance(folders.get(selectedLibraryIndex).images, position), "ImagePreviewFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}

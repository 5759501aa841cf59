/*
 * Shows a full-screen, swipeable preview of one folder's images, starting at a given position,
 * with a checkbox for sending the original image. The list and start index come in through
 * arguments built by newInstance, and position then follows the page shown. The right bar button
 * returns the current image and the checkbox state to the caller with RESULT_OK and finishes; the
 * left button pops back to the grid. Tapping an image hides or shows both bars together.
 */
package com.BraroTra.ZWCAD.ImagePicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.BraroTra.ZWCAD.R;
import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.SuperCheckBox;
import com.lzy.imagepicker.view.ViewPagerFixed;

import java.io.Serializable;
import java.util.ArrayList;

public class ZWImagePreviewFragment extends Fragment {
    private ZWCommonActionbar actionBar;
    private View bottomBar;
    private ViewPagerFixed viewPager;
    private ImagePageAdapter pageAdapter;
    private SuperCheckBox originCheckBox;
    private ArrayList<ImageItem> images;
    private boolean isOrigin;
    private int position;

    /**
     * The list is stored with putSerializable, which works because ArrayList is Serializable. It
     * must not be null, since updateCheckBoxText and the right button index into it.
     */
    static ZWImagePreviewFragment newInstance(ArrayList<ImageItem> imageList, int selectPosition) {
        ZWImagePreviewFragment currentFragment = new ZWImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ImageItems", imageList);
        bundle.putInt("SelectPosition", selectPosition);
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list and the start index packed by newInstance.
        images = (ArrayList<ImageItem>)this.getArguments().getSerializable("ImageItems");
        position = this.getArguments().getInt("SelectPosition");
        if (savedInstanceState != null) {
            // isOrigin stays false unless saved state is present.
            isOrigin = savedInstanceState.getBoolean("CheckOrigion", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.imagepreviewview, container, false);

        actionBar = (ZWCommonActionbar)returnView.findViewById(R.id.imagePreviewActionBar);
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent currentIntent = new Intent();
                // Returns the image on the page now shown, not necessarily the one first tapped,
                // because position tracks page changes.
                currentIntent.putExtra("SelectImageItem", (Serializable) images.get(position));
                currentIntent.putExtra("IsOrigion", originCheckBox.isChecked());
                getActivity().setResult(Activity.RESULT_OK, currentIntent);
                getActivity().finish();
            }
        });

        bottomBar = returnView.findViewById(R.id.imagePreviewBottomBar);

        originCheckBox = (SuperCheckBox)returnView.findViewById(R.id.origionBtn);
        // Set before the listener is attached, so restoring the state does not run the listener;
        // the label comes from the explicit updateCheckBoxText call below.
        originCheckBox.setChecked(isOrigin);
        originCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                isOrigin = isCheck;
                updateCheckBoxText();
            }
        });
        updateCheckBoxText();

        viewPager = (ViewPagerFixed)returnView.findViewById(R.id.imagePreviewViewpager);
        pageAdapter = new ImagePageAdapter(getActivity(), images);
        // A tap on a page toggles the bars; the callback's view and coordinates are not used.
        pageAdapter.a(new ImagePageAdapter.a_2() {
            @Override
            public void a(View view, float v, float v2) {
                toggleActionBar();
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.a(position, false);
        viewPager.a(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Keeping position in step with the page makes both the size in the label and the
                // returned image follow the image on screen.
                position = pos;
                updateCheckBoxText();
            }
        });
        return returnView;
    }

    private void toggleActionBar() {
        // Both bars are switched according to the action bar's visibility alone, so they are shown
        // or hidden together.
        if (actionBar.getVisibility() == View.VISIBLE) {
            actionBar.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.top_out));
            bottomBar.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out));
            actionBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            actionBar.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.top_in));
            bottomBar.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_in));
            actionBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateCheckBoxText() {
        // When checked, the label gets the current image's byte size in parentheses, formatted by
        // Formatter.formatFileSize, for example the FullImage text followed by "(2.5 MB)". When
        // unchecked, it is the FullImage text alone.
        if (isOrigin) {
            long size = images.get(position).size;
            String imageSize = Formatter.formatFileSize(this.getActivity(), size);
            originCheckBox.setText(this.getString(R.string.FullImage) + "(" + imageSize + ")");
        } else {
            originCheckBox.setText(R.string.FullImage);
        }
    }
}

/*
 * Places one marker button per annotation image of the drawing, and shows a panel of up to six
 * info tiles around a chosen marker. loadImageButtons adds the markers to the grandparent layout
 * at native screen coordinates, and tags each one with id = image index + 100. refreshImageButtons
 * repositions the markers, and selectImage or a marker tap goes through openImage. openImage opens
 * the image natively, fills a tile per info entry plus an add tile, centres this group on the
 * marker, and pans the drawing if the panel would cross the screen edge. A lazily created
 * full-screen container catches outside taps to close the panel. A long press on a tile switches
 * to delete mode.
 */
package com.BraroTra.CPSDK.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.ColorRes;
import com.BraroTra.CPSDK.ResourceIds.DrawableRes;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

import java.util.ArrayList;

public class ZWAnnotationImageViewGroup extends RelativeLayout {
    /**
     * Pair of layout margins in pixels.
     */
    private class Offset {
        public int leftMargin;
        public int topMargin;
        public Offset(int left, int top){
            leftMargin = left;
            topMargin = top;
        }
    }

    /**
     * Minimum gap in pixels kept between the open panel and every screen edge.
     */
    private static final int edgeMargin = ScreenUtils.toMarginPixels(10.0f);

    /**
     * Marker buttons in creation order. Each id is its native image index plus 100.
     */
    private ArrayList<ZWImageButton> imageButtons = new ArrayList<ZWImageButton>();
    /**
     * The tiles, connection lines and delete buttons share slot numbers, so element i of each list
     * belongs to info entry i.
     */
    private ArrayList<ZWAnnotationImageInfoViewGroup> infoGroups = new ArrayList<ZWAnnotationImageInfoViewGroup>();
    private ArrayList<ZWImageButton> deleteButtons = new ArrayList<ZWImageButton>();
    private ArrayList<View> connectionLines = new ArrayList<View>();
    /**
     * Tile margins taken from the layout at inflation. openImage restores them every time because
     * it overwrites the params.
     */
    private ArrayList<Offset> infoOffsets = new ArrayList<Offset>();
    /**
     * Extra shift for the add tile, per slot. It is added to the saved margins because the add
     * tile is shrunk to 30 by 30 instead of 100 by 80.
     */
    private ArrayList<Offset> defaultOffsets = new ArrayList<Offset>();
    private View containerView;

    /**
     * While true, a tap outside the panel leaves delete mode instead of closing the panel.
     */
    private boolean deleteMode = false;

    public ZWAnnotationImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (this.isInEditMode()) {
            return;
        }
    }

    @Override
    protected void onFinishInflate() {
        if (this.isInEditMode()) {
            return;
        }

        // Adding in order 1 to 6 fixes the slot index that openImage, enterDeleteMode and the
        // delete buttons rely on.
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage1));
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage2));
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage3));
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage4));
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage5));
        infoGroups.add((ZWAnnotationImageInfoViewGroup)findViewById(IdRes.annotationImage6));

        connectionLines.add(findViewById(IdRes.connectionLine1));
        connectionLines.add(findViewById(IdRes.connectionLine2));
        connectionLines.add(findViewById(IdRes.connectionLine3));
        connectionLines.add(findViewById(IdRes.connectionLine4));
        connectionLines.add(findViewById(IdRes.connectionLine5));
        connectionLines.add(findViewById(IdRes.connectionLine6));

        // createDeleteButton takes its index from deleteButtons.size(), so buttons must be added
        // one at a time in this order; the first gets 0 and the sixth gets 5.
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn1));
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn2));
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn3));
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn4));
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn5));
        deleteButtons.add(createDeleteButton(IdRes.deleteBtn6));

        // Runs after the tiles are found, and captures their layout margins before openImage
        // changes them.
        for (ZWAnnotationImageInfoViewGroup group : infoGroups) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) group.getLayoutParams();
            infoOffsets.add(new Offset(params.leftMargin, params.topMargin));
        }

        defaultOffsets.add(new Offset(ScreenUtils.toPixels(0.0f), ScreenUtils.toPixels(0.0f)));
        defaultOffsets.add(new Offset(ScreenUtils.toPixels(0.0f), ScreenUtils.toPixels(0.0f)));
        defaultOffsets.add(new Offset(ScreenUtils.toPixels(50.0f), ScreenUtils.toPixels(0.0f)));
        defaultOffsets.add(new Offset(ScreenUtils.toPixels(70.0f), ScreenUtils.toPixels(35.0f)));
        defaultOffsets.add(new Offset(ScreenUtils.toPixels(70.0f), ScreenUtils.toPixels(50.0f)));
        defaultOffsets.add(new Offset(ScreenUtils.toPixels(30.0f), ScreenUtils.toPixels(50.0f)));
    }

    public void loadImageButtons() {
        // Markers go to the grandparent rather than to this group, so they stay visible while this
        // panel is hidden.
        RelativeLayout parent = getParentView();

        // remove image buttons
        for(View view : imageButtons) {
            parent.removeView(view);
        }
        imageButtons = new ArrayList<ZWImageButton>();

        // set image buttons
        int count = ZWDwgJni.getAnnotaionImageCount();
        for (int i = 0; i < count; i++) {
            ZWImageButton imageButton = new ZWImageButton(getContext());
            // get image info
            float[] locs = ZWDwgJni.getAnnotationImageLocation(i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.toPixels(30.0f), ScreenUtils.toPixels(30.0f));
            // Centres the button on the native point. For example, point (200, 300) with a 60 px
            // button gives margins (170, 270).
            params.leftMargin = (int)(locs[0] - params.width / 2);
            params.topMargin = (int)(locs[1] - params.height / 2);
            imageButton.setBackgroundResource(DrawableRes.icon_edit_photowithbg);
            // The id encodes the image index. refreshImageButtons, selectImage and openImage
            // recover it with getId() - 100; image 2 gets id 102.
            imageButton.setId(i + 100);
            parent.addView(imageButton, params);
            imageButtons.add(imageButton);

            imageButton.setClickable(true);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(v);
                }
            });
        }

        // The first call creates the container; it stays hidden until a marker is opened.
        getContainerView().setVisibility(INVISIBLE);
    }

    public View getContainerView() {
        if (containerView == null) {
            RelativeLayout parent = getParentView();
            containerView = new View(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Inserted at child index 1, so at insertion it is drawn above the first child and
            // below every child after it.
            parent.addView(containerView, 1, layoutParams);
            containerView.setVisibility(INVISIBLE);
            // Being clickable, it consumes taps that would otherwise reach views beneath, and
            // routes them to hideDetails.
            containerView.setClickable(true);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDetails();
                }
            });
        }

        return containerView;
    }

    /**
     * Removes markers and hides the panel, but leaves the container's visibility as it was.
     */
    public void clearImageButtons() {
        RelativeLayout parent = getParentView();
        for (View view : imageButtons) {
            parent.removeView(view);
        }
        imageButtons = new ArrayList<ZWImageButton>();

        this.setVisibility(INVISIBLE);
    }

    public void refreshImageButtons() {
        for (View view : imageButtons) {
            // Recomputes each marker from native coordinates using the id-encoded index.
            float[] locs = ZWDwgJni.getAnnotationImageLocation(view.getId() - 100);
            RelativeLayout.LayoutParams imageButtonParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            imageButtonParams.leftMargin = (int)(locs[0] - imageButtonParams.width / 2);
            imageButtonParams.topMargin = (int)(locs[1] - imageButtonParams.height / 2);
            // Right and bottom margins are set so the params describe exactly the button's box
            // within the screen size; for example, screen width 1080 with left 170 and width 60
            // gives right margin 850.
            imageButtonParams.rightMargin = ScreenUtils.getScreenWidth() - imageButtonParams.leftMargin - imageButtonParams.width;
            imageButtonParams.bottomMargin = ScreenUtils.getScreenHeight() - imageButtonParams.topMargin - imageButtonParams.height;
            view.setLayoutParams(imageButtonParams);
        }
    }

    public void selectImage(int selected) {
        // A negative value means no selection: the markers are rebuilt from native data instead.
        if (selected >= 0) {
            ZWImageButton selectedButton = null;
            for (int index = 0; index < imageButtons.size(); index++) {
                // Finds the marker whose id is selected + 100.
                if (imageButtons.get(index).getId() == selected + 100) {
                    selectedButton = imageButtons.get(index);
                    break;
                }
            }
            // Runs before openImage, so an active delete mode is left first.
            hideDetails();
            openImage(selectedButton);
        }
        else {
            clearImageButtons();
            loadImageButtons();
        }
    }

    public void hideDetails() {
        // The outside tap works in two steps: the first leaves delete mode with the panel still
        // open, and the next one closes the panel.
        if (deleteMode) {
            setDeleteMode(false);
        }
        else {
            for (View v : imageButtons) {
                v.setVisibility(VISIBLE);
            }
            getContainerView().setVisibility(INVISIBLE);
            this.setVisibility(INVISIBLE);
        }
    }

    private void openImage(View v) {
        // Everything is hidden first, so tiles, lines and delete buttons from an image with more
        // entries do not linger.
        for (View vw : infoGroups) {
            vw.setVisibility(INVISIBLE);
        }
        for (View vw : deleteButtons) {
            vw.setVisibility(INVISIBLE);
        }
        for (View vw : connectionLines) {
            vw.setVisibility(INVISIBLE);
        }
        this.setVisibility(INVISIBLE);
        for (View vw : imageButtons) {
            vw.setVisibility(INVISIBLE);
        }

        getContainerView().setVisibility(INVISIBLE);

        // open the image
        if (ZWDwgJni.openAnnotationImage(v.getId() - 100)) {
            RelativeLayout.LayoutParams imageButtonParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
            // set image info
            int count = ZWDwgJni.getAnnotaionImageInfoCount();

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();

            RelativeLayout.LayoutParams imageInfosLayoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
            // Centres this panel on the marker centre. For example, marker left 170 and width 60
            // gives centre 200, and a 400 px wide panel then gets leftMargin 0.
            imageInfosLayoutParams.leftMargin = imageButtonParams.leftMargin + imageButtonParams.width / 2 - imageInfosLayoutParams.width / 2;
            imageInfosLayoutParams.topMargin = imageButtonParams.topMargin + imageButtonParams.height / 2 - imageInfosLayoutParams.height / 2;
            imageInfosLayoutParams.rightMargin = ScreenUtils.getScreenWidth() - imageInfosLayoutParams.leftMargin - imageInfosLayoutParams.width;
            imageInfosLayoutParams.bottomMargin = ScreenUtils.getScreenHeight() - imageInfosLayoutParams.topMargin - imageInfosLayoutParams.height;
            this.setLayoutParams(imageInfosLayoutParams);

            // viewRect starts as the marker's box and grows with each tile, so it ends up bounding
            // the whole panel in screen coordinates.
            Point centerPoint = new Point(imageButtonParams.leftMargin + imageButtonParams.width / 2, imageButtonParams.topMargin + imageButtonParams.height / 2);
            Rect viewRect = new Rect(imageButtonParams.leftMargin, imageButtonParams.topMargin, imageButtonParams.leftMargin + imageButtonParams.width, imageButtonParams.topMargin + imageButtonParams.height);

            for (int i = 0; i < count; i++) {
                ZWAnnotationImageInfoViewGroup infoGroup = infoGroups.get(i);
                infoGroup.setVisibility(VISIBLE);
                connectionLines.get(i).setVisibility(VISIBLE);
                // setImageInfo decides whether this tile shows the picture or the missing-file
                // message.
                infoGroup.setImageInfo(ZWDwgJni.getAnnotationImageInfoFilePath(i), ZWDwgJni.getAnnotationImageInfoDescription(i));
                // Lets a tap on the tile open the viewer at this image and entry.
                infoGroup.imageIndex = v.getId() - 100;
                infoGroup.infoIndex = i;
                infoGroup.setClickable(true);
                // Restores the white background, since the add tile may have made this slot
                // transparent during an earlier opening.
                infoGroup.setBackgroundColor(getResources().getColor(ColorRes.white));
                infoGroup.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        enterDeleteMode((ZWAnnotationImageInfoViewGroup)v);
                        return true;
                    }
                });

                // set delete button index
                deleteButtons.get(i).setTag(v.getId() - 100);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)infoGroup.getLayoutParams();
                // The size is reset because the add tile may have shrunk this slot to 30 by 30.
                params.width = ScreenUtils.toPixels(100.0f);
                params.height = ScreenUtils.toPixels(80.0f);
                // Every info slot gets its saved margins back.
                params.leftMargin = infoOffsets.get(i).leftMargin;
                params.topMargin = infoOffsets.get(i).topMargin;

                infoGroup.setLayoutParams(params);
                RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams)infoGroup.getLayoutParams();
                // Tile margins are relative to the panel's top-left, which lies at the centre
                // minus half the panel size. For example, centre (200, 300), panel 400 by 300 and
                // tile margin (20, 10) put the tile at (20, 160).
                viewRect.union(new Rect(centerPoint.x + groupParams.leftMargin - imageInfosLayoutParams.width/2, centerPoint.y + groupParams.topMargin - imageInfosLayoutParams.height/2,
                        centerPoint.x + groupParams.leftMargin - imageInfosLayoutParams.width/2 + groupParams.width, centerPoint.y + groupParams.topMargin - imageInfosLayoutParams.height/2 + groupParams.height));
            }

            // set add button
            if (count < 6) {
                ZWAnnotationImageInfoViewGroup infoGroup = infoGroups.get(count);
                infoGroup.setVisibility(VISIBLE);
                connectionLines.get(count).setVisibility(VISIBLE);
                infoGroup.imageIndex = v.getId() - 100;
                infoGroup.setInfoType(2);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)infoGroup.getLayoutParams();
                params.width = ScreenUtils.toPixels(30.0f);
                params.height = ScreenUtils.toPixels(30.0f);
                // For example, slot 3 adds the converted 70 and 35 to its saved margins.
                params.leftMargin = infoOffsets.get(count).leftMargin + defaultOffsets.get(count).leftMargin;
                params.topMargin = infoOffsets.get(count).topMargin + defaultOffsets.get(count).topMargin;
                infoGroup.setLayoutParams(params);
                // Alpha 00 makes the add tile's background transparent.
                infoGroup.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                infoGroup.setClickable(true);
                // Removes the long press, so the add tile cannot start delete mode.
                infoGroup.setOnLongClickListener(null);
                infoGroup.setLongClickable(false);

                RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams)infoGroup.getLayoutParams();
                viewRect.union(new Rect(centerPoint.x + groupParams.leftMargin - imageInfosLayoutParams.width/2, centerPoint.y + groupParams.topMargin - imageInfosLayoutParams.height/2,
                        centerPoint.x + groupParams.leftMargin - imageInfosLayoutParams.width/2 + groupParams.width, centerPoint.y + groupParams.topMargin - imageInfosLayoutParams.height/2 + groupParams.height));
            }

            // The panel and container are shown only after layout is complete.
            this.setVisibility(VISIBLE);
            getContainerView().setVisibility(VISIBLE);

            Point ajustPoint = new Point(centerPoint);
            boolean ajust = false;
            // Horizontal and vertical overflow are handled separately, and on each axis only one
            // side is corrected. For example, edgeMargin 20 and viewRect.left 5 shift x by 15.
            if (viewRect.left < edgeMargin) {
                ajustPoint.x += (edgeMargin - viewRect.left);
                ajust = true;
            }
            else if (viewRect.right > screenWidth - edgeMargin) {
                // For example, screen width 1080, edgeMargin 20, right 1100 and centre x 1000 give
                // x = 1080 - (20 + 100) = 960, a shift of -40, so right becomes 1060.
                ajustPoint.x = screenWidth - (edgeMargin + viewRect.right - ajustPoint.x);
                ajust = true;
            }

            if (viewRect.top < edgeMargin) {
                ajustPoint.y += (edgeMargin - viewRect.top);
                ajust = true;
            }
            else if (viewRect.bottom > screenHeight - edgeMargin) {
                ajustPoint.y = screenHeight - (edgeMargin + viewRect.bottom - ajustPoint.y);
                ajust = true;
            }

            if (ajust) {
                // Passes the shift to the native dolly call, as the brush view does for two-finger
                // pans, then exits pan-zoom before recentring the panel on ajustPoint.
                ZWDwgJni.dolly(ajustPoint.x - centerPoint.x, ajustPoint.y - centerPoint.y);
                ZWDwgJni.exitPanZoom();
                imageInfosLayoutParams.leftMargin = ajustPoint.x - imageInfosLayoutParams.width / 2;
                imageInfosLayoutParams.topMargin = ajustPoint.y - imageInfosLayoutParams.height / 2;
                imageInfosLayoutParams.rightMargin = ScreenUtils.getScreenWidth() - imageInfosLayoutParams.leftMargin - imageInfosLayoutParams.width;
                imageInfosLayoutParams.bottomMargin = ScreenUtils.getScreenHeight() - imageInfosLayoutParams.topMargin - imageInfosLayoutParams.height;
                this.setLayoutParams(imageInfosLayoutParams);
            }
        }
    }

    private void setDeleteMode(boolean enable) {
        deleteMode = enable;
        // Turning delete mode on disables taps and long presses on every tile, so only the delete
        // buttons react.
        if (deleteMode) {
            for (ZWAnnotationImageInfoViewGroup group : infoGroups) {
                group.setClickable(false);
                group.setLongClickable(false);
            }
        }
        else {
            for (ZWAnnotationImageInfoViewGroup group : infoGroups) {
                group.setClickable(true);
                group.setLongClickable(true);
            }
            // Turning delete mode off hides every delete button again.
            for (View view : deleteButtons) {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    private void enterDeleteMode(ZWAnnotationImageInfoViewGroup infoViewGroup) {
        // Only the pressed tile's delete button is shown, chosen by its infoIndex.
        deleteButtons.get(infoViewGroup.infoIndex).setVisibility(VISIBLE);

        setDeleteMode(true);
    }

    private ZWImageButton createDeleteButton(int resourceId) {
        ZWImageButton button = (ZWImageButton)findViewById(resourceId);
        // Captured at creation, so each listener keeps its own slot number.
        final int index = deleteButtons.size();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtons.get(index).setVisibility(VISIBLE);
                // The tag must already be set by openImage. The native call receives the image
                // index and the entry slot.
                ZWDwgJni.deleteImageInfo((Integer)v.getTag(), index);
            }
        });
        return button;
    }

    private RelativeLayout getParentView() {
        // Markers and the container live in this group's grandparent, which must be a
        // RelativeLayout.
        return (RelativeLayout)((RelativeLayout)getParent()).getParent();
    }
}

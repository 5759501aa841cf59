/*
 * Places a marker for each annotation image in the layout two levels above this group, at
 * positions read from the native layer. Tapping a marker opens a panel of up to six slots around
 * it: filled slots show the image's entries, and the next free slot offers adding one. A long
 * press on a filled slot shows its delete button and enters delete mode. A lazily created
 * full-screen view behind the markers catches taps outside the panel and calls resetView. Marker
 * ids hold the image index plus 100, which updateButtonPositions, selectImage and showImageInfos
 * all decode.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;

import java.util.ArrayList;

public class ZWAnnotationImageViewGroup extends RelativeLayout {

    public ZWAnnotationImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(this.isInEditMode()) return;
    }

    @Override
    protected void onFinishInflate() {
        if(this.isInEditMode()) return;

        // The list order ties slot i, connection line i and delete button i to the same entry
        // index used by showImageInfos. createDeleteButton takes its index from the current list
        // size, so the buttons must be added in this order.
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage1));
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage2));
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage3));
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage4));
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage5));
        infoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage6));

        connectionLines.add(findViewById(R.id.connectionLine1));
        connectionLines.add(findViewById(R.id.connectionLine2));
        connectionLines.add(findViewById(R.id.connectionLine3));
        connectionLines.add(findViewById(R.id.connectionLine4));
        connectionLines.add(findViewById(R.id.connectionLine5));
        connectionLines.add(findViewById(R.id.connectionLine6));

        deleteButtons.add(createDeleteButton(R.id.deleteBtn1));
        deleteButtons.add(createDeleteButton(R.id.deleteBtn2));
        deleteButtons.add(createDeleteButton(R.id.deleteBtn3));
        deleteButtons.add(createDeleteButton(R.id.deleteBtn4));
        deleteButtons.add(createDeleteButton(R.id.deleteBtn5));
        deleteButtons.add(createDeleteButton(R.id.deleteBtn6));
    }

    /**
     * Expects this group to sit inside a wrapper RelativeLayout whose own parent is also a
     * RelativeLayout. The markers and the container view are added to that outer layout.
     */
    private RelativeLayout getParentView(){
        RelativeLayout parentWrapView = (RelativeLayout)getParent();
        RelativeLayout parentView = (RelativeLayout)parentWrapView.getParent();
        return parentView;
    }

    private ArrayList<ZWImageButton> imageButtons = new ArrayList<>();
    private ArrayList<ZWAnnotationImageInfoViewGroup> infoViews = new ArrayList<>();
    private ArrayList<ZWImageButton> deleteButtons = new ArrayList<>();
    private ArrayList<View> connectionLines = new ArrayList<>();
    /**
     * True while a delete button is shown; in that state resetView only leaves delete mode instead
     * of closing the panel.
     */
    private boolean deleteMode = false;
    private View containerView;
    /**
     * Rebuilds the markers from scratch, removing the old ones first so repeated calls do not
     * stack duplicates.
     */
    public void loadImageButtons(){
        RelativeLayout parentView = getParentView();
        for(View btn:imageButtons){
            parentView.removeView(btn);
        }
        imageButtons = new ArrayList<>();

        int imageCount = ZWDwgJni.getAnnotaionImageCount();
        for(int i=0; i<imageCount; i++){
            ZWImageButton imgBtn = new ZWImageButton(getContext());
            float[] posArray = ZWDwgJni.getAnnotationImageLocation(i);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPixelSize(44.0F), DeviceUtils.dpToPixelSize(44.0F));
            // The margins center the 44 dp square on the native position. If 44 dp is 88 px, a
            // position of (300, 500) gives margins of 256 and 456.
            params.leftMargin = (int)(posArray[0] - params.width/2);
            params.topMargin = (int)(posArray[1] - params.height/2);
            imgBtn.setBackgroundResource(R.drawable.marktools_imageposmark);
            // The button id is the image index offset by 100
            imgBtn.setId(100+i);
            parentView.addView(imgBtn, params);
            imageButtons.add(imgBtn);

            imgBtn.setClickable(true);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageInfos(view);
                }
            });
        }

        // On the first load this call also creates the container, which stays hidden until a
        // marker is opened.
        getContainerView().setVisibility(View.INVISIBLE);
    }

    public View getContainerView(){
        // Inserted at child index 1 of the outer layout, so it lies above the first child and
        // below the markers, which sit later in the child list. Because it is clickable, it takes
        // any tap that reaches it and resets the view.
        if(containerView == null){
            RelativeLayout parentView = getParentView();
            containerView = new View(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parentView.addView(containerView, 1, params);
            containerView.setVisibility(View.INVISIBLE);
            containerView.setClickable(true);
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetView();
                }
            });
        }

        return containerView;
    }

    /**
     * Removes the markers and hides the panel but leaves the container view as it is.
     */
    public void hideImages(){
        RelativeLayout parentView = getParentView();
        for(View btn:imageButtons){
            parentView.removeView(btn);
        }
        imageButtons = new ArrayList<>();

        this.setVisibility(View.INVISIBLE);
    }

    public void updateButtonPositions(){
        for(View v:imageButtons){
            // The image index is recovered from the id. The right and bottom margins are set so
            // that left margin, width and right margin add up to the screen width, and the same
            // holds vertically.
            float[] posArray = ZWDwgJni.getAnnotationImageLocation(v.getId()-100);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
            params.leftMargin = (int) (posArray[0] - params.width / 2);
            params.topMargin = (int) (posArray[1] - params.height / 2);
            params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - params.leftMargin - params.width;
            params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - params.topMargin - params.height;
            v.setLayoutParams(params);
        }
    }

    /**
     * A negative index reloads the markers instead of opening a panel. Otherwise the marker with
     * id index + 100 is found, the view is reset, and the panel opens on that marker.
     */
    public void selectImage(int imageIndex){
        if(imageIndex >= 0){
            ZWImageButton selectedButton = null;

            for(int i=0; i<imageButtons.size(); i++){
                if(imageButtons.get(i).getId() == imageIndex+100){
                    selectedButton = imageButtons.get(i);
                    break;
                }
            }

            resetView();
            showImageInfos(selectedButton);
        } else {
            hideImages();
            loadImageButtons();
        }
    }

    /**
     * Works in two steps. A first call in delete mode only leaves delete mode, and the next call
     * restores the markers and hides the container and the panel.
     */
    public void resetView(){
        if(deleteMode == true){
            setDeleteMode(false);
        }else{
            for(View v:imageButtons){
                v.setVisibility(View.VISIBLE);
            }

            getContainerView().setVisibility(View.INVISIBLE);

            this.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The smallest gap, 10 dp, kept between the opened panel's content and each screen edge.
     */
    private static final int EDGE_MARGIN = DeviceUtils.dpToPixelOffset(10.0F);
    private void showImageInfos(View imgBtn){
        // Everything from an earlier panel is hidden first, so slots beyond the new entry count do
        // not stay on screen.
        for(View v:infoViews){
            v.setVisibility(View.INVISIBLE);
        }

        for (View v:this.deleteButtons){
            v.setVisibility(View.INVISIBLE);
        }
        for(View v:this.connectionLines){
            v.setVisibility(View.INVISIBLE);
        }

        this.setVisibility(View.INVISIBLE);

        for (View btn:imageButtons){
            btn.setVisibility(View.INVISIBLE);
        }

        getContainerView().setVisibility(View.INVISIBLE);

        // Slots are laid out only if the native layer opens the image for this marker's index.
        if(ZWDwgJni.openAnnotationImage(imgBtn.getId()-100)){
            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) imgBtn.getLayoutParams();

            int imageInfoCount = ZWDwgJni.getAnnotaionImageInfoCount();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
            // Centers the panel on the marker. With the marker at left 256 and width 88, and a
            // panel 600 wide, the left margin is 256 + 44 - 300 = 0.
            params.leftMargin = parentParams.leftMargin + parentParams.width/2 - params.width/2;
            params.topMargin = parentParams.topMargin + parentParams.height/2 - params.height/2;
            params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - params.leftMargin - params.width;
            params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - params.topMargin - params.height;
            this.setLayoutParams(params);

            int containerWidth = params.width;
            int containerHeight = params.height;

            Point imageCenter = new Point(parentParams.leftMargin + parentParams.width/2, parentParams.topMargin + parentParams.height/2);
            // Starts as the marker's bounds and grows to cover every visible slot, giving the area
            // that has to fit on screen.
            Rect spliceRect = new Rect(parentParams.leftMargin, parentParams.topMargin, parentParams.leftMargin + parentParams.width, parentParams.topMargin + parentParams.height);
            for(int i=0; i<imageInfoCount; i++){
                ZWAnnotationImageInfoViewGroup infoview = infoViews.get(i);
                infoview.setVisibility(View.VISIBLE);
                connectionLines.get(i).setVisibility(View.VISIBLE);

                String imagefile = ZWDwgJni.getAnnotationImageInfoFilePath(i);
                String textString = ZWDwgJni.getAnnotationImageInfoDescription(i);

                infoview.showImageInfo(imagefile, textString);
                infoview.imageIndex = imgBtn.getId()-100;
                infoview.infoIndex = i;
                infoview.setClickable(true);
                infoview.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showDeleteButton((ZWAnnotationImageInfoViewGroup)view);
                        return true;
                    }
                });


                // The delete button carries the image index in its tag, while its position in the
                // list gives the entry index.
                deleteButtons.get(i).setTag(imgBtn.getId()-100);

                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infoview.getLayoutParams();
                // Slot margins are relative to the panel's top-left corner, which is the marker
                // center minus half the panel size, so this is the slot's rectangle in screen
                // coordinates.
                Rect infoRect = new Rect(imageCenter.x+infoParams.leftMargin-containerWidth/2, imageCenter.y+infoParams.topMargin-containerHeight/2, imageCenter.x+infoParams.leftMargin-containerWidth/2+infoParams.width, imageCenter.y+infoParams.topMargin-containerHeight/2+infoParams.height);

                spliceRect.union(infoRect);
            }
            // With fewer than six entries, the next slot becomes the add slot, which has no
            // long-click action.
            if(imageInfoCount < 6) {
                ZWAnnotationImageInfoViewGroup infoview = infoViews.get(imageInfoCount);
                infoview.setVisibility(View.VISIBLE);
                connectionLines.get(imageInfoCount).setVisibility(View.VISIBLE);

                infoview.imageIndex = imgBtn.getId() - 100;
                infoview.setInfoType(ZWAnnotationImageInfoViewGroup.INFO_VIEW_NEW_FILE);
                infoview.setClickable(true);
                infoview.setOnLongClickListener(null);
                infoview.setLongClickable(false);

                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infoview.getLayoutParams();
                Rect infoRect = new Rect(imageCenter.x+infoParams.leftMargin-containerWidth/2, imageCenter.y+infoParams.topMargin-containerHeight/2, imageCenter.x+infoParams.leftMargin-containerWidth/2+infoParams.width, imageCenter.y+infoParams.topMargin-containerHeight/2+infoParams.height);

                spliceRect.union(infoRect);
            }

            this.setVisibility(View.VISIBLE);

            getContainerView().setVisibility(View.VISIBLE);

            int width = ScreenMetrics.getInstance().getScreenWidth();
            int height = ScreenMetrics.getInstance().getScreenHeight();

            // Pan the drawing so that all info views fit on screen
            Point targetPoint = new Point(imageCenter);
            boolean dollyNeeded = false;
            // Left overflow is checked before right, and top before bottom, so when the area is
            // larger than the screen only the left or top edge is brought inside. With an edge
            // margin of 30 and a left edge at -20, the target x is the center plus 50.
            if(spliceRect.left < EDGE_MARGIN){
                dollyNeeded = true;
                targetPoint.x = imageCenter.x + EDGE_MARGIN - spliceRect.left;
            }else if(spliceRect.right > width - EDGE_MARGIN){
                dollyNeeded = true;
                targetPoint.x = width - (EDGE_MARGIN + spliceRect.right - imageCenter.x);
            }
            if(spliceRect.top < EDGE_MARGIN){
                dollyNeeded = true;
                targetPoint.y = imageCenter.y + EDGE_MARGIN - spliceRect.top;
            }else if(spliceRect.bottom > height - EDGE_MARGIN){
                dollyNeeded = true;
                targetPoint.y = height - (EDGE_MARGIN + spliceRect.bottom - imageCenter.y);
            }

            if(dollyNeeded == true){
                // The drawing moves by the offset from the old center to the target. The panel is
                // then recentered on the target so it stays with the marker.
                ZWDwgJni.dolly(targetPoint.x-imageCenter.x, targetPoint.y-imageCenter.y);
                ZWDwgJni.exitPanZoom();

                params.leftMargin = targetPoint.x - params.width/2;
                params.topMargin = targetPoint.y - params.height/2;
                params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - params.leftMargin - params.width;
                params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - params.topMargin - params.height;
                this.setLayoutParams(params);
            }
        }
    }

    /**
     * The slot's infoIndex picks the matching delete button.
     */
    private void showDeleteButton(ZWAnnotationImageInfoViewGroup infoview){
        ZWImageButton btn = deleteButtons.get(infoview.infoIndex);
        btn.setVisibility(View.VISIBLE);

        setDeleteMode(true);
    }

    /**
     * Entering delete mode makes every slot ignore taps and long presses, so only the delete
     * buttons respond. Leaving it turns both back on for all six slots and hides every delete
     * button.
     */
    private void setDeleteMode(boolean mode){
        deleteMode = mode;

        if(deleteMode){
            for(ZWAnnotationImageInfoViewGroup v:infoViews){
                v.setClickable(false);
                v.setLongClickable(false);
            }
        }else{
            for(ZWAnnotationImageInfoViewGroup v:infoViews){
                v.setClickable(true);
                v.setLongClickable(true);
            }
            for(View v:this.deleteButtons){
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The index is the list size before this button is added, so the first call gets 0 and the
     * sixth gets 5. A click sends the image index from the tag, together with this slot index, to
     * the native delete.
     */
    private ZWImageButton createDeleteButton(int id){
        final ZWImageButton deleteBtn = (ZWImageButton)findViewById(id);
        final int deleteImgIndex = this.deleteButtons.size();
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWImageButton delBtn = deleteButtons.get(deleteImgIndex);
                delBtn.setVisibility(View.VISIBLE);

                int imageIndex = (Integer)view.getTag();

                ZWDwgJni.deleteImageInfo(imageIndex, deleteImgIndex);
            }
        });

        return deleteBtn;
    }
}

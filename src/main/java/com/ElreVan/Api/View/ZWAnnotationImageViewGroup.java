/*
 * Places a marker button on the drawing surface for each annotation image. Tapping a marker opens
 * an overlay around it with up to six info tiles, their connection lines and delete buttons, plus
 * one add tile. Image and info data come from ZWDwgJni. Markers live in the grandparent
 * RelativeLayout with id 100 plus the image index, and openImage and selectImage subtract 100 to
 * get the index back. onFinishInflate gathers the six inflated tiles, lines and delete buttons,
 * and records each tile's inflated margins before any opening moves them. A full-screen clickable
 * container view catches taps outside the overlay and closes it.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;

/** Image annotation view */
public class ZWAnnotationImageViewGroup extends RelativeLayout {

	/**
	 * Marker buttons, one per annotation image, added to the grandparent view rather than to this
	 * group.
	 */
	private ArrayList<ZWImageButton> imageButtons = new ArrayList<ZWImageButton>();
	private View containerView;

	/**
	 * imageInfoViews, connectionLines and deleteButtons each hold six entries after inflation, and
	 * entry i of each belongs to the same slot.
	 */
	private ArrayList<ZWAnnotationImageInfoViewGroup> imageInfoViews = new ArrayList<ZWAnnotationImageInfoViewGroup>();
	private ArrayList<ZWImageButton> deleteButtons = new ArrayList<ZWImageButton>();
	private ArrayList<View> connectionLines = new ArrayList<View>();
	private boolean deleteMode = false;
	private View addConnectionLine;
	private ZWAnnotationImageInfoViewGroup addInfoView;
	/**
	 * Each tile's margins as inflated, captured once so that every opening can reset a slot that
	 * the add tile moved before.
	 */
	private ArrayList<MarginOffset> infoPositions = new ArrayList<ZWAnnotationImageViewGroup.MarginOffset>();
	/**
	 * Extra shift applied to a slot only when it serves as the 30dp add tile instead of a 100x80dp
	 * info tile.
	 */
	private ArrayList<MarginOffset> infoOffsets = new ArrayList<ZWAnnotationImageViewGroup.MarginOffset>();

	/**
	 * Minimum gap, in pixels, that openImage keeps between the overlay's bounds and each surface
	 * edge.
	 */
	private static final int edgeMargin = ElreVan_Api_Utility.dip2px(10);
	/**
	 * When set, openImage, updateImageLocations and the tile updates in setFastView do nothing,
	 * and refreshImageButtons removes markers without creating new ones.
	 */
	private boolean exit = false;
	
	public ZWAnnotationImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode())
			return;
	}
	
	private class MarginOffset{
		public MarginOffset(int leftMargin, int topMargin){
			this.leftMargin = leftMargin;
			this.topMargin = topMargin;
		}
		public int leftMargin, topMargin;
	}

	private boolean fastView;
	/**
	 * Ignored in fast view. Otherwise it shows the delete button of the same slot and enters
	 * delete mode, which disables tile clicks until closeOverlay.
	 */
	private void showDeleteButton(ZWAnnotationImageInfoViewGroup view){
		if(fastView)
			return;
		int index = view.currentInfoIndex;
		deleteButtons.get(index).setVisibility(View.VISIBLE);
		setDeleteMode(true);
	}
	private ZWImageButton createDeleteButton(int id){
		ZWImageButton button = (ZWImageButton)findViewById(id);
		// The slot index is the list size before this button is appended, so it matches the
		// button's position only if onFinishInflate adds the buttons in order.
		final int index = deleteButtons.size();
		OnClickListener listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteButtons.get(index).setVisibility(View.VISIBLE);
				int imageIndex = (Integer)v.getTag();
				// The tag is the image index, written by openImage, and index is this button's
				// slot, which is the info index.
				ZWDwgJni.deleteImageInfo(imageIndex, index);
			}
		};
		button.setOnClickListener(listener);
		return button;
	}
	
	private RelativeLayout getParentView(){
		// This requires the group to sit inside a RelativeLayout nested in another RelativeLayout.
		// The markers and the container view are added to that outer one.
		return (RelativeLayout)((RelativeLayout)getParent()).getParent();
	}
	private void openImage(final View button) {
		// Everything, including the markers, is hidden first. If the native open fails, it all
		// stays hidden until closeOverlay shows the markers again.
		if(exit)
			return;
		for(View view : imageInfoViews){
			view.setVisibility(View.INVISIBLE);
		}
		for(View view : deleteButtons){
			view.setVisibility(View.INVISIBLE);
		}
		for(View view : connectionLines){
			view.setVisibility(View.INVISIBLE);
		}
		setVisibility(View.INVISIBLE);
		for(View view:imageButtons){
			view.setVisibility(View.INVISIBLE);
		}
		getContainerView().setVisibility(View.INVISIBLE);
		if (ZWDwgJni.openAnnotationImage(button.getId() - 100)) {
			RelativeLayout.LayoutParams parentLayoutParams =
					(RelativeLayout.LayoutParams) button.getLayoutParams();
			int count = ZWDwgJni.getAnnotaionImageInfoCount();
			LayoutParams parentLayout = (RelativeLayout.LayoutParams) getLayoutParams();
			// These lines centre the group on the marker. For example, a marker at left 200 and 30
			// wide with a 400-wide group gives a left margin of 200 + 15 - 200 = 15. The right and
			// bottom margins take up the rest of the surface so the group keeps its size.
			parentLayout.leftMargin =
					parentLayoutParams.leftMargin + parentLayoutParams.width / 2
							- parentLayout.width / 2;
			parentLayout.topMargin =
					parentLayoutParams.topMargin + parentLayoutParams.height / 2
							- parentLayout.height / 2;
			parentLayout.rightMargin =
					ElreVan_Api_Utility.getSurfaceWidth() - parentLayout.leftMargin
							- parentLayout.width;
			parentLayout.bottomMargin =
					ElreVan_Api_Utility.getSurfaceHeight() - parentLayout.topMargin
							- parentLayout.height;
			setLayoutParams(parentLayout);

			Point parentCenter =
					new Point(parentLayoutParams.leftMargin + parentLayoutParams.width / 2,
							parentLayoutParams.topMargin + parentLayoutParams.height / 2);
			// Starts as the marker's bounds in surface coordinates and grows by union with every
			// tile placed below, to measure how far the overlay reaches.
			Rect rect =
					new Rect(parentLayoutParams.leftMargin, parentLayoutParams.topMargin,
							parentLayoutParams.leftMargin + parentLayoutParams.width,
							parentLayoutParams.topMargin + parentLayoutParams.height);

			for (int i = 0; i < count; i++) {
				ZWAnnotationImageInfoViewGroup infoView = imageInfoViews.get(i);
				infoView.setFastView(fastView);
				infoView.setVisibility(View.VISIBLE);
				connectionLines.get(i).setVisibility(View.VISIBLE);

				infoView.setImageInfo(ZWDwgJni.getAnnotationImageInfoFilePath(i),
						ZWDwgJni.getAnnotationImageInfoDescription(i));
				infoView.imageIndex = button.getId() - 100;
				infoView.currentInfoIndex = i;
				infoView.setClickable(true);
				// Info tiles get a white background. The add tile below gets a transparent one.
				infoView.setBackgroundColor(getResources().getColor(R.color.white));
				infoView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ZWAnnotationImageInfoViewGroup view = (ZWAnnotationImageInfoViewGroup)v;
						showDeleteButton(view);
						return true;
					}
				});

				ZWImageButton b = deleteButtons.get(i);
				// The delete button reads this tag to know which image its info belongs to.
				b.setTag(button.getId() - 100);
				RelativeLayout.LayoutParams layoutParams =
						(RelativeLayout.LayoutParams) infoView.getLayoutParams();
				layoutParams.width = ElreVan_Api_Utility.dip2px(100);
				layoutParams.height = ElreVan_Api_Utility.dip2px(80);

				// Every shown slot is reset to its inflated margins, since the add button may have
				// moved any of them during an earlier opening with fewer infos.
				layoutParams.leftMargin = infoPositions.get(i).leftMargin;
				layoutParams.topMargin = infoPositions.get(i).topMargin;

				infoView.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams info =
						(RelativeLayout.LayoutParams) infoView.getLayoutParams();
				// Tile margins are relative to the group, whose left edge lies at parentCenter.x -
				// width/2. With centre x 215, group width 400 and tile margin 20, the tile starts
				// at surface x 215 + 20 - 200 = 35.
				rect.union(new Rect(parentCenter.x + info.leftMargin - parentLayout.width / 2,
						parentCenter.y + info.topMargin - parentLayout.height / 2, parentCenter.x
								+ info.leftMargin - parentLayout.width / 2 + info.width,
						parentCenter.y + info.topMargin - parentLayout.height / 2 + info.height));
			}
			// With fewer than six infos, the next free slot becomes the add tile, and the
			// increment makes count - 1 that slot. For example, two infos use slot 2, which is
			// shifted by (50dp, 0).
			if (count < 6) {
				count++;
				ZWAnnotationImageInfoViewGroup addInfoView = imageInfoViews.get(count - 1);
				addConnectionLine = connectionLines.get(count - 1);
				addConnectionLine.setVisibility(fastView ? View.GONE : View.VISIBLE);
				addInfoView.imageIndex = button.getId() - 100;
				addInfoView.setInfoType(2);
				RelativeLayout.LayoutParams layoutParams =
						(RelativeLayout.LayoutParams) addInfoView.getLayoutParams();
				layoutParams.width = ElreVan_Api_Utility.dip2px(30);
				layoutParams.height = ElreVan_Api_Utility.dip2px(30);
				layoutParams.leftMargin =
						infoPositions.get(count - 1).leftMargin + infoOffsets.get(count - 1).leftMargin;
				layoutParams.topMargin =
						infoPositions.get(count - 1).topMargin + infoOffsets.get(count - 1).topMargin;
				addInfoView.setLayoutParams(layoutParams);
				addInfoView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				addInfoView.setClickable(true);
				// The add tile's long-click listener is removed so it cannot open a delete button.
				addInfoView.setOnLongClickListener(null);
				addInfoView.setLongClickable(false);

				layoutParams = (RelativeLayout.LayoutParams) addInfoView.getLayoutParams();
				rect.union(new Rect(parentCenter.x + layoutParams.leftMargin - parentLayout.width / 2,
						parentCenter.y + layoutParams.topMargin - parentLayout.height / 2,
						parentCenter.x + layoutParams.leftMargin - parentLayout.width / 2
								+ layoutParams.width,
						parentCenter.y + layoutParams.topMargin - parentLayout.height / 2
								+ layoutParams.height));
				this.addInfoView = addInfoView;
				// In fast view the add tile is GONE, but it was still laid out and counted in
				// rect.
				this.addInfoView.setVisibility(fastView ? View.GONE : View.VISIBLE);
			} else {
				// Null fields tell setFastView that this opening has no add tile.
				this.addInfoView = null;
				addConnectionLine = null;
			}

			// set container view
			setVisibility(View.VISIBLE);
			getContainerView().setVisibility(View.VISIBLE);

			// move to suitable position
			int surfaceWidth = ElreVan_Api_Utility.getSurfaceWidth();
			int surfaceHeight = ElreVan_Api_Utility.getSurfaceHeight();
			Point newCenter = new Point(parentCenter);
			boolean showAnimation = false;
			// Only one horizontal and one vertical correction is applied. If rect.left is 4 with
			// edgeMargin 10, the centre moves 6 to the right.
			if(rect.left < edgeMargin){
				newCenter.x += edgeMargin-rect.left;
				parentLayout.leftMargin = newCenter.x- parentLayout.width/2;
				showAnimation = true;
			}else if (rect.right > surfaceWidth - edgeMargin ) {
				// This puts the right bound at surfaceWidth - edgeMargin. With surface 1000,
				// rect.right 1030, edgeMargin 10 and centre 900, the result is 1000 - 140 = 860, a
				// shift of 40 to the left.
				newCenter.x = surfaceWidth-(rect.right + edgeMargin - newCenter.x);
				parentLayout.leftMargin = newCenter.x- parentLayout.width/2;
				showAnimation = true;
			}
			if (rect.top < edgeMargin) {
				newCenter.y += (edgeMargin - rect.top);
				parentLayout.topMargin = newCenter.y- parentLayout.height/2;
				showAnimation = true;
			} else if (rect.bottom > surfaceHeight - edgeMargin ) {
				newCenter.y = surfaceHeight -(rect.bottom + edgeMargin - newCenter.y);
				parentLayout.topMargin = newCenter.y-parentLayout.height/2;
				showAnimation = true;
			}
			if(showAnimation){
				// The drawing is panned by the same delta, so the marker under the moved overlay
				// stays aligned. The outer margins are then recomputed to keep the group's size.
				ZWDwgJni.dolly(newCenter.x - parentCenter.x, newCenter.y - parentCenter.y);
				ZWDwgJni.exitPanZoom();
				parentLayout.rightMargin = ElreVan_Api_Utility.getSurfaceWidth()-parentLayout.leftMargin- parentLayout.width;
				parentLayout.bottomMargin = ElreVan_Api_Utility.getSurfaceHeight()-parentLayout.topMargin- parentLayout.height;
				setLayoutParams(parentLayout);
			}
		}
	}
	/**
	 * Entering delete mode only disables clicks on all six tiles. Leaving it re-enables click and
	 * long click on all six tiles and hides every delete button.
	 */
	private void setDeleteMode(boolean deleteMode){
		this.deleteMode = deleteMode;
		if(deleteMode){
			for(ZWAnnotationImageInfoViewGroup view : imageInfoViews){
				view.setClickable(false);
				view.setLongClickable(false);
			}
		}else{
			for(ZWAnnotationImageInfoViewGroup view : imageInfoViews){
				view.setClickable(true);
				view.setLongClickable(true);
			}
			for(View view:deleteButtons){
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Removes all markers from the grandparent and hides this group, but leaves the container view
	 * as it is.
	 */
	public void clearImageButtons() {
		
		ViewGroup parentView = getParentView();
		for(View view:imageButtons){
			parentView.removeView(view);
		}
		imageButtons = new ArrayList<ZWImageButton>();
		setVisibility(View.INVISIBLE);
	}

	public void updateImageLocations() {
		if(exit)
			return;
		for (View button : imageButtons) {
			// Each marker is re-centred on the position the native layer reports for its image
			// index.
			float[] pos = ZWDwgJni.getAnnotationImageLocation(button.getId() - 100);
			RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) button.getLayoutParams();
			layoutParams.leftMargin = (int) (pos[0] - layoutParams.width / 2);
			layoutParams.topMargin = (int) (pos[1] - layoutParams.height / 2);
			layoutParams.rightMargin =
					ElreVan_Api_Utility.getSurfaceWidth() - layoutParams.leftMargin
							- layoutParams.width;
			layoutParams.bottomMargin =
					ElreVan_Api_Utility.getSurfaceHeight() - layoutParams.topMargin
							- layoutParams.height;
			button.setLayoutParams(layoutParams);
		}
	}

	public View getContainerView() {
		// Created lazily and inserted at child index 1 of the grandparent at full size. Being
		// clickable, it takes taps outside the overlay and closes it.
		if (containerView == null) {
			
			ViewGroup parentView = getParentView();
			containerView = new View(getContext());
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			parentView.addView(containerView, 1, layoutParams);
			containerView.setVisibility(View.INVISIBLE);
			containerView.setClickable(true);
			containerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeOverlay();
				}
			});
		}
		return containerView;
	}

	public void selectImage(int index) {
		// A non-negative index closes any open overlay and opens the marker whose id is 100 +
		// index. A negative index rebuilds all markers.
		if(index>=0){
			ZWImageButton imageButton = null;
			for(int i=0;i<imageButtons.size();i++){
				if(imageButtons.get(i).getId() == 100+index){
					imageButton = imageButtons.get(i);
					break;
				}
			}
			closeOverlay();
			openImage(imageButton);
		}else{
			clearImageButtons();
			refreshImageButtons();
		}
	}

	public void refreshImageButtons() {
		ViewGroup parentView = getParentView();
		for(View view:imageButtons){
			parentView.removeView(view);
		}
		imageButtons = new ArrayList<ZWImageButton>();
		getContainerView().setVisibility(View.INVISIBLE);

		// The old markers are removed even when exit is set. Only the creation of new ones is
		// skipped.
		if (exit)
			return;
		int count = ZWDwgJni.getAnnotaionImageCount();
		for (int i = 0; i < count; i++) {
			ZWImageButton button = new ZWImageButton(getContext());
			float[] pos = ZWDwgJni.getAnnotationImageLocation(i);
			LayoutParams layoutParams =
					new LayoutParams(ElreVan_Api_Utility.dip2px(30), ElreVan_Api_Utility.dip2px(30));
			// Each 30dp marker is centred on its image location. For example, a location at x 300
			// with a 60px marker gives a left margin of 270.
			layoutParams.leftMargin = (int) (pos[0] - layoutParams.width / 2);
			layoutParams.topMargin = (int) (pos[1] - layoutParams.height / 2);
			button.setBackgroundResource(R.drawable.icon_edit_photowithbg);
			button.setId(100 + i);
			parentView.addView(button, layoutParams);
			imageButtons.add(button);
			button.setClickable(true);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openImage(v);
				}
			});
		}
	}

	public void closeOverlay() {
		// Closing takes two steps when in delete mode: the first call only leaves delete mode, and
		// the next one restores the markers and hides the overlay.
		if (deleteMode) {
			setDeleteMode(false);
		} else {
			for (View view : imageButtons) {
				view.setVisibility(View.VISIBLE);
			}
			getContainerView().setVisibility(View.INVISIBLE);
			setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onFinishInflate() {
		if(isInEditMode())
			return;

		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage1));
		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage2));
		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage3));
		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage4));
		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage5));
		imageInfoViews.add((ZWAnnotationImageInfoViewGroup)findViewById(R.id.annotationImage6));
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
		for(View view : imageInfoViews){
			RelativeLayout.LayoutParams info = (RelativeLayout.LayoutParams) view.getLayoutParams();
			infoPositions.add(new MarginOffset(info.leftMargin, info.topMargin));
		}
		// Add-tile offsets per slot. Slots 0 and 1 need no shift.
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(0), ElreVan_Api_Utility.dip2px(0)));
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(0), ElreVan_Api_Utility.dip2px(0)));
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(50), ElreVan_Api_Utility.dip2px(0)));
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(70), ElreVan_Api_Utility.dip2px(35)));
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(70), ElreVan_Api_Utility.dip2px(50)));
		infoOffsets.add(new MarginOffset(ElreVan_Api_Utility.dip2px(30), ElreVan_Api_Utility.dip2px(50)));
	}
	public void setExit(boolean exit) {
		this.exit = exit;
	}
	public void setFastView(boolean fastView) {
		// The flag is stored even when exit is set, so the next openImage uses it.
		this.fastView = fastView;
		if(exit)
			return;
		
		int count = ZWDwgJni.getAnnotaionImageInfoCount();
		for(int i=0; i<count; i++){
			ZWAnnotationImageInfoViewGroup infoView = imageInfoViews.get(i);
			infoView.setFastView(fastView);
		}
		// The add tile is only toggled while the overlay is shown and the last opening created
		// one.
		if(getVisibility()==View.VISIBLE && addInfoView != null){
			addInfoView.setVisibility(this.fastView ? View.GONE : View.VISIBLE);
			addConnectionLine.setVisibility(this.fastView ? View.GONE : View.VISIBLE);
		}
	}
}

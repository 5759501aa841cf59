/*
 * Collects a text comment and up to eight images for a note issue and posts them as one HTML
 * comment. Tapping an image button opens the image picker, and onActivityResult stores the scaled
 * bitmap in that button's slot, with pendingIndex carrying the slot across the call. Done starts
 * uploadImage, which uploads slots one at a time, keeps each returned URL in imageUrls and, after
 * the last slot, calls submitComment to build and send the HTML. The FragmentType argument decides
 * whether a result finishes the host activity or pops this fragment and notifies its target
 * fragment. Progress is shown through the static queue in ZWNoteInfoActivity.
 */
package com.BraroTra.ZWCAD.PDF;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import app.file.FileUtils;
import com.BraroTra.ZWCAD.Utilities.LocaleManager;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.ImagePicker.ZWImagePickerActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ApiClient;
import com.BraroTra.ZWCAD.Utilities.ApiClient.JsonResponseCallback;
import com.BraroTra.ZWCAD.Utilities.PathUtils;
import com.loopj.android.http.RequestParams;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZWIssueCommentFragment extends Fragment implements View.OnClickListener {

	private TextView commentText;
	/**
	 * bitmaps holds the picked images by slot; imageUrls has one entry per slot, where an empty
	 * string means that slot still has to be uploaded.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<String> imageUrls = null;
	private ArrayList<ImageButton> imageButtons = new ArrayList<ImageButton>();
	
	/**
	 * pendingIndex is the slot whose button opened the picker, -1 otherwise; imageCount is how
	 * many slots, counted from 0, uploadImage and submitComment walk through.
	 */
	private int pendingIndex = -1;
	private int imageCount = 0;
	
	/**
	 * uploading blocks a second Done tap while a chain of requests is running; hideProgress clears
	 * it.
	 */
	private boolean uploading = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Eight empty entries, one per image button, so later code can call set() by slot index.
        if (imageUrls == null) {
        	imageUrls = new ArrayList<String>();
            for (int i = 0; i < 8; ++i) {
            	imageUrls.add("");
            }
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issuecommentview, container, false);

        commentText = (TextView) view.findViewById(R.id.issueCommentText);
        commentText.setHint(R.string.TypeTextHere);

        imageButtons.add((ImageButton)view.findViewById(R.id.addImage1));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage2));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage3));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage4));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage5));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage6));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage7));
		imageButtons.add((ImageButton)view.findViewById(R.id.addImage8));
		
		// All eight buttons share this fragment as their listener; onClick tells them apart by
		// their list position.
		for (int i = 0; i < imageButtons.size(); ++i) {
			ImageButton button = imageButtons.get(i);
			button.setOnClickListener(this);
		}

        View doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (uploading) return;
				uploading = true;

				hideKeyboard();
				showProgress();
	    		uploadImage(0);
	    	}
		});

        View cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// For FragmentType 0 the activity is finished with RESULT_CANCELED; for other
				// types the fragment is popped and its target fragment gets RESULT_CANCELED, so
				// that case needs a target.
				if(getArguments().getInt("FragmentType") == 0){
		        	getActivity().setResult(Activity.RESULT_CANCELED);
		        	getActivity().finish();
		        } else {
		        	getActivity().getFragmentManager().popBackStack();
		        	getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
		        }
	    	}
		});
        
        return view;
	}
	
	@Override
	public void onClick(View v) {
		pendingIndex = imageButtons.indexOf(v);
		Intent intent = new Intent(getActivity(), ZWImagePickerActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
        	if (resultCode == Activity.RESULT_OK) {
        		// The picker's result must carry an ImageItem under SelectImageItem and an
        		// IsOrigion flag, which skips scaling.
        		ImageItem item = (ImageItem) data.getExtras().getSerializable("SelectImageItem");
        		boolean isOriginal = data.getExtras().getBoolean("IsOrigion");
        		Bitmap bitmap = scaleBitmap(item, isOriginal);
        		if (bitmap != null) {
        			imageButtons.get(pendingIndex).setImageBitmap(bitmap);
        			// A slot at or past imageCount is inserted and an earlier slot is replaced;
        			// either way its URL is cleared so the new image gets uploaded.
        			if (pendingIndex >= imageCount) {
        				bitmaps.add(pendingIndex, bitmap);
        			} else {
        				bitmaps.set(pendingIndex, bitmap);
        			}
        			imageUrls.set(pendingIndex, "");
        			// Picking into the first empty slot grows imageCount by one and, below eight,
        			// shows the next button; for example, filling slot 2 with imageCount 2 makes
        			// imageCount 3 and reveals the fourth button.
        			if (pendingIndex == imageCount && imageCount < imageButtons.size()) {
        				++imageCount;
        				// the last button has no next button to reveal
        				if (imageCount < imageButtons.size()) {
        					imageButtons.get(imageCount).setVisibility(View.VISIBLE);
        				}
        			}
        		}
        	}
        	// Reset after every result for this request, including a cancelled pick.
        	pendingIndex = -1;
        }
	}
	
	private void uploadImage(final int index) {
		// Slots are sent strictly one after another through the response callback, which matters
		// because every slot is written to the same temp file path.
		if (index == imageCount) {
			submitComment();
			return;
		}
		
		// Slots that already have a URL from an earlier attempt are skipped, so after a failure a
		// new Done tap uploads only what is left.
		if (!imageUrls.get(index).equalsIgnoreCase("")) {
			uploadImage(index + 1);
			return;
		}
		
		String imagePath = saveBitmapToFile(index);
		if (imagePath == null) {
			hideProgress();
			LocaleManager.showMessage(R.string.CommentFailed);
			return;
		}
		ApiClient.getInstance().uploadFile(imagePath, "image.jpeg", new JsonResponseCallback() {
			@Override
			public void onResponse(JSONObject json, ServerError e) {
				if (e != null) {
					hideProgress();
					LocaleManager.showError(e, R.string.CommentFailed);
					return;
				}

				// A response without webUrl counts as a failure.
				String urlString = json.optString("webUrl", "");
				if (urlString.equalsIgnoreCase("")) {
					hideProgress();
					LocaleManager.showMessage(R.string.CommentFailed);
					return;
				}

				imageUrls.set(index, urlString);
				uploadImage(index + 1);
			}
		});
	}
	
	private void submitComment() {
		// The text becomes a div followed by an empty div, and each image becomes an img tag in
		// slot order; both are HTML-escaped, so a comment a<b is sent as
		// <div>a&lt;b</div><div></div>.
		String comment = commentText.getEditableText().toString();
		String content = "";
		if (comment != null && !comment.equalsIgnoreCase("")) {
			content = content + String.format("<div>%s</div><div></div>", TextUtils.htmlEncode(comment));
		}
		for(int i = 0; i < imageCount; i++){
			content = content + String.format("<img class=\"previewPhoto\" src=\"%s\">", TextUtils.htmlEncode(imageUrls.get(i)));
		}
		
		final ZWPDFNoteItem pdfNoteItem = (ZWPDFNoteItem)this.getArguments().getSerializable("PDFItem");//捕捉批注消息
		Bundle bundle = this.getArguments();
		
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("issueCode", pdfNoteItem.getIssueUUID());
		params.put("issueNo", pdfNoteItem.getIssueNo());
		params.put("fileCode", bundle.getString("fileCode"));
		
		ApiClient.getInstance().addComment(params, new JsonResponseCallback() {
			
			@Override
			public void onResponse(JSONObject json, ServerError e) {
				hideProgress();
				if (e != null) {
					LocaleManager.showError(e, R.string.CommentFailed);
					return;
				}
				
				// A transport error and a state other than 1 both end in the failure message; only
				// state 1 closes the screen.
				int statusCode = json.optInt("state");
				if(statusCode == 1){
					LocaleManager.showMessage(R.string.CommentSuccessful);
					// For type 0 the note goes back to the activity's caller under PDFItem;
					// otherwise the target fragment gets RESULT_OK with an empty Intent.
					if(getArguments().getInt("FragmentType") == 0){
						Intent data = new Intent();
						data.putExtra("PDFItem", pdfNoteItem);
						getActivity().setResult(Activity.RESULT_OK, data);
	    				getActivity().finish();
					} else {
						getActivity().getFragmentManager().popBackStack();
						Intent data = new Intent();
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
				}else {
					LocaleManager.showMessage(R.string.CommentFailed);
				}
			}
		});
	}
	
	private void showProgress() {
        // Runs through the queue kept by ZWNoteInfoActivity, using whatever activity the queue
        // holds when the task runs.
        ZWNoteInfoActivity.progressHelper.post(new Runnable() {
            @Override
            public void run() {
            	ActivityHelper.showProgress(ZWNoteInfoActivity.progressHelper.getActivity());
            }
        });
	}

	private void hideProgress() {
        // Every failure path and the final response pass through here, so clearing uploading here
        // lets Done be tapped again.
        uploading = false;
        ZWNoteInfoActivity.progressHelper.post(new Runnable() {
            @Override
            public void run() {
            	ActivityHelper.hideProgress(ZWNoteInfoActivity.progressHelper.getActivity());
            }
        });
	}
	
	private String saveBitmapToFile(int index) {
		// The temp path is reused for each image, so any old file there is removed first.
		String path = FileUtils.getTempImagePath();
		if (FileUtils.exists(path)) {
			FileUtils.delete(path);
		}
		
		File file = new File(FileUtils.getTempImagePath());
        FileOutputStream fOut = null;
        try {
        	file.createNewFile();
        	fOut = new FileOutputStream(file);

        	// JPEG at quality 45; any exception while writing makes the method return null, which
        	// uploadImage treats as failure.
        	bitmaps.get(index).compress(Bitmap.CompressFormat.JPEG, 45, fOut);
        	
        	fOut.flush();
        	fOut.close();
        } catch (Exception e) {
        	return null;
        } finally {
        	if (fOut != null) {
        		try {
        			fOut.close();
        		} catch (Exception ignored) {
        		}
        	}
        }
        
        return path;
	}
	
	private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The keyboard is hidden only when some view in the window has focus.
        if (getActivity().getWindow().getCurrentFocus() != null) {
        	imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

	private Bitmap scaleBitmap(ImageItem item, boolean isOriginal) {
    	String path = item.path;
    	if (!PathUtils.fileExists(path)) {
    		return null;
    	}
    	
    	Bitmap bitmap = BitmapFactory.decodeFile(path);
    	if (isOriginal) {
    		return bitmap;
    	}
    	
    	// The longer side is capped at 1280 pixels and the ratio is kept, using the size reported
    	// by the picker rather than the decoded bitmap: 4000x3000 becomes 1280x960 and 3000x4000
    	// becomes 960x1280. A square image takes the else branch, and the unscaled bitmap is
    	// recycled once a scaled copy exists.
    	if ((float)item.width / (float)item.height > 1) {
    		if (item.width < 1280) {
    			return bitmap;
    		}
    		float maxSize = 1280;
    		Bitmap result = Bitmap.createScaledBitmap(bitmap, (int) maxSize, (int) (item.height * maxSize / item.width), false);
    		bitmap.recycle();
    		return result;
    	} else {
    		if(item.height < 1280) {
    			return bitmap;
    		}
        	
    		float maxSize = 1280;
    		Bitmap result = Bitmap.createScaledBitmap(bitmap, (int) (item.width * maxSize / item.height), (int) maxSize, false);
    		bitmap.recycle();
    		return result;
    	}
    }
}

/*
 * Scans local storage for supported files on a background task and shows its progress in a dialog
 * whose only button is Cancel. ScanTask builds a metadata tree from rootPath down. It keeps
 * supported files and only the folders that end up with children, then grafts the tree under the
 * SD card client's entry for the same path. ScanTask is static and holds no fragment reference, so
 * it posts progress and completion to the main activity holder and finds the fragment by its tag
 * "ZWSearchProgressFragment". Results go to the target fragment, or to the fragment tagged
 * "SlidingMenuTag" when no target is set.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.Local.ZWSdCardClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

import java.io.File;
import java.util.ArrayList;

public final class ZWSearchProgressFragment extends ZWBaseDialogFragment {
	/**
	 * Shared by all instances and refilled each time onCreateDialog runs; isIgnoredFolder compares
	 * lowercased names, so entries must be lowercase.
	 */
	private static ArrayList<String> ignoredFolderNames = new ArrayList<String>();

	private ProgressBar progressBar;
	private ScanTask searchTask;

	private void populateIgnoredNames() {
		ignoredFolderNames.clear();
		ignoredFolderNames.add("tencent");
		ignoredFolderNames.add("android");
		ignoredFolderNames.add("smagazine");
		ignoredFolderNames.add("com.autodesk.autocadws");
		ignoredFolderNames.add("openfeint");
		ignoredFolderNames.add("mimarket");
		ignoredFolderNames.add("mybook66");
		ignoredFolderNames.add("miui");
		ignoredFolderNames.add("dcim");
		ignoredFolderNames.add("mipush");
		ignoredFolderNames.add("kugou");
		ignoredFolderNames.add("sina");
		ignoredFolderNames.add("netease");
		ignoredFolderNames.add("mcd3");
		ignoredFolderNames.add("cn.coupon.kfc");
	}

	/**
	 * Splits on "/" and matches from the fourth segment on: "/mnt/sdcard/dcim" splits into "",
	 * "mnt", "sdcard", "dcim", gives "dcim" and returns true, while a path with fewer than four
	 * segments is never ignored.
	 */
	private static boolean isIgnoredFolder(String path) {
		String[] sd = path.split("/");

		if (sd.length < 4) {
			return false;
		}

		int index = path.indexOf(sd[3]);

		// Takes the text from where that segment first occurs to the end, so anything deeper is
		// part of the name and a nested path does not match a single list entry.
		String name = path.substring(index).toLowerCase();

		return ignoredFolderNames.contains(name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setId(1);

		populateIgnoredNames();

		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops the scan first, then reports RESULT_CANCELED, so a late completion does
				// not follow the cancel.
				if (searchTask != null) {
					searchTask.cancel(true);
				}

				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
				} else {
					// Used when onSaveInstanceState has cleared the target.
					getFragmentManager().findFragmentByTag("SlidingMenuTag").onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
				}
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Searching)
				.setView(progressBar)
				.setNegativeButton(getString(R.string.Cancel), negativeListener)
				.create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private void finishWithResult() {
		// The dialog may already be gone when the scan finishes, so it is dismissed only if
		// present.
		if (getDialog() != null) {
			getDialog().dismiss();
		}

		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		} else {
			getFragmentManager().findFragmentByTag("SlidingMenuTag").onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Clearing the target before state is saved means a re-created dialog reports through the
		// "SlidingMenuTag" lookup instead.
		setTargetFragment(null, -1);

		super.onSaveInstanceState(outState);
	}

	private static class ScanTask extends AsyncTask<Void, Integer, String> {
		private ZWMetaData rootMeta;
		private ZWMetaData topFolderMeta;
		private ZWClient sdCard;
		private String rootPath;
		/**
		 * Progress is processedCount over totalCount, both counted in entries, not bytes.
		 */
		private int totalCount;
		private int processedCount;

		@Override
		protected String doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			rootMeta = new ZWMetaData();
			rootMeta.setName(rootPath);
			rootMeta.setSortMode(3);
			rootMeta.setType("Folder");
			sdCard = new ZWSdCardClient();

			// Runs the whole recursive scan on the background thread; the returned string is
			// always null, and the result lives in rootMeta.
			scanFolder(rootMeta);

			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled scan leaves the SD card client's tree untouched.
			if (isCancelled()) {
				return;
			}

			ZWClient sdCardClient = ClientManager.getInstance().getSdCardClient();

			ZWMetaData metaData = sdCardClient.getMeta(rootPath);
			// Replaces the existing entry's children wholesale, then re-parents each one so parent
			// links point into the client's tree instead of the scan's root.
			metaData.setChildren(rootMeta.getChildren());

			for (ZWMetaData meta : rootMeta.getChildren()) {
				meta.setParent(metaData);
			}

			ClientManager.getInstance().reloadSdCardPaths();

			sdCardClient.loadBookmarkFiles();

			// Looked up by tag at run time because the fragment may have been re-created or
			// removed since the scan started.
			ZWMainActivity.activityHolder.post(new Runnable() {
			   @Override
			   public void run() {
				   ZWSearchProgressFragment progressFragment = (ZWSearchProgressFragment)ZWMainActivity.activityHolder.getActivity().getFragmentManager().findFragmentByTag("ZWSearchProgressFragment");
				   if (progressFragment != null) {
					   progressFragment.finishWithResult();
				   }
			   }
			});
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			if (isCancelled()) {
				return;
			}

			ZWMainActivity.activityHolder.post(new Runnable() {
				@Override
				public void run() {
					ZWSearchProgressFragment progressFragment = (ZWSearchProgressFragment)ZWMainActivity.activityHolder.getActivity().getFragmentManager().findFragmentByTag("ZWSearchProgressFragment");
					if (progressFragment != null) {
						progressFragment.updateProgress(values[0]);
					}
				}
			});
		}

		private void scanFolder(ZWMetaData metaData) {
			if (isCancelled()) {
				return;
			}

			String rootLocalPath = sdCard.rootLocalPath();
			File file = new File(rootLocalPath + metaData.getName());

			// A missing, non-directory or unreadable path returns before a children list is set.
			if (!(file.exists() &&
					file.isDirectory() &&
					file.canRead())) {
				return;
			}
			metaData.setModifyDate(file.lastModified());
			File[] subFiles = file.listFiles();
			if (subFiles == null) {
				return;
			}

			metaData.setChildren(new ArrayList<ZWMetaData>());

			// Counts the root's entries plus the entries of each readable, writable subfolder: 2
			// root entries and one such folder holding 3 gives 5, so the third counted entry
			// publishes 60.
			if (metaData == rootMeta) {
				totalCount = subFiles.length;

				for (File subFile : subFiles) {
					if (subFile.isDirectory()) {
						if (subFile.canRead() && subFile.canWrite()) {
							if (subFile.list() != null) {
								totalCount += subFile.list().length;
							}
						}
					}
				}
			}

			for (File subFile : subFiles) {
				if (isCancelled()) {
					System.gc();
					return;
				}

				// Only entries of the root and of the current top-level folder move the bar. They
				// are counted before the filters below, so skipped entries still advance it.
				if (metaData == rootMeta || metaData == topFolderMeta) {
					publishProgress((int)((++processedCount / (float)totalCount) * 100));
				}

				// Drops entries that cannot be both read and written, and files whose type
				// isFileSupported rejects.
				if (!subFile.canRead() ||
						!subFile.canWrite() ||
						(subFile.isFile() && !ZWFileTypeManager.isSupportedFile(subFile.getPath()))) {
					continue;
				}

				String path = StringUtils.relativePath(subFile.getPath(), rootLocalPath);
				// Names starting with "." are treated as hidden and skipped.
				if (StringUtils.lastPathComponent(path).startsWith(".")) {
					continue;
				}

				// Ignored folders are never scanned as a whole and are always skipped after this
				// block.
				if (subFile.isDirectory() && isIgnoredFolder(subFile.getPath())) {
					// Of the ignored folders, only Tencent's received-files folder is scanned.
					if (subFile.getName().equalsIgnoreCase("Tencent")) {
						// Builds a two-level entry: the ignored folder holding only its
						// received-files subfolder, which alone is scanned.
						String qqFolderPath = subFile.getPath() + "/QQfile_recv";
						File QQFie = new File(qqFolderPath);

						if (QQFie.exists() && QQFie.isDirectory()) {
							ZWMetaData meta = new ZWMetaData();
							meta.setSortMode(3);
							meta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
							meta.setName(path);
							meta.setType("Folder");
							meta.setContentType(StringUtils.getFileExtension(subFile.getName()));
							meta.setModifyDate(subFile.lastModified());
							meta.setContentLength(subFile.length());
							meta.setParent(metaData);

							String path1 = StringUtils.relativePath(QQFie.getPath(), rootLocalPath);
							ZWMetaData qqMeta = new ZWMetaData();
							qqMeta.setSortMode(3);
							qqMeta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
							qqMeta.setName(path1);
							qqMeta.setType("Folder");
							qqMeta.setContentType(StringUtils.getFileExtension(QQFie.getName()));
							qqMeta.setModifyDate(QQFie.lastModified());
							qqMeta.setContentLength(QQFie.length());

							meta.getChildren().add(qqMeta);
							qqMeta.setParent(meta);
							scanFolder(qqMeta);
							// The wrapper is added only if the subfolder scan found something.
							if (qqMeta.getChildren().size() == 0) {
								continue;
							}
							metaData.getChildren().add(meta);
						}

					}

					continue;
				}

				ZWMetaData dirMeta = new ZWMetaData();
				dirMeta.setSortMode(3);
				dirMeta.setSyncState(ZWMetaData.ZWSyncType.SynNone);
				dirMeta.setName(path);
				dirMeta.setType(subFile.isDirectory() ? "Folder" : null);
				dirMeta.setContentType(StringUtils.getFileExtension(subFile.getName()));
				dirMeta.setModifyDate(subFile.lastModified());
				dirMeta.setContentLength(subFile.length());

				if (subFile.isDirectory()) {
					if (metaData == rootMeta) {
						// Marks the top-level folder being scanned, so its entries drive the
						// progress bar.
						topFolderMeta = dirMeta;
					}
					scanFolder(dirMeta);
					// Empty folders are pruned; files skip this check and are always kept once
					// past the filters.
					if (dirMeta.getChildren().size() == 0) {
						continue;
					}
				}

				metaData.getChildren().add(dirMeta);
				dirMeta.setParent(metaData);
			}

			System.gc();

			// Sorts once every child has been added.
			metaData.sortChildren();
		}
	}
}

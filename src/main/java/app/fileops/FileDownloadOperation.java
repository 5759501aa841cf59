/*
 * Before the fetch, start makes sure a folder named after the parent exists under both the local
 * root and the thumbnail root. complete stamps the local copy with the meta's modify date, clears
 * its thumbnail and marks the meta downloaded. onResult passes each error it gets to
 * markDownloadFailed before the base handling.
 */
package app.fileops;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;

/**
 * Fetches the source file from its client into the client's local root.
 */
public class FileDownloadOperation extends FileOperation
{

	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		String localPath = getSourceClient().rootLocalPath();
		localPath = ZWString.stringByAppendPathComponent(localPath,
				getSourceFile().getParent().getName());
		// The directory is created only when missing, so repeated downloads into the same parent
		// leave it in place.
		if (!ElreVan_Api_FileManager.fileExistAtPath(localPath))
		{
			ElreVan_Api_FileManager.createDirectoryAtPath(localPath);
		}
		// The thumbnail root gets the same parent-named folder as the local root.
		localPath = getSourceClient().thumbImageRootPath();
		localPath = ZWString.stringByAppendPathComponent(localPath,
				getSourceFile().getParent().getName());
		if (!ElreVan_Api_FileManager.fileExistAtPath(localPath))
		{
			ElreVan_Api_FileManager.createDirectoryAtPath(localPath);
		}
		getSourceClient().loadFileForOperation(this);
	}

	@Override
	public void cancel()
	{
		// The base cancel runs first; then the client stops the transfer and rechecks the file's
		// sync state.
		super.cancel();
		getSourceClient().cancelLoadFileForOperation(this);
		getSourceClient().checkFileSyncState(getSourceFile());
	}

	@Override
	public void complete()
	{
		String localPath = getSourceClient().rootLocalPath();
		localPath = ZWString.stringByAppendPathComponent(localPath,
				getSourceFile().getName());
		// The local copy takes the meta's modify date, its thumbnail is deleted and the meta is
		// marked downloaded, all before the base complete runs.
		ElreVan_Api_FileManager.setModifiedDateForPath(getSourceFile().getModifyDate(),
				localPath);
		getSourceClient().deleteMetaThumbImage(localPath, getSourceFile());
		getSourceFile().setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
		super.complete();
	}

	@Override
	public void onResult(ErrorInfo error)
	{
		getSourceFile().markDownloadFailed(error);
		super.onResult(error);
	}

}

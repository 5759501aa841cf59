/*
 * Saves the source client's data via saveForOperation; on completion it makes sure the local root
 * and thumbnail folders exist, marks the root as first viewed and saves its folder info before
 * reporting success.
 */
package app.fileops;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

public class SaveFileOperation extends FileOperation
{
	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);
		getSourceClient().saveForOperation(this);
	}

	@Override
	public void complete()
	{
		String path = getSourceClient().rootLocalPath();
		if (!ElreVan_Api_FileManager.fileExistAtPath(path))
			ElreVan_Api_FileManager.createDirectoryAtPath(path);

		path = getSourceClient().thumbImageRootPath();
		if (!ElreVan_Api_FileManager.fileExistAtPath(path))
			ElreVan_Api_FileManager.createDirectoryAtPath(path);

		getSourceClient().getRootMeta().markFirstViewed();
		getSourceClient().getRootMeta().saveFolderInfo();
		super.complete();
	}
}

/*
 * Opens the source client through openFromActivityForOperation, first showing a re-authentication
 * dialog when the client needs a new login or requestReAuth was called. On completion it makes
 * sure the client's local root and thumbnail folders exist and marks the root as first viewed.
 * setHost must be called before start, since both branches pass host on.
 */
package app.fileops;

import com.ElreVan.Api.Fragment.Dialog.ZWReOAuthFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.R;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

public class OpenFileOperation extends FileOperation
{
	private boolean reAuthRequested = false;
	private boolean reAuthShown = false;
	private ActivityTaskQueue host;

	@Override
	public void start(OperationListener listener)
	{
		super.start(listener);

		// string resource ids of the re-authentication dialog title
		int titleRes = 0;
		// needReOAuth takes priority over a requested re-auth. The static titleId and
		// pendingAction fields on ZWReOAuthFragment carry the chosen title and the open action to
		// the dialog.
		if (getSourceClient().needReOAuth())
		{
			titleRes = R.string.ClientUpgradeAndLoginAgain;
		}
		else if (reAuthRequested)
		{
			if (getSourceClient().isBasicAuthentication())
				titleRes = R.string.AuthenticateFailedAndLoginAgain;
			else
				titleRes = R.string.AuthenticateExpired;
		}

		if (titleRes != 0)
		{
			reAuthShown = true;
			final ZWReOAuthFragment fragment = new ZWReOAuthFragment();
			ZWReOAuthFragment.titleId = titleRes;
			ZWReOAuthFragment.pendingAction = new ZWReOAuthFragment.ActionCallback()
			{
				@Override
				public void onAction()
				{
					getSourceClient().openFromActivityForOperation(OpenFileOperation.this, host);
				}
			};
			host.post(new Runnable()
			{
				@Override
				public void run()
				{
					fragment.setCancelable(false);
					fragment.show(host.getActivity().getFragmentManager(), null);
				}
			});
		}
		else
		{
			getSourceClient().openFromActivityForOperation(this, host);
		}
	}

	@Override
	public void onResult(ErrorInfo error)
	{
		super.onResult(error);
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

		// Client settings are saved only after the re-auth dialog has been shown.
		if (reAuthShown)
			ClientManager.getInstance().saveClients();
		getSourceClient().getRootMeta().markFirstViewed();
		super.complete();
	}

	public void requestReAuth()
	{
		reAuthRequested = true;
	}

	public void setHost(ActivityTaskQueue host)
	{
		this.host = host;
	}
}

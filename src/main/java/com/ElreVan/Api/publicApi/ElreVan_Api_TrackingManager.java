/*
 * Provides a replaceable tracking logger: setInstance or the application context supplies an
 * implementation, and otherwise a default is made whose logTrackingInfo ignores its input. The
 * three public constants give int values for its type argument.
 */
package com.ElreVan.Api.publicApi;

public class ElreVan_Api_TrackingManager
{
	public	static final	int	sTypeFunction = 0;
	public	static final	int	sTypeOperation = 1;
	public	static final	int	sTypeCrash = 2;
	
	private	static	ElreVan_Api_TrackingManager	sInstance;
	
	public	static	void	setInstance(ElreVan_Api_TrackingManager instance)
	{
		sInstance = instance;
	}
	
	public	static	ElreVan_Api_TrackingManager	shareInstance()
	{
		synchronized	(ElreVan_Api_TrackingManager.class)
		{
			if(sInstance == null)
			{
				sInstance = ElreVan_Api_ApplicationContext.getInstance().getTrackingManager();
			}
			
			if(sInstance == null)
			{
				sInstance = new ElreVan_Api_TrackingManager();
			}
		}
		return sInstance;
	}

	/*
	 * log the user's operation; does nothing by default
	 */
	public	void	logTrackingInfo(final int type ,String description)
	{
	
	}
	
}

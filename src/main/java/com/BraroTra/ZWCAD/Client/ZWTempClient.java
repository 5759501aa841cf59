/*
 * Client over the cache directory, with type 105 and root sort mode 2. It reports that files
 * should not be modified and uses an empty thumbnail root path.
 */
package com.BraroTra.ZWCAD.Client;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

public class ZWTempClient extends ZWClient
{
    private static final long serialVersionUID = 1L;
    
    public ZWTempClient()
    {
        setClientType(105);
        getRootMeta().setSortMode(2);
    }
    
    @Override
    public String rootLocalPath()
    {
        return ElreVan_Api_FileManager.getCacheDirectory();
    }
    
    @Override
    public boolean shouldModifyFile()
    {
        return false;
    }
    
    @Override
    public String thumbImageRootPath()
    {
        return "";
    }
}

/*
 * Callback contract invoked once the requested permissions are confirmed as held.
 */
package com.ElreVan.Api.Utilities;

public interface ZWPermissionInterface {
    void success();
}

/*
 * STAND-IN for the vendor's account, cloud and team server (not part of this project); see
 * StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

final class VendorApi {
	private VendorApi() {
	}

	static void register(HttpServer http, File root) {
	}
}

/*
 * STAND-IN for the cloud providers' storage servers (not part of this project); see
 * StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

final class ProviderApis {
	private ProviderApis() {
	}

	static void register(HttpServer http, File root) {
	}
}

/*
 * STAND-IN for the servers the app talks to (not part of this project): one small program on
 * loopback that answers the vendor's account, cloud and team API (VendorApi) and the cloud
 * providers' storage APIs (ProviderApis), keeping files in a folder on disk. Sign-in, tokens and
 * code redemption are plain stand-ins that never grant premium.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInServer {
	private final HttpServer http;

	private StandInServer(HttpServer http) {
		this.http = http;
	}

	/**
	 * Starts the server on loopback at the given port (0 takes a free one), keeping its files in
	 * the given folder.
	 */
	public static StandInServer start(int port, File root) throws Exception {
		root.mkdirs();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		VendorApi.register(http, root);
		ProviderApis.register(http, root);
		http.start();
		return new StandInServer(http);
	}

	/**
	 * The address the app's settings take, e.g. http://127.0.0.1:8090.
	 */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		ProviderApis.stop(http);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File root = new File(args.length > 1 ? args[1] : "target/standin");
		StandInServer server = start(port, root);
		System.out.println("Stand-in server at " + server.url() + ", files in " + root.getAbsolutePath());
	}
}

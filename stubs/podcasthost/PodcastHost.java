/*
 * Stand-in for the podcast host that the app's fixed podcast URL names, which no machine here
 * reaches. It serves each file of the folder it is given under /Podcast/<file name> and answers 404
 * for a name the folder doesn't have. The app reaches it through Java's standard proxy settings:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Start: java stubs/podcasthost/PodcastHost.java <folder> <port>
 */
package podcasthost;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PodcastHost {
	private static final String PATH = "/Podcast/";

	/** Serves the folder on the loopback port (0 picks a free one) until stopped. */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(PATH.length());
			File file = new File(folder, name);
			if (name.contains("/") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(file.toPath(), body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " under " + PATH + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}

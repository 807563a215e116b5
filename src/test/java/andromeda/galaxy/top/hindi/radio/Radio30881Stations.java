package andromeda.galaxy.top.hindi.radio;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;

/**
 * For the tests of Radio30881 to Radio30888: the playlist entries that the stations expand are
 * fetched from a server on 127.0.0.1, named as the HTTP proxy. Starting, the PlaylistManager run
 * and playing go through Radio30889Test's helpers.
 */
public abstract class Radio30881Stations {

	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("[playlist]\nNumberOfEntries=1\nFile1=" + Radio30889Test.RELAY + "\nTitle1=Relay\n").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}

/*
 * Stand-in for the product's firmware update server (the address in the setting minifisher.firmware_url,
 * read by manager/UpdateManager.downloadImage), which can't be had here. It serves a firmware description
 * XML (version, name, path, length; see service/FwParseXmlService) and the firmware image from the files
 * given to it: a GET whose path ends in the XML file's name gets the XML, one ending in the image file's
 * name gets the image, anything else 404. The XML's <path> should name this server's image URL.
 * It listens on 127.0.0.1 only and logs each request. cutImageAt(n) makes the image's reply stop after n bytes
 * (its header still gives the whole length) and the connection close, as a link lost midway.
 *
 *   java stubs/server/UpdateServer.java [--port 8089] --xml FILE --image FILE
 *
 * Tests: UpdateServer s = new UpdateServer(8089, xmlPath, imagePath).start(); ... s.log(); s.stop();
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateServer {
	private final int port;
	private final Path xml, image;
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private volatile int cut = -1;

	public UpdateServer(int port, Path xml, Path image) {
		this.port = port;
		this.xml = xml;
		this.image = image;
	}

	/** The image's reply stops after `bytes` bytes from now on; -1 sends it whole. */
	public UpdateServer cutImageAt(int bytes) {
		cut = bytes;
		return this;
	}

	public synchronized UpdateServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			Path f = p.endsWith("/" + xml.getFileName()) ? xml
					: image != null && p.endsWith("/" + image.getFileName()) ? image : null;
			byte[] body = f == null ? new byte[0] : Files.readAllBytes(f);
			int sent = f == image && cut >= 0 ? Math.min(cut, body.length) : body.length;
			log.add(ex.getRequestMethod() + " " + p + " -> " + (f == null ? 404 : 200) + " " + sent);
			ex.sendResponseHeaders(f == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body, 0, sent);
			}
		});
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8089;
		String x = null, im = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--xml")) x = args[i + 1];
			else if (args[i].equals("--image")) im = args[i + 1];
		}
		if (x == null || im == null || args.length % 2 != 0) {
			System.err.println("usage: java stubs/server/UpdateServer.java [--port 8089] --xml FILE --image FILE");
			System.exit(2);
		}
		new UpdateServer(port, Paths.get(x), Paths.get(im)).start();
		System.out.println("update server on http://127.0.0.1:" + port + "/ serving " + x + " and " + im);
		new java.util.concurrent.CountDownLatch(1).await();
	}
}

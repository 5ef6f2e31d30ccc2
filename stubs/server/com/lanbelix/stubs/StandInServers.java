package com.lanbelix.stubs;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starts the stand-ins for every server the app talks to on one MockWebServer at 127.0.0.1:443
 * with TLS, and answers each request by its Host header: the FDSN event services (FdsnStandIn),
 * the earthquake stream at ioo-ws.example (EarthquakeStreamStandIn), the REST backend at
 * ioo.example (IooStandIn), the channels at ws.example and chat.example (ChannelStandIn). The
 * *.example hosts require an X-API-Key header (any value). The JVM must be given
 * -Djdk.net.hosts.file=stubs/hosts; start() makes a certificate for those host names once (per class loader)
 * and names a trust store holding its root in the javax.net.ssl.trustStore properties, so it must
 * run before the app builds its OkHttpClient. Port 443 needs root. The catalogue is
 * stubs/catalogue.json from the working directory, or the file named by -Dstubs.catalogue.
 */
public final class StandInServers {

	private static final String[] HOSTS = {
			"ioo-ws.example", "ioo.example", "ws.example", "chat.example", "earthquake.usgs.gov",
			"www.seismicportal.eu", "service.iris.edu", "webservices.rm.ingv.it", "service.geonet.org.nz",
	};

	/**
	 * Held so that its level stays: MockWebServer otherwise logs every request.
	 */
	private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

	private static HandshakeCertificates certificates;
	private static MockWebServer server;

	private final IooStandIn ioo = new IooStandIn();
	private final ChannelStandIn channels = new ChannelStandIn();

	/**
	 * Starts the servers unless they run already; the felt reports and comments start empty.
	 */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		if (certificates == null)
			certificates = certify();
		LOG.setLevel(Level.WARNING);
		StandInServers standIns = new StandInServers();
		MockWebServer s = new MockWebServer();
		s.useHttps(certificates.sslSocketFactory(), false);
		s.setProtocols(List.of(Protocol.HTTP_1_1));
		s.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return standIns.dispatch(request);
			}
		});
		s.start(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443);
		server = s;
	}

	public static synchronized void stop() throws IOException {
		if (server != null)
			server.shutdown();
		server = null;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in servers listen on 127.0.0.1:443 for " + String.join(", ", HOSTS));
		Thread.currentThread().join();
	}

	private static HandshakeCertificates certify() throws IOException {
		HeldCertificate root = new HeldCertificate.Builder()
				.certificateAuthority(0)
				.commonName("Stand-in servers root")
				.build();
		HeldCertificate.Builder builder = new HeldCertificate.Builder()
				.signedBy(root)
				.commonName("Stand-in servers");
		for (String host : HOSTS)
			builder.addSubjectAlternativeName(host);
		File file = File.createTempFile("stand-in-trust", ".p12");
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			store.setCertificateEntry("stand-in-root", root.certificate());
			store.store(out, "stand-in".toCharArray());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return new HandshakeCertificates.Builder()
				.heldCertificate(builder.build(), root.certificate())
				.build();
	}

	private MockResponse dispatch(RecordedRequest request) {
		String host = request.getHeader("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		try {
			if (FdsnStandIn.HOSTS.containsKey(host))
				return FdsnStandIn.query(FdsnStandIn.HOSTS.get(host), request);
			if (host.endsWith(".example") && request.getHeader("X-API-Key") == null)
				return text(401, "X-API-Key header missing");
			switch (host) {
				case "ioo-ws.example":
					return EarthquakeStreamStandIn.upgrade(request);
				case "ioo.example":
					return ioo.dispatch(request);
				case "ws.example":
				case "chat.example":
					return channels.upgrade(host, request);
				default:
					return text(404, "No stand-in for host " + host);
			}
		} catch (IOException e) {
			return text(500, e.toString());
		} catch (RuntimeException e) {
			return text(400, "Bad Request: " + e);
		}
	}

	static MockResponse text(int code, String body) {
		return new MockResponse().setResponseCode(code)
				.setHeader("Content-Type", "text/plain; charset=utf-8")
				.setBody(body);
	}

	static MockResponse json(int code, JsonElement body) {
		return new MockResponse().setResponseCode(code)
				.setHeader("Content-Type", "application/json; charset=utf-8")
				.setBody(body.toString());
	}
}

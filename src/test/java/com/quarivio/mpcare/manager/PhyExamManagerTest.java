/*
 * Runs PhyExamManager's saveReport and getReport against a local HttpServer that gzips its JSON
 * answer whenever the request accepts gzip, and checks that each call hands back the uncompressed
 * text. setUp points SDKTool at the server's port and sets the SDK third id. tearDown restores the
 * host URL saved in host and clears the id. saveReport returns its answer directly. getReport
 * answers through callbacks, so the test collects the answer in an AtomicReference and waits for
 * it.
 */
package com.quarivio.mpcare.manager;

import static org.junit.Assert.assertEquals;

import com.belrevex.bloodpressure.AppTestSupport;
import com.quarivio.mpcare.common.util.SDKTool;
import com.quarivio.mpcare.module.http.Url;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against a host that compresses its answer whenever the request accepts gzip, as HTTP allows. */
@RunWith(RobolectricTestRunner.class)
public class PhyExamManagerTest {

	/**
	 * Every request under /pulse/ gets this body, and each test expects it back byte for byte.
	 */
	private static final String REPORT = "{\"code\":2000,\"message\":\"ok\",\"data\":{\"id\":\"10001\"}}";

	/**
	 * Read before setUp redirects the SDK, so that tearDown can put the usual host back.
	 */
	private final String host = Url.SDK_HOST;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the host URL is built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pulse/", exchange -> {
			byte[] body = REPORT.getBytes(StandardCharsets.UTF_8);
			String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			// Compression depends only on the request header, so a client that asks for gzip must
			// decode it to pass.
			if (accepted != null && accepted.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				// The gzip stream is closed before its bytes are read, because closing writes the
				// trailer the reader needs.
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// The declared length is that of the body actually sent, compressed or not.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		SDKTool.setHostUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		BaseActivity.setThirdId("sdk-member-7");
	}

	@After
	public void tearDown() {
		server.stop(0);
		SDKTool.setHostUrl(host);
		BaseActivity.setThirdId(null);
	}

	@Test
	public void aSavedReportIsReadAsText() {
		assertEquals(REPORT, PhyExamManager.getInstance().saveReport("120|80|70", "00", "172", "66", "45", "male", "DVN-BP01"));
	}

	@Test
	public void aReportLookedUpIsReadAsText() {
		// Sets up the HTTP client before getReport, which answers through the two callbacks
		// instead of returning.
		SDKTool.initHttp(RuntimeEnvironment.getApplication());
		AtomicReference<String> answer = new AtomicReference<>();
		PhyExamManager.getInstance().getReport(RuntimeEnvironment.getApplication(), answer::set, error -> answer.set("error " + error), "10001");

		// An error lands as "error ..." text, so a failed lookup shows up as a mismatch here
		// rather than a hang.
		assertEquals(REPORT, AppTestSupport.waitFor(answer::get));
	}
}

/*
 * Stands in for the studio's picture site (pics.example / photos.example) the app reads for its
 * daily pictures. HTTPS on port 443 of this machine. Serves:
 *   /day01/                          the index page: after its last backtick "day01,NNNN,..." carries
 *                                    the picture count NNNN (as the app parses it)
 *   /site/pics0F/day01/N.jpg         picture N (1..COUNT; F = 2 for 251..750, else 1) as a small
 *                                    placeholder JPEG: one solid shape in a colour set by N
 *   anything else                    404
 * Its key and certificate (for pics.example, photos.example, google.com) are made with keytool on
 * first start in DIR/site.p12, also the trust store the app's JVM is given (password changeit).
 * Run: java stubs/site/picsite/PicSite.java [DIR]   (DIR defaults to target/picsite)
 */
package picsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PicSite {
	public static final int COUNT = 359;
	static final char[] PASS = "changeit".toCharArray();
	static final Pattern PIC = Pattern.compile("/site/pics0([12])/day01/(\\d+)\\.jpg");

	private final HttpsServer server;

	private PicSite(HttpsServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "target/picsite"));
		System.out.println("picture site up on port 443");
	}

	/** Makes the keystore in dir if missing and serves on port 443 until stop(). */
	public static PicSite start(File dir) throws Exception {
		File ks = keyStore(dir);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", PicSite::handle);
		server.start();
		return new PicSite(server);
	}

	public void stop() {
		server.stop(0);
	}

	static File keyStore(File dir) throws Exception {
		File ks = new File(dir, "site.p12");
		if (!ks.exists()) {
			dir.mkdirs();
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "picsite",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=pics.example",
					"-ext", "SAN=dns:pics.example,dns:photos.example,dns:google.com",
					"-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "changeit", "-keypass", "changeit")
					.inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		return ks;
	}

	static void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = null;
		if (path.equals("/day01/") || path.equals("/day01")) {
			body = indexPage().getBytes(Charset.forName("BIG5"));
			type = "text/html; charset=big5";
		} else {
			Matcher m = PIC.matcher(path);
			if (m.matches()) {
				int n = Integer.parseInt(m.group(2));
				int folder = (n >= 251 && n <= 750) ? 2 : 1;
				if (n >= 1 && n <= COUNT && folder == Integer.parseInt(m.group(1))) {
					body = picture(n);
					type = "image/jpeg";
				}
			}
		}
		if (body == null) {
			body = "not found".getBytes("US-ASCII");
			ex.sendResponseHeaders(404, body.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String indexPage() {
		return "<html><head><title>每日一圖</title></head><body>\n"
				+ "<p>day01 `day01," + String.format("%04d", COUNT) + ",pics01-pics02,jpg</p>\n"
				+ "</body></html>\n";
	}

	/** A 240x160 JPEG: a solid disc, square or diamond (by n % 3) whose hue steps with n. */
	static byte[] picture(int n) throws java.io.IOException {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x30, 0x30, 0x30));
		g.fillRect(0, 0, 240, 160);
		g.setColor(Color.getHSBColor((n * 0.382f) % 1f, 0.8f, 0.95f));
		if (n % 3 == 0) {
			g.fillOval(60, 20, 120, 120);
		} else if (n % 3 == 1) {
			g.fillRect(60, 20, 120, 120);
		} else {
			g.fillPolygon(new int[] { 120, 180, 120, 60 }, new int[] { 20, 80, 140, 80 }, 4);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}

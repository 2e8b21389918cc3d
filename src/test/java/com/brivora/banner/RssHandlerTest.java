/*
 * Tests how the ad feed is read. Three tests run RssHandler over inline XML through parse and
 * check how an ERROR ad, the Click value and blank or indented fields come out. The fourth serves
 * a feed from a local HTTP server and counts the requests RssParserSax makes for one parse.
 */
package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/**
 * The ad feed rules the banner rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RssHandlerTest {

	/**
	 * Runs the handler over the XML with the default SAX parser factory and returns the ads it
	 * collected.
	 */
	private List<AdInfo> parse(String xml) throws Exception {
		RssHandler handler = new RssHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getAds();
	}

	@Test
	public void anErrorAdIsListedAsNull() throws Exception {
		// An ad whose Format is ERROR still takes a place in the list, as a null entry.
		List<AdInfo> ads = parse("<Ads><Ad><Format>ERROR</Format></Ad></Ads>");
		assertEquals(1, ads.size());
		assertNull(ads.get(0));
	}

	@Test
	public void clickIsSplitAtTheQuestionMark() throws Exception {
		AdInfo ad = parse("<Ads><Ad><Format>banner</Format>"
				+ "<Click>http://www.ads.example/campaigns/click.php?http://www.ads.example/aplec.html</Click></Ad></Ads>").get(0);
		// The text after the '?' becomes clickFinal. clickBrivora is expected to keep the part up
		// to and including the '?', but with a fixed target in place of the feed's.
		assertEquals("http://www.ads.example/aplec.html", ad.getClickFinal());
		assertEquals("http://www.ads.example/campaigns/click.php?http://www.google.com", ad.getClickBrivora());

		// Without '?' the value is the ad's page alone, and the ad is still read.
		ad = parse("<Ads><Ad><Format>banner</Format><Click>http://www.ads.example/aplec.html</Click></Ad></Ads>").get(0);
		assertEquals("http://www.ads.example/aplec.html", ad.getClickFinal());
		assertNull(ad.getClickBrivora());
	}

	@Test
	public void anIndentedAdTakesTrimmedValuesAndTheDefaultsForBlankInAndOut() throws Exception {
		// The line breaks and tabs between the tags are whitespace text. The ad must still come
		// out with trimmed values, and In and Out, which are blank here, take "1" and "0".
		AdInfo ad = parse("<Ads>\n\t<Ad>\n\t\t<Format>banner</Format>\n\t\t<In> </In>\n\t\t<Out>\n\t\t</Out>\n"
				+ "\t\t<Pixel>http://www.ads.example/pixel.png</Pixel>\n\t</Ad>\n</Ads>").get(0);
		assertEquals("1", ad.getIn());
		assertEquals("0", ad.getOut());
		assertEquals("http://www.ads.example/pixel.png", ad.getPixel());
	}

	@Test
	public void aParseFetchesTheFeedOnce() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back through getAddress. The
		// server listens on the loopback address only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			byte[] body = "<Ads><Ad><Format>banner</Format></Ad></Ads>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			List<AdInfo> ads = new RssParserSax("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ server.getAddress().getPort() + "/").parse();
			assertEquals("banner", ads.get(0).getFormat());
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}
}

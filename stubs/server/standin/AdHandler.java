/*
 * Stand-in for the ad server of the banner library (com.brivora.banner): its campaign address
 * www.ads.example/campaigns/givemecatand.php answers one <Ad> for any zone and format. The ad's
 * image, its landing page and its tracking pixel are plain data files under
 * stubs/server/data/www.ads.example/, served by StandInServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AdHandler implements HttpHandler {

	/** The ad, in the element names that RssHandler reads; Click is "<ad server click>?<landing page>". */
	public static final String AD =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<Ads>\n"
		+ "\t<Ad>\n"
		+ "\t\t<Format>banner</Format>\n"
		+ "\t\t<Image>http://www.ads.example/banner.png</Image>\n"
		+ "\t\t<Click>http://www.ads.example/campaigns/click.php?http://www.ads.example/aplec.html</Click>\n"
		+ "\t\t<In>6</In>\n"
		+ "\t\t<Out>0</Out>\n"
		+ "\t\t<Pixel>http://www.ads.example/pixel.png</Pixel>\n"
		+ "\t</Ad>\n"
		+ "</Ads>\n";

	/** The ad served; a test may set another and set AD back. */
	public static volatile String ad = AD;

	public AdHandler() {
	}

	public void handle(HttpExchange ex) throws IOException {
		StandInServer.send(ex, 200, "text/xml; charset=utf-8", ad.getBytes(StandardCharsets.UTF_8));
	}
}

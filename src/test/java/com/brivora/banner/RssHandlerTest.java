package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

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

	private List<AdInfo> parse(String xml) throws Exception {
		RssHandler handler = new RssHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getAds();
	}

	@Test
	public void anErrorAdIsListedAsNull() throws Exception {
		List<AdInfo> ads = parse("<Ads><Ad><Format>ERROR</Format></Ad></Ads>");
		assertEquals(1, ads.size());
		assertNull(ads.get(0));
	}

	@Test
	public void clickIsSplitAtTheQuestionMark() throws Exception {
		AdInfo ad = parse("<Ads><Ad><Format>banner</Format>"
				+ "<Click>http://www.ads.example/campaigns/click.php?http://www.ads.example/aplec.html</Click></Ad></Ads>").get(0);
		assertEquals("http://www.ads.example/aplec.html", ad.getClickFinal());
		assertEquals("http://www.ads.example/campaigns/click.php?http://www.google.com", ad.getClickBrivora());
	}
}

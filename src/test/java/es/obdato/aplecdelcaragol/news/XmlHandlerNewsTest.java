/*
 * Parses fixed RSS strings with a SAX parser and XmlHandlerNews, then checks the NewsPiece fields
 * it builds. The handler hands its result out through the static XmlHandlerNews.getNews(), so
 * parse reads it only after the parse has ended. The size check of one in the second test relies
 * on that list holding only the latest parse.
 */
package es.obdato.aplecdelcaragol.news;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/**
 * The feed rules the news job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlHandlerNewsTest {

	/**
	 * The channel has its own title and link before the single item, and the item's CDATA
	 * description mixes the forms <br> and <br />.
	 */
	private static final String FEED = "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
			+ "<title>Channel</title><link>http://festival.example/</link>"
			+ "<item><title>Piece</title><link>http://festival.example/p</link>"
			+ "<description><![CDATA[One<br>Two<br />Three]]></description>"
			+ "<pubDate>Fri, 18 May 2012 09:00:00 +0200</pubDate><dc:creator>Comissió</dc:creator>"
			+ "<enclosure url=\"http://festival.example/images/news1.png\" type=\"image/png\"/></item>"
			+ "</channel></rss>";

	private List<NewsPiece> parse(String xml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new XmlHandlerNews());
		return XmlHandlerNews.getNews();
	}

	@Test
	public void itemTakesDateCreatorEnclosureUrlAndDescriptionLines() throws Exception {
		NewsPiece piece = parse(FEED).get(0);
		// Fri, 18 May 2012 09:00:00 +0200
		assertEquals(1337324400000L, piece.getPubDate());
		assertEquals("Comissió", piece.getCreator());
		assertEquals("http://festival.example/images/news1.png", piece.getPathImage());
		// Both break forms become "\n", and nothing else is added around the three words.
		assertEquals("One\nTwo\nThree", piece.getDescription());
	}

	@Test
	public void channelTitleAndLinkAreIgnored() throws Exception {
		List<NewsPiece> news = parse(FEED);
		assertEquals(1, news.size());
		// The item's title and link are the ones kept, not the channel's "Channel" and site link
		// that come first.
		assertEquals("Piece", news.get(0).getTitle());
		assertEquals("http://festival.example/p", news.get(0).getLink());
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * The festival backend's data lists (colles.php, actes.php, infrastructures.php): answers the
 * data file backend/<file> as it is (the lng parameter is not used: one language of data).
 * With md=1 it answers whether its data is newer than the posted form field "date" (the app's
 * latest stored modifieddate, "yyyy-MM-dd HH:mm:ss"): "higher" when the latest modifieddate of
 * the file is later, or when no date is posted; "lower" otherwise.
 */
public class BackendHandler implements HttpHandler {

	private final String file;

	public BackendHandler(String file) {
		this.file = file;
	}

	public void handle(HttpExchange ex) throws IOException {
		File data = new File(new File(StandInServer.dataDir(), "backend"), file);
		if (!data.isFile()) {
			StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("1".equals(StandInServer.params(ex.getRequestURI().getRawQuery()).get("md"))) {
			String date = StandInServer.params(new String(StandInServer.readBody(ex), StandardCharsets.UTF_8))
					.get("date");
			String latest = latestModifiedDate(data);
			boolean higher = date == null || date.isEmpty() || latest.compareTo(date) > 0;
			StandInServer.send(ex, 200, "text/plain; charset=utf-8",
					(higher ? "higher" : "lower").getBytes(StandardCharsets.UTF_8));
			return;
		}
		StandInServer.send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(data.toPath()));
	}

	/** The latest modifieddate of the file's items ("" when none); the dates compare as text. */
	static String latestModifiedDate(File data) throws IOException {
		try {
			NodeList dates = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
					.getElementsByTagName("modifieddate");
			String latest = "";
			for (int i = 0; i < dates.getLength(); i++) {
				String date = dates.item(i).getTextContent().trim();
				if (date.compareTo(latest) > 0) latest = date;
			}
			return latest;
		} catch (Exception e) {
			throw new IOException("Bad data file " + data, e);
		}
	}
}

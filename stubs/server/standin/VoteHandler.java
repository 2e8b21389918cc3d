package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The festival's vote service: POST api.example/REST/vote/<idColla> with a form field "email"
 * counts one vote for that colla and answers {"count":"N"}, N being its votes now. The counts
 * start from the votes that the backend's colles data (backend/colles.xml) gives each colla,
 * or from 0 when that file or the colla is missing, and live as long as the server.
 */
public class VoteHandler implements HttpHandler {

	/** Votes per idColla, read from the data on first use. */
	private static Map<String, Integer> counts;

	public VoteHandler() {
	}

	public void handle(HttpExchange ex) throws IOException {
		String idColla = ex.getRequestURI().getPath().substring("/REST/vote/".length());
		String email = StandInServer.params(new String(StandInServer.readBody(ex), StandardCharsets.UTF_8)).get("email");
		if (!"POST".equals(ex.getRequestMethod()) || idColla.isEmpty() || email == null || email.isEmpty()) {
			StandInServer.send(ex, 400, "text/plain", "POST email to /REST/vote/<idColla>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int count;
		synchronized (VoteHandler.class) {
			count = count(idColla) + 1;
			counts.put(idColla, count);
		}
		StandInServer.send(ex, 200, "application/json", ("{\"count\":\"" + count + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** The votes of each colla in backend/colles.xml (elements colla, idColla, votes); none if it is missing. */
	private static Map<String, Integer> startingVotes() {
		Map<String, Integer> votes = new HashMap<String, Integer>();
		File file = new File(StandInServer.dataDir(), "backend/colles.xml");
		if (!file.isFile()) return votes;
		try {
			NodeList colles = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("colla");
			for (int i = 0; i < colles.getLength(); i++) {
				Element colla = (Element) colles.item(i);
				String id = text(colla, "idColla");
				String n = text(colla, "votes");
				votes.put(id, n.isEmpty() ? 0 : Integer.parseInt(n));
			}
		} catch (Exception e) {
			throw new RuntimeException("reading " + file, e);
		}
		return votes;
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/** The count of votes the server holds for a colla now (what its next answer builds on). */
	public static synchronized int count(String idColla) {
		if (counts == null) counts = startingVotes();
		Integer votes = counts.get(idColla);
		return votes == null ? 0 : votes;
	}
}

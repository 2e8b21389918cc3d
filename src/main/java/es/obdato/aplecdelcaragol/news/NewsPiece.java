package es.obdato.aplecdelcaragol.news;

/**
 * One piece of news, an item of the festival's RSS feed, as read by XmlHandlerNews and stored in
 * the news table. pubDate is the item's date in milliseconds (the time of the parse when the feed's
 * date does not parse); pathImage is the url of the item's enclosure.
 */
public class NewsPiece {

	/**
	 * The detail screen fills only title, description and pathImage. The other fields keep their
	 * defaults there: null, or 0 for pubDate.
	 */
	private String title;
	private String link;
	private String description;
	private long pubDate;
	private String creator;
	private String guid;
	private String pathImage;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * The item's guid; the parse does not read it, so it stays null.
	 */
	public String getGuid() {
		return guid;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

}

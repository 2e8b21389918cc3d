package es.obdato.aplecdelcaragol.colles;

/**
 * One colla (group) of the festival, as the backend sends it and as the colles table stores it.
 * Every field is kept as the text it came in, coordinates and votes included.
 */
public class Colla {

	/**
	 * Setters take any text, null included; nothing in this class parses or checks a field.
	 */
	private String id_colla;
	private String name;
	private String foundedin;
	private String president;
	private String shield;
	private String description;
	private String history;
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo5;
	private String latitude;
	private String longitude;
	private String published;
	private String modified_date;
	/**
	 * Kept as text like the rest, so any counting or sorting by votes needs parsing first.
	 */
	private String votes;

	public String getId_colla() {
		return id_colla;
	}

	public void setId_colla(String id_colla) {
		this.id_colla = id_colla;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFoundedin() {
		return foundedin;
	}

	public void setFoundedin(String foundedin) {
		this.foundedin = foundedin;
	}

	public String getPresident() {
		return president;
	}

	public void setPresident(String president) {
		this.president = president;
	}

	/**
	 * Address of the shield image.
	 */
	public String getShield() {
		return shield;
	}

	public void setShield(String shield) {
		this.shield = shield;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	/**
	 * Addresses of the five photos; an empty one means no photo.
	 */
	public String getPhoto1() {
		return photo1;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public String getPhoto3() {
		return photo3;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public String getPhoto4() {
		return photo4;
	}

	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}

	public String getPhoto5() {
		return photo5;
	}

	public void setPhoto5(String photo5) {
		this.photo5 = photo5;
	}

	/**
	 * Latitude in degrees, as text.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Longitude in degrees, as text.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	/**
	 * Date of the last change on the backend; the sync sends the newest one to ask for newer data.
	 */
	public String getModified_date() {
		return modified_date;
	}

	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

}

package es.obdato.aplecdelcaragol.events;

/**
 * One event ("acte") of the programme, as read from the events XML or from the events table.
 * Every field is kept as the text it arrives in: day and hour as "yyyy-MM-dd HH:mm:ss",
 * latitude and longitude in degrees (empty when the event has no place on the map).
 */
public class Event {

	/**
	 * Setters take any text unchecked, null included, so the formats above hold only as far as the
	 * source keeps them.
	 */
	private String id_event;
	private String name;
	private String description;
	private String day;
	private String hour;
	private String organize;
	private String collaborates;
	private String place;
	private String latitude;
	private String longitude;
	private String published;
	private String modified_date;

	public String getId_event() {
		return id_event;
	}

	public void setId_event(String id_event) {
		this.id_event = id_event;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getOrganize() {
		return organize;
	}

	public void setOrganize(String organize) {
		this.organize = organize;
	}

	public String getCollaborates() {
		return collaborates;
	}

	public void setCollaborates(String collaborates) {
		this.collaborates = collaborates;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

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

	public String getModified_date() {
		return modified_date;
	}

	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}

}

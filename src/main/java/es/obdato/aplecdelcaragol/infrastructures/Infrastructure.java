package es.obdato.aplecdelcaragol.infrastructures;

/**
 * An infrastructure of the festival (as read from the backend): its id in the server, name,
 * coordinates in decimal degrees as text (empty when it has none) and dates.
 */
public class Infrastructure {

	/**
	 * Setters take any text, null included.
	 */
	private String id_infrastructure;
	private String name;
	private String latitude;
	private String longitude;
	private String published;
	private String modified_date;

	public String getId_infrastructure() {
		return id_infrastructure;
	}

	public void setId_infrastructure(String id_infrastructure) {
		this.id_infrastructure = id_infrastructure;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Empty text means no place; MapInfrastructures leaves such rows off the map.
	 */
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

	public String getModified_date() {
		return modified_date;
	}

	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}
}

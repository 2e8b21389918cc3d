package es.obdato.aplecdelcaragol.map;

/**
 * What NavigationSaxHandler reads from a KML file: the placemark that holds the route.
 */
public class NavigationDataSet {

	private Placemark routePlacemark = null;

	/**
	 * The placemark whose LineString is the route; null when the file has none.
	 */
	public Placemark getRoutePlacemark() {
		return routePlacemark;
	}

	/**
	 * Set by NavigationSaxHandler at the end of a Placemark that held LineString coordinates; a
	 * later such placemark replaces an earlier one.
	 */
	public void setRoutePlacemark(Placemark routePlacemark) {
		this.routePlacemark = routePlacemark;
	}

	/**
	 * A KML placemark.
	 */
	public static class Placemark {

		/**
		 * The KML coordinates text: "lng,lat,height" tuples separated by white space.
		 */
		private String coordinates = null;

		public String getCoordinates() {
			return coordinates;
		}

		public void setCoordinates(String coordinates) {
			this.coordinates = coordinates;
		}
	}
}

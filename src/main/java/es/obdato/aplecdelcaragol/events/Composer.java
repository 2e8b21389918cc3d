/*
 * Public, mutable holder for one row of the events list: the event's name, raw hour text, place
 * and database id.
 */
package es.obdato.aplecdelcaragol.events;

public class Composer {

	
	public static final String TAG = Composer.class.getSimpleName();
	public String name;
    public String  hour;
    public String place;
    /**
     * The id stays a string; EventsActivity stores it as the row's view tag and later parses it to
     * a long.
     */
    public String id;
    public Composer(String name, String hour, String place, String id) {
        this.name = name;
        this.hour = hour;
        this.place = place;
        this.id = id;
        
    }
   


}

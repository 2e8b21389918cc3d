package es.obdato.aplecdelcaragol.events;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The programme as the events list shows it: titl holds one title per day ("Dia 07") and comp,
 * at the same index, the rows of that day. EventsActivity fills both before it builds its
 * adapter.
 */
public class Data {

	/** Section titles, one per day, in day order. */
	public static ArrayList<String> titl = new ArrayList<String>();

	/** The rows of each section; comp.get(i) belongs to titl.get(i). */
	public static ArrayList<Composer[]> comp = new ArrayList<Composer[]>();

	/**
	 * Pairs each title with the rows of its day, in the order the sections were added.
	 */
	public static List<Pair<String, List<Composer>>> getAllData() {
		List<Pair<String, List<Composer>>> res = new ArrayList<Pair<String, List<Composer>>>();
		for (int i = 0; i < titl.size(); i++) {
			// comp needs an entry for every title, or this throws. Each list is a fixed-size view
			// over the array stored in comp.
			res.add(new Pair<String, List<Composer>>(titl.get(i), Arrays.asList(comp.get(i))));
		}
		return res;
	}

}

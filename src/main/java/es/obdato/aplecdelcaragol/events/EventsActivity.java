/*
 * Shows the festival programme as a list grouped by day, with a pinned day header, and an ad
 * banner above it. onCreate reads the local event table into the static Data lists: day titles in
 * Data.titl and one Composer array per day in Data.comp. SectionComposerAdapter then takes those
 * sections from Data.getAllData() and presents them as one flat range of positions. Tapping a row
 * opens EventsDetailActivity for the event id kept in the row's tag. One second after creation,
 * the list scrolls toward the next upcoming event.
 */
package es.obdato.aplecdelcaragol.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivora.banner.AdNotification;
import com.brivora.banner.BrivoraBannerLib;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.events.list.SKSCustomListAdapter;
import es.obdato.aplecdelcaragol.events.list.SKSCustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EventsActivity extends Activity implements AdNotification{
	SKSCustomListView lsComposer;
	SectionComposerAdapter adapter;
	private Handler mHandler = new Handler();

	private final String publisherID = "PUBLISHER_ID_PLACEHOLDER";
	private int imgCerrarID=R.drawable.x ,
				imgLoadingID=R.drawable.mobalooimg,
				layout =R.id.RelativeEvents,
				bannerID = R.id.Banner;
	private ImageView image;
	private BrivoraBannerLib bl;
	private double longitud=0, latitud=0;
	/**
	 * Parses the stored hour text in yyyy-MM-dd HH:mm:ss form, and formatDateToString keeps only
	 * the time, so a stored time of 21:30:00 is shown as 21:30.
	 */
	private SimpleDateFormat formatStringToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatDateToString = new SimpleDateFormat("HH:mm");

    @Override
	@SuppressLint({ "NewApi", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventsactivity);
        ((AplecDelcaragolApplication)getApplication()).getTracker().trackPageView(AplecDelcaragolApplication.GOOGLE_ANALYTICS_CATEGORIA_PROGRAMA);

        // StrictMode exists from API level 9, hence the check; permitAll lets the UI thread run
        // the provider queries below without StrictMode penalties.
        if (Build.VERSION.SDK_INT > 8)
		{
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		}
		// A banner setup failure is only logged, so the list still loads without an ad.
		try {
			
			image = (ImageView)findViewById(R.id.Banner);
			bl = new BrivoraBannerLib(this, publisherID, mHandler,  longitud,  latitud,  image);
			bl.setAdNotificationListener(this);
			bl.setIds(this.imgCerrarID,this.imgLoadingID, this.layout, this.bannerID);
			bl.anuncio();
			
		} catch (Exception e) {
			Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: "+e.getMessage());
		}
		
		// Data's lists are static and outlive this activity, so they are cleared before refilling;
		// otherwise each recreation would append the days again.
		Data.comp.clear();
		Data.titl.clear();
		// The adapter reads Data.getAllData() when it is constructed, so Data must be filled
		// before the adapter is created.
		prepareEentsListView();
		lsComposer = (SKSCustomListView) findViewById(R.id.events_listview);
		lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.item_composer_header, lsComposer, false));

		lsComposer.setAdapter(adapter=new SectionComposerAdapter());

		lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapter, View view, int position,
		                            long id) {
		    	// The tag holds the event id string set in getAmazingView; it is parsed to a long
		    	// and appended to the event content URI.
		    	Intent iNewActivity = new Intent(EventsActivity.this, EventsDetailActivity.class).setData(ContentUris.withAppendedId(AplecDelcaragolApplication.EventP.CONTENT_URI,Long.valueOf((view.getTag()+""))));
		        startActivityForResult (iNewActivity,100);
		    }
		});
		
		// The next event's _id is used as a list position: _id 5 selects position 4. When no
		// future event exists the result is -1 and nothing is selected.
		lsComposer.postDelayed(new Runnable() {
			@Override
			public void run() {
				int SelEvent = getCurrentEvent();
				if (SelEvent  > 0) {
					lsComposer.setSelection(SelEvent -1);				
				}
			}
		}, 1000);
		
		
    }
    public int getCurrentEvent() {
    	int res = -1;
    	// Returns the first row, by _id, whose day lies after the current local time; column 0 of
    	// EventP.PROJECTION is read as its id.
    	Cursor c = this.getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, AplecDelcaragolApplication.EventP.PROJECTION, "datetime(day) > datetime('now','localtime') ", null, "_id ASC limit 1");
    	if (c.moveToNext()) {
    		res = c.getInt(0);
    	}
    	c.close();
    	return res;
    }
	private void prepareEentsListView() {
		// The selection string carries its own parentheses around a GROUP BY on month-day, giving
		// one row per calendar day sorted by day; column 1 is the two-digit day of the month, such
		// as 07.
		Cursor cursor = getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, new String[] {"_id"," strftime('%d',day )"}, " 1=1 ) GROUP BY (strftime('%m-%d', day)", null, "day");
		while(cursor.moveToNext()){
			Data.titl.add(cursor.getString(1));
		}
		cursor.close();
		// One section per day
		ArrayList<Composer> composers = new ArrayList<Composer>();
		
		for (int i = 0; i < Data.titl.size(); i++) {
			// Rows are matched by day of the month alone, using the bare title, such as 07, as the
			// argument.
			Cursor cur = getContentResolver().query(AplecDelcaragolApplication.EventP.CONTENT_URI, new String[] {"_id","name", "hour", "place" }, "strftime('%d',day) = ?", new String[] {Data.titl.get(i)}, "day");
			while(cur.moveToNext()){
			Composer composer = new  Composer(cur.getString(1), cur.getString(2),cur.getString(3),cur.getString(0));
				composers.add(composer);
			}
			// Each day's events become an array in Data.comp at the same index as that day's title
			// in Data.titl; composers is then cleared and reused for the next day.
			Data.comp.add(composers.toArray(new Composer[composers.size()]));
			composers.clear();
			cur.close();
		}
		// Titles are prefixed only after every query has run, because those queries need the bare
		// day number: 07 becomes the R.string.day text, a space, then 07.
		for (int i = 0; i < Data.titl.size(); i++) {
		Data.titl.set(i,getString(R.string.day)+" "+Data.titl.get(i) );
		}
		
		cursor.close();
	}
	@Override
	protected void onDestroy() {
		((AplecDelcaragolApplication)getApplication()).getTracker().dispatch();
		super.onDestroy();
	}
	
	/**
	 * Presents the day sections as one flat list in which position p belongs to the first section
	 * whose running total of sizes exceeds p. With sections of sizes 3 and 2, positions 0 to 2
	 * fall in day 0, and positions 3 and 4 fall in day 1 at indexes 0 and 1.
	 */
	class SectionComposerAdapter extends SKSCustomListAdapter {
		List<Pair<String, List<Composer>>> all = Data.getAllData();

		/**
		 * Sums the section sizes again on every call, using the data captured when the adapter was
		 * built.
		 */
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		/**
		 * c tracks the first position of the current section; a position past the end returns
		 * null, such as 5 with sizes 3 and 2.
		 */
		public Composer getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}
				c += all.get(i).second.size();
			}
			return null;
		}

		/**
		 * The position serves as the id; the event id travels in the row's tag instead.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// Both branches set the title so a recycled row always carries its own section's text;
			// only the header's visibility differs.
			if (displaySectionHeader) {
				view.findViewById(R.id.list_section_header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view.findViewById(R.id.list_section_header);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				TextView lSectionTitle = (TextView) view.findViewById(R.id.list_section_header);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
				view.findViewById(R.id.list_section_header).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;
			if (res == null) {
				// A row is inflated only when no recycled view is supplied.
				res = getLayoutInflater().inflate(R.layout.events_row, null);
			}

			final Composer composer = getItem(position);

			((TextView) res.findViewById(R.id.events_row_name))
					.setText(composer.name);
			// If the hour text does not match the stored format, the stack trace is printed and
			// the hour view keeps its earlier text, which on a recycled row belongs to another
			// event.
			try {
				((TextView) res.findViewById(R.id.events_row_hour_value))
						.setText(formatDateToString.format(formatStringToDate.parse(composer.hour)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			((TextView) res.findViewById(R.id.events_row_place_value))
					.setText(composer.place);
			res.setTag(composer.id);
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView) header;
			lSectionHeader.setText(getSections()[getSectionForPosition(position)]);

		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped, so -1 is treated as 0 and too large an index as
			// the last section. With sizes 3 and 2, section 1 returns 3.
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			// Reached only when there are no sections.
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			// -1 marks a position that lies outside every section.
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section titles are the first values of the pairs, in section order.
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}

	}
	@SuppressLint("NewApi")
	@Override
	public void didFailToReceiveAd() {
		
	}
	@SuppressLint("NewApi")
	@Override
	public void didReceiveAd() {
		
	}
	@Override
	protected void onPause() {
		// bl is null only when its constructor threw in onCreate.
		if (this.bl!=null){
			this.bl.stopAll();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts again the banner that onPause stopped.
		if (this.bl != null) {
			this.bl.restartAll();
		}
	}
	
}

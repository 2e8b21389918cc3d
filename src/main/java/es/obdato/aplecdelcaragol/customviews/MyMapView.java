/*
 * Subclass of MapView that, after each draw of its children, resets the zoom level to 21 whenever
 * it has risen above 21. Its onCreate and onDestroy hooks are empty.
 */
package es.obdato.aplecdelcaragol.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

public class MyMapView extends MapView {
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Keep the zoom level at most 21
		if (this.getZoomLevel()>21){
			this.getController().setZoom(21);
		}
	}

	public MyMapView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
 
    public MyMapView(final Context c, AttributeSet attr) {
        super(c, attr);
    }
 
    /**
     * Takes the API key directly, for a map built in code rather than inflated from a layout.
     */
    public MyMapView(final Context c, String apiKey) {
        super(c, apiKey);
    }
    
    public void onCreate(final Bundle savedInstanceState) {
    }
 
    protected void onDestroy () {
    }
}

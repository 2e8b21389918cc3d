package es.obdato.aplecdelcaragol.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host piece: lets the real {@link TabActivity} find and set up its TabHost. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}

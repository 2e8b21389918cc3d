package es.obdato.aplecdelcaragol.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host piece: lets the real {@link TabHost.TabSpec} build its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

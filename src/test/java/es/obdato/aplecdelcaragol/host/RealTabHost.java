package es.obdato.aplecdelcaragol.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host piece: lets the real {@link TabHost} run under Robolectric (whose own shadow hands out a
 * detached host with an empty TabWidget), so tabs are built and switched as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

/*
 * Callback interface whose two methods report whether an ad arrived or failed.
 */
package com.brivora.banner;

public interface AdNotification {
	public void didReceiveAd();
	public void didFailToReceiveAd();

}

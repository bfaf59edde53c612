/*
 * Reports whether the device has a connected active network, and false when there is no active
 * network at all.
 */
package libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet {
	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo rede = cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}
}

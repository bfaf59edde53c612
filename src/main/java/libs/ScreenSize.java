/*
 * Captures the pixel width and height of the activity's default display once, at construction.
 */
package libs;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenSize {
	private final int largura, altura;

	public ScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		largura = dm.widthPixels;
		altura = dm.heightPixels;
	}
}

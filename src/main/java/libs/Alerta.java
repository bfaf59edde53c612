/*
 * Shows the text as a long-duration toast in the given context.
 */
package libs;

import android.content.Context;
import android.widget.Toast;

public class Alerta {
	public static void tost(Context context, String texto) {
		Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
	}
}

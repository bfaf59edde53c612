/*
 * Posts a notification that opens the given intent and dismisses itself when tapped.
 */
package libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class Notificacao {
	public static void criaNotificacaoAtual(Context context, Intent intent, int icone, String titulo, String texto, int id) {
		// Using id as the request code keeps PendingIntents apart per id; FLAG_UPDATE_CURRENT
		// refreshes the extras when the same id is reused.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notificacao = new Notification.Builder(context)
				.setSmallIcon(icone)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification.
		nm.notify(id, notificacao);
	}
}

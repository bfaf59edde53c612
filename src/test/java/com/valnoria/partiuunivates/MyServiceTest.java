/*
 * Checks MyService and DownloadTask against a local HTTP server set as the http proxy, with each
 * test choosing the reply body and status. Replies are hyphen-separated notices that start with
 * id, title and text. The saved user decides, through the later fields, whether notification 1
 * appears.
 */
package com.valnoria.partiuunivates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import libs.DbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Updated from the server's threads, hence atomic; aviso and status are volatile for the same
	 * reason.
	 */
	private final AtomicInteger pedidos = new AtomicInteger();
	private volatile String aviso = "";
	private volatile int status = 200;
	private HttpServer servidor;

	@Before
	public void iniciaServidor() throws IOException {
		// Port 0 lets the OS pick a free port on the loopback address.
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		servidor.createContext("/", troca -> {
			// A proxied request still names the real host, so only notice fetches for that site
			// are counted.
			if ("/partiuunivates/notificacao".equals(troca.getRequestURI().getPath())
					&& "www.valnoria.br".equals(troca.getRequestHeaders().getFirst("Host")))
				pedidos.incrementAndGet();
			byte[] corpo = aviso.getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(status, corpo.length);
			try (OutputStream out = troca.getResponseBody()) {
				out.write(corpo);
			}
		});
		servidor.start();
		// Routes http URLs through the local server; these properties do not apply to https.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		salvaUsuario(app);
	}

	static void salvaUsuario(Context context) {
		DbAdapter db = new DbAdapter(context);
		db.open();
		// Arguments follow COLUNAS_USUARIO: nome, cpf, celular, email, escola, cidade (Pelotas),
		// curso1 (Direito), curso2 (Medicina).
		db.atualizarUSUARIO("Ana", "123", "999", "ana@x.br", "Escola", "Pelotas", "Direito", "Medicina");
		db.close();
	}

	@After
	public void paraServidor() {
		// Cleared so that later tests don't route through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		servidor.stop(0);
	}

	private String tituloAposBaixar(String texto) {
		aviso = texto;
		// Removes the notification from the previous call, so a null result means this reply
		// posted nothing.
		nm.cancelAll();
		new DownloadTask(app).execute();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(1);
		return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void servicoNotificaOsAvisosDoSite() {
		// With the fourth field t, the notice is expected even though its city and course match
		// nothing saved.
		aviso = "7-Inscrições abertas-Vestibular de verão-t-Santa Maria-Psicologia";
		// startCommand runs the check at once, which gives the first request.
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pedidos.get());

		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Inscrições abertas", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Vestibular de verão", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(ActivitySite.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Advancing ten minutes, the length of INTERVALO, fires the rescheduled run and a second
		// request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertEquals(2, pedidos.get());
	}

	@Test
	public void escolheQuemRecebeOAviso() {
		// Accepted: Pelotas with curso1, Pelotas with curso2, and a blank city with a matching
		// course.
		assertEquals("Cidade e curso", tituloAposBaixar("8-Cidade e curso-m-f-Pelotas-Direito"));
		assertEquals("Segundo curso", tituloAposBaixar("9-Segundo curso-m-f-Pelotas-Medicina"));
		assertEquals("So o curso", tituloAposBaixar("10-So o curso-m-f- -Medicina"));
		// Rejected: a wrong course, with or without a city; an id (8) already notified; a notice
		// missing its last fields; and a reply with status 500.
		assertNull(tituloAposBaixar("11-Outra cidade-m-f-Pelotas-Psicologia"));
		assertNull(tituloAposBaixar("12-Outro curso-m-f- -Psicologia"));
		assertNull(tituloAposBaixar("8-Repetido-m-t-x-y"));
		assertNull(tituloAposBaixar("13-Incompleto-m-t"));
		status = 500;
		assertNull(tituloAposBaixar("14-Erro do site-m-t-x-y"));
	}

	@Test
	public void leAvisoComIdEntreEspacosOuCamposFinaisVazios() {
		// Spaces around the id are accepted, a non-numeric id yields nothing, and t with empty
		// city and course still notifies.
		assertEquals("Com espacos", tituloAposBaixar(" 15 -Com espacos-m-t-x-y"));
		assertNull(tituloAposBaixar("abc-Sem numero-m-t-x-y"));
		assertEquals("Para todos", tituloAposBaixar("16-Para todos-m-t--"));
	}
}

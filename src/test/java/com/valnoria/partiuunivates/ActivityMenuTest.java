/*
 * Robolectric checks of the launcher menu: a full-screen start, starting MyService only when it is
 * not already running and the network is up, the no-network alert that ends the process, and the
 * address each button opens. They also cover the message, exit and close dialogs that the menu and
 * registration screens share. urlAberta is also used by ActivityCadastroTest.
 */
package com.valnoria.partiuunivates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ActivityMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Resolves the package's launcher entry and asserts that it is ActivityMenu, then builds the
	 * activity from that same intent.
	 */
	private ActivityMenu abrirMenu() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
		assertEquals(ActivityMenu.class.getName(), info.name);
		return Robolectric.buildActivity(ActivityMenu.class, launcher.setClassName(app, info.name)).setup().get();
	}

	/**
	 * Takes the next intent that origem started, asserts its target class, and builds that
	 * activity from it so that ActivityApp's onCreate reads the "url" extra. It then returns the
	 * address the WebView loaded.
	 */
	static String urlAberta(Activity origem, Class<? extends ActivityApp> destino) {
		Intent aberta = shadowOf(origem).getNextStartedActivity();
		assertEquals(destino.getName(), aberta.getComponent().getClassName());
		ActivityApp pagina = Robolectric.buildActivity(destino, aberta).setup().get();
		return shadowOf((WebView) pagina.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private String pagina(ActivityMenu menu, int botao) {
		menu.findViewById(botao).performClick();
		return urlAberta(menu, ActivityApp.class);
	}

	@Test
	public void iniciaEmTelaCheiaEComecaOServico() {
		ActivityMenu menu = abrirMenu();
		assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void naoComecaOServicoQueJaRoda() {
		RunningServiceInfo rodando = new RunningServiceInfo();
		rodando.service = new ComponentName(app, MyService.class);
		// Lists MyService as already running in the ActivityManager, so the menu must not start it
		// again.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(rodando));
		abrirMenu();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void semInternetAvisaEFecha() {
		// Removes the active network, leaving the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityMenu menu = abrirMenu();
		assertNull(shadowOf(app).getNextStartedService());
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atenção!", shadowOf(alerta).getTitle().toString());
		alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper, before checking finish and the
		// process kill.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void paginasDoMenuAbremNoApp() {
		ActivityMenu menu = abrirMenu();
		// Each button must open ActivityApp with its own page address.
		assertEquals("https://www.valnoria.br/partiuunivates/guia", pagina(menu, R.id.btGuia));
		assertEquals("https://www.valnoria.br/vestibular/", pagina(menu, R.id.btVestibular));
		assertEquals("https://www.valnoria.br/partiuunivates/feira", pagina(menu, R.id.btFeira));
		assertEquals("https://www.valnoria.br/partiuunivates/valnoria", pagina(menu, R.id.btConheca));
	}

	@Test
	public void contatoLevaNomeEEmailDoUsuario() {
		// The saved user's nome and email are expected as query parameters.
		MyServiceTest.salvaUsuario(app);
		assertEquals("https://www.valnoria.br/partiuunivates/contato?nome=Ana&email=ana@x.br",
				pagina(abrirMenu(), R.id.btContato));
	}

	@Test
	public void fecharDialogosEMenuDasDuasTelas() {
		ActivityMenu menu = abrirMenu();
		ActivityCadastro cadastro = Robolectric.buildActivity(ActivityCadastro.class).setup().get();
		Activity[] telas = {menu, cadastro};
		// internett and sair are called through lambdas, so one loop can drive both screens.
		Runnable[] mensagem = {() -> menu.internett("Sem sinal"), () -> cadastro.internett("Sem sinal")};
		Runnable[] sair = {menu::sair, cadastro::sair};
		for (int i = 0; i < telas.length; i++) {
			// A PopupMenu supplies a real Menu instance for onCreateOptionsMenu.
			assertTrue(telas[i].onCreateOptionsMenu(new PopupMenu(telas[i], null).getMenu()));
			mensagem[i].run();
			Dialog dialogo = ShadowDialog.getLatestDialog();
			assertEquals("Sem sinal", ((TextView) dialogo.findViewById(R.id.texto)).getText().toString());
			dialogo.findViewById(R.id.bt_ok).performClick();
			assertFalse(dialogo.isShowing());

			sair[i].run();
			dialogo = ShadowDialog.getLatestDialog();
			TextView cancelar = (TextView) dialogo.findViewById(R.id.bt_cancelar);
			assertEquals("CANCELAR", cancelar.getText().toString());
			// Cancel must close the confirm dialog without finishing the screen; calling sair
			// again and pressing OK does finish it.
			cancelar.performClick();
			assertFalse(dialogo.isShowing() || telas[i].isFinishing());
			sair[i].run();
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
			assertTrue(telas[i].isFinishing());

			// Rebuilt because the previous instance is already finishing; a single btFechar click
			// must finish the new one.
			telas[i] = Robolectric.buildActivity(telas[i].getClass()).setup().get();
			telas[i].findViewById(R.id.btFechar).performClick();
			assertTrue(telas[i].isFinishing());
		}
	}
}

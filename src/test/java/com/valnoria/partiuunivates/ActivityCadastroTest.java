/*
 * Robolectric checks of the registration screen: filling its fields from the saved user, rejecting
 * short input, saving and sending valid input before opening the site, and the accent stripping of
 * generate_url. Each test reads the database back through DbAdapter.
 */
package com.valnoria.partiuunivates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import libs.DbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityCadastroTest {
	/**
	 * Kept so that restaura can put back the global selector that salvaEnviaEAbreOSite replaces.
	 */
	private final ProxySelector padrao = ProxySelector.getDefault();
	private final ActivityCadastro tela = Robolectric.buildActivity(ActivityCadastro.class).setup().get();

	@After
	public void restaura() {
		ProxySelector.setDefault(padrao);
	}

	private void salva(String nome, String email, String escola) {
		((EditText) tela.findViewById(R.id.etNome)).setText(nome);
		((EditText) tela.findViewById(R.id.etEmail)).setText(email);
		((EditText) tela.findViewById(R.id.etEscola)).setText(escola);
		tela.findViewById(R.id.btCadastro).performClick();
	}

	/**
	 * Joins columns 0, 4 and 5 (nome, escola, cidade); the empty seeded row gives "//".
	 */
	private String usuarioSalvo() {
		DbAdapter db = new DbAdapter(tela);
		db.open();
		Cursor c = db.obterUSUARIO();
		String usuario = c.getString(0) + "/" + c.getString(4) + "/" + c.getString(5);
		c.close();
		db.close();
		return usuario;
	}

	@Test
	public void mostraOUsuarioSalvo() {
		MyServiceTest.salvaUsuario(tela);
		// A second screen is built because the first one loaded its fields before the save.
		ActivityCadastro aberta = Robolectric.buildActivity(ActivityCadastro.class).setup().get();
		String[] campos = {"Ana", "123", "ana@x.br", "999", "Escola"};
		int[] ids = {R.id.etNome, R.id.etCpf, R.id.etEmail, R.id.etCelular, R.id.etEscola};
		for (int i = 0; i < ids.length; i++)
			assertEquals(campos[i], ((EditText) aberta.findViewById(ids[i])).getText().toString());
		assertEquals("Pelotas", ((Spinner) aberta.findViewById(R.id.cidade1)).getSelectedItem());
		assertEquals("Direito", ((Spinner) aberta.findViewById(R.id.curso1)).getSelectedItem());
		assertEquals("Medicina", ((Spinner) aberta.findViewById(R.id.curso2)).getSelectedItem());
	}

	@Test
	public void camposCurtosNaoSalvam() {
		// All three values are too short here; the second call fixes nome and email, so only
		// escola is left in the message.
		salva("Al", "a@", "Es");
		assertEquals("Preencha corretamente os campos: nome, email, escola,", ShadowToast.getTextOfLatestToast());
		salva("Ana", "ana@x.br", "Es");
		assertEquals("Preencha corretamente os campos: escola,", ShadowToast.getTextOfLatestToast());
		// Neither attempt wrote the user row or started another screen.
		assertEquals("//", usuarioSalvo());
		assertNull(shadowOf(tela).getNextStartedActivity());
	}

	@Test
	public void salvaEnviaEAbreOSite() {
		List<URI> pedidos = new ArrayList<>();
		ProxySelector.setDefault(new ProxySelector() {
			// Records every URI a connection asks to route, then throws so that the connection
			// fails.
			@Override
			public List<Proxy> select(URI uri) {
				pedidos.add(uri);
				throw new IllegalStateException("sem rede");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// Runs AsyncTask work inline on the calling thread, so the request is made before the
		// assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		((Spinner) tela.findViewById(R.id.cidade1)).setSelection(2);
		salva("José Silva", "jose@x.br", "Escola São João");
		// Spinner index 2, chosen above, is Pelotas.
		assertEquals("José Silva/Escola São João/Pelotas", usuarioSalvo());
		assertEquals("Cadastro atualizado com sucesso!", ShadowToast.getTextOfLatestToast());
		// Accents are dropped and spaces become underscores; cpf and telefone stay empty, and both
		// course spinners keep their default Administracao.
		assertEquals("https://www.valnoria.br/partiuunivates/cadastro?nome=Jose_Silva&email=jose@x.br&cpf=&telefone="
				+ "&escola=Escola_Sao_Joao&cidade=Pelotas&curso1=Administracao&curso2=Administracao", pedidos.get(0).toString());
		assertEquals("https://www.valnoria.br/partiuunivates/", ActivityMenuTest.urlAberta(tela, ActivitySite.class));
	}

	@Test
	public void generateUrlTiraAcentosEEspacos() {
		// Expects ã and ç to lose their accents, spaces to become underscores, the capitals ÁÊÍÕÜ
		// to become lowercase aeiou, and / and ? to become hyphens.
		assertEquals("nome=Joao_da_Conceicao&x=aeiou&y=a-b-c", tela.generate_url("nome=João da Conceição&x=ÁÊÍÕÜ&y=a/b?c"));
	}
}

/*
 * Lets the user view and edit a locally stored registration profile, then saves it and submits it
 * over HTTP. onCreate fills three spinners from string-array resources and loads the stored row
 * from DbAdapter into the fields. It uses getSpinnerIndex to turn the saved spinner texts back
 * into positions. Pressing the register button checks three text fields and writes all eight
 * values back through DbAdapter. It then builds a query string that generate_url flattens to plain
 * characters, hands the resulting URL to UrlCallTask and opens ActivitySite. When there is no
 * connection at start, boxInternet offers only an OK button, which ends the process.
 */
package com.valnoria.partiuunivates;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import libs.Alerta;
import libs.DbAdapter;
import libs.Internet;
import libs.ScreenSize;

@SuppressWarnings("deprecation")
public class ActivityCadastro extends Activity implements OnClickListener {
	private Handler myHandler;
	private boolean conectado = false;
	private EditText nome, cpf, email, celular, escola;
	private Spinner cidade, curso1, curso2;
	private WebView webView;
	private Drawable icon;
	private WifiLock wifiLock;
	private ProgressDialog pd;
	private boolean waiting = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why the no-title
		// request and the flags come first; requesting a feature after the content is set throws
		// at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_cadastro);
		
		@SuppressWarnings("unused")
		ScreenSize tela= new ScreenSize(ActivityCadastro.this);
		
		// Connectivity is checked once, at creation. The dialog shown by boxInternet does not
		// block, so the rest of onCreate still runs while it is visible.
		if(Internet.isOnline(ActivityCadastro.this))
			conectado=true;
		else
			boxInternet();
		
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");  
        
        myHandler = new Handler();
		
		
		Spinner spinnerCidade = (Spinner) findViewById(R.id.cidade1);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.cidades_arrays, R.layout.spinner_item);
		adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinnerCidade.setAdapter(adapter1);
		
		Spinner curso_1 = (Spinner) findViewById(R.id.curso1);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.cursos_arrays, R.layout.spinner_item);
		adapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
		curso_1.setAdapter(adapter2);
		
		Spinner curso_2 = (Spinner) findViewById(R.id.curso2);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.cursos_arrays, R.layout.spinner_item);
		adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
		curso_2.setAdapter(adapter3);
		
		nome = (EditText) findViewById(R.id.etNome);
		cpf = (EditText) findViewById(R.id.etCpf);
		email = (EditText) findViewById(R.id.etEmail);
		celular = (EditText) findViewById(R.id.etCelular);
		curso1 = (Spinner) findViewById(R.id.curso1);
		escola= (EditText) findViewById(R.id.etEscola);
		cidade = (Spinner) findViewById(R.id.cidade1);
		curso1 = (Spinner) findViewById(R.id.curso1);
		curso2 = (Spinner) findViewById(R.id.curso2);
		
		ImageButton btCadastro = (ImageButton) findViewById(R.id.btCadastro);
		btCadastro.setOnClickListener(this);
		
		ImageButton btFechar = (ImageButton) findViewById(R.id.btFechar);
		btFechar.setOnClickListener(this);
		
		// The cursor's columns are read in a fixed order: 0 name, 1 CPF, 2 phone, 3 email, 4
		// school, 5 city, 6 first course, 7 second course. atualizarUSUARIO below takes its
		// arguments in this same order.
		DbAdapter db = new DbAdapter(getApplicationContext());
        db.open();
		Cursor c = db.obterUSUARIO();
		nome.setText(c.getString(0));
		cpf.setText(c.getString(1));
		celular.setText(c.getString(2));
		email.setText(c.getString(3));
		escola.setText(c.getString(4));
		// Stored texts are mapped back to spinner positions; a stored value that is not in the
		// spinner's array selects position 0.
		cidade.setSelection(getSpinnerIndex(cidade,c.getString(5)));
		curso1.setSelection(getSpinnerIndex(curso1,c.getString(6)));
		curso2.setSelection(getSpinnerIndex(curso2,c.getString(7)));
		c.close();
		db.close();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btFechar:
				finish();
				break;
			case R.id.btCadastro:
				// erro collects one " field," fragment per failed check, so it is still empty
				// after the three checks only when all of them passed.
				String erro="";
				
				// Name, email and school each need at least 3 characters; CPF and phone are not
				// checked. Example: the name "Al" with an empty school gives the toast "Preencha
				// corretamente os campos: nome, escola," with its trailing comma.
				if(nome.getText().toString().length() < 3)
					erro = erro+" nome,";
				
				if(email.getText().toString().length() < 3)
					erro = erro+" email,";
				
				if(escola.getText().toString().length() < 3)
					erro= erro+" escola,";
				
				if(erro.length() == 0){
					
					// The local row is updated before the request is sent, so the edited profile
					// is stored whatever the request does.
					DbAdapter db = new DbAdapter(getApplicationContext());
			        db.open();
			        db.atualizarUSUARIO(
			        		nome.getText().toString(), 
			        		cpf.getText().toString(), 
			        		celular.getText().toString(), 
			        		email.getText().toString(), 
			        		escola.getText().toString(), 
			        		String.valueOf(cidade.getSelectedItem()), 
			        		String.valueOf(curso1.getSelectedItem()),
			        		String.valueOf(curso2.getSelectedItem()));
			        db.close();
		        	
					
					Alerta.tost(ActivityCadastro.this, "Cadastro atualizado com sucesso!");
					
					UrlCallTask urlcall = new UrlCallTask(ActivityCadastro.this);
					// The values are concatenated raw, without URL encoding; generate_url below is
					// the only rewriting they get before the request.
					String dados="nome="+nome.getText().toString()+"&email="+email.getText().toString()
							+"&cpf="+cpf.getText().toString()+"&telefone="+celular.getText().toString()
							+"&escola="+escola.getText().toString()+"&cidade="+cidade.getSelectedItem()
							+"&curso1="+curso1.getSelectedItem()
							+"&curso2="+curso2.getSelectedItem();
					
					dados = generate_url(dados);
					urlcall.execute("https://www.valnoria.br/partiuunivates/cadastro?"+dados);
					
					// ActivitySite is started on top of this screen; this activity is not
					// finished, so Back returns to the form.
					Intent site = new Intent(this, ActivitySite.class);
					startActivity(site);
				}else{
					erro="Preencha corretamente os campos:"+erro;
					Alerta.tost(ActivityCadastro.this,erro);
				}
				
				break;
		}
	}
	
	/**
	 * Offline warning whose only button finishes this activity and then kills the process, so
	 * every other open activity of the app goes with it.
	 */
	public void boxInternet(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Atenção!");

		// set dialog message
		alertDialogBuilder
			.setMessage("É necessário estar conectado a internet para abrir o aplicativo.")
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					ActivityCadastro.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Shows msg in the custom dialog_message layout; its OK button only dismisses the dialog.
	 */
	public void internett(String msg){
		final Dialog dialog = new Dialog(ActivityCadastro.this);
		dialog.setContentView(R.layout.dialog_message);
		dialog.setTitle("Internet:");
		TextView texto = (TextView) dialog.findViewById(R.id.texto);
		texto.setText(msg);
		Button ok = (Button) dialog.findViewById(R.id.bt_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Exit confirmation: OK finishes the activity and kills the process, and CANCELAR only
	 * dismisses. The cancel button's label is set here in code.
	 */
	public void sair(){
		final Dialog dialog = new Dialog(ActivityCadastro.this);
		dialog.setContentView(R.layout.dialog_sair);
		dialog.setTitle("SAIR?");
		Button ok = (Button) dialog.findViewById(R.id.bt_ok);
		Button cancelar = (Button) dialog.findViewById(R.id.bt_cancelar);
		cancelar.setText("CANCELAR");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityCadastro.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		cancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Returns true when MyService appears in the system's list of running services, compared by
	 * fully qualified class name. Integer.MAX_VALUE asks for the list without a practical cap.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MyService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Case-insensitive linear search that returns the first match. It returns 0 when nothing
	 * matches, and also when myString is null, since equalsIgnoreCase(null) is false. Example: for
	 * the items "A", "B", "C", searching "b" gives 1.
	 */
	private int getSpinnerIndex(Spinner spinner, String myString){
		int index = 0;
		for (int i=0;i<spinner.getCount();i++){
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Rewrites the query string character by character. Spaces become underscores, accented vowels
	 * and cedillas become their plain letters, and any other character outside letters, digits and
	 * _-=&@(). becomes a hyphen. Example: "escola=São João" becomes "escola=Sao_Joao", and "a+b"
	 * becomes "a-b". The = and & separators survive, so the key/value structure is kept.
	 */
	public String generate_url(String valor){
		
		valor = valor.replaceAll(" ","_");
		valor = valor.replaceAll("[ÀÁÂÃÄ|àáâãä]","a");
		valor = valor.replaceAll("[ÈÉÊË|èéêë]","e");
		valor = valor.replaceAll("[ÌÍÎÏ|ìíîï]","i");
		valor = valor.replaceAll("[ÒÓÔÕÖ|òóôõö]","o");
		valor = valor.replaceAll("[ÙÚÛÜ|ùúûü]","u");
		valor = valor.replaceAll("[Ç|ç]","c");
		// This catch-all must run last. If it ran earlier, spaces and accented letters would
		// already be hyphens before their own replacements could apply.
		valor = valor.replaceAll("[^a-zA-Z0-9_\\-\\=\\&\\@\\(\\)\\.]","-");
		
		return valor;
	}
}

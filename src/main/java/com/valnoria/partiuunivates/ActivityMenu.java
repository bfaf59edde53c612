/*
 * Main screen of the app: a set of image buttons, each opening another screen. Most buttons start
 * ActivityApp with a fixed page address in the "url" extra, and the register button opens
 * ActivityCadastro. The contact button first reads the stored name and email through DbAdapter and
 * appends them as encoded query parameters. At creation the screen checks connectivity once and,
 * only when online, starts MyService unless isMyServiceRunning finds it already listed. When
 * offline, the OK button of boxInternet ends the process.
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
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import libs.DbAdapter;
import libs.Internet;
import libs.ScreenSize;

@SuppressWarnings("deprecation")
public class ActivityMenu extends Activity implements OnClickListener {
	private Handler myHandler;
	private boolean conectado = false;
	private EditText nome, cpf, email, celular, cidade, escola;
	private Spinner curso1, curso2;
	private WebView webView;
	private Drawable icon;
	private WifiLock wifiLock;
	private ProgressDialog pd;
	private boolean waiting = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These calls come before setContentView because a feature request made after the content
		// is set is rejected with an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_menu);
		
		@SuppressWarnings("unused")
		ScreenSize tela= new ScreenSize(ActivityMenu.this);
		
		// conectado stays false when offline, which also keeps MyService from being started below.
		// The offline dialog does not stop onCreate, which still wires every button.
		if(Internet.isOnline(ActivityMenu.this))
			conectado=true;
		else
			boxInternet();
		
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");  
        
        
        myHandler = new Handler();
        
        // Because of the running check, startService is issued only when no instance is listed, so
        // an existing service is not sent a second start request.
        if(conectado && !isMyServiceRunning())
        	startService(new Intent(this, MyService.class));
		
		ImageButton btFechar = (ImageButton) findViewById(R.id.btFechar);
		btFechar.setOnClickListener(this);
		ImageButton btGuia = (ImageButton) findViewById(R.id.btGuia);
		btGuia.setOnClickListener(this);
		ImageButton btCadastro = (ImageButton) findViewById(R.id.btCadastro);
		btCadastro.setOnClickListener(this);
		ImageButton btContato = (ImageButton) findViewById(R.id.btContato);
		btContato.setOnClickListener(this);
		ImageButton btConheca = (ImageButton) findViewById(R.id.btConheca);
		btConheca.setOnClickListener(this);
		ImageButton btFeira = (ImageButton) findViewById(R.id.btFeira);
		btFeira.setOnClickListener(this);
		ImageButton btVestibular = (ImageButton) findViewById(R.id.btVestibular);
		btVestibular.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Every case except btFechar and btCadastro opens the same ActivityApp; the cases differ
		// only in the "url" extra they pass.
		switch (v.getId()) {
			case R.id.btFechar:
				finish();
				break;
			case R.id.btCadastro:
				Intent cadastro = new Intent(this, ActivityCadastro.class);
				startActivity(cadastro);
				break;
			case R.id.btGuia:
				Intent app1 = new Intent(this, ActivityApp.class);
				app1.putExtra("url", "https://www.valnoria.br/partiuunivates/guia");
				startActivity(app1);
				break;
			case R.id.btVestibular:
				Intent app6 = new Intent(this, ActivityApp.class);
				app6.putExtra("url", "https://www.valnoria.br/vestibular/");
				startActivity(app6);
				break;
			case R.id.btFeira:
				Intent app5 = new Intent(this, ActivityApp.class);
				app5.putExtra("url", "https://www.valnoria.br/partiuunivates/feira");
				startActivity(app5);
				break;
			case R.id.btConheca:
				Intent app2 = new Intent(this, ActivityApp.class);
				app2.putExtra("url", "https://www.valnoria.br/partiuunivates/valnoria");
				startActivity(app2);
				break;
			case R.id.btContato:
				
				// Only column 0 (name) and column 3 (email) of the stored row are used here.
				DbAdapter db = new DbAdapter(getApplicationContext());
		        db.open();
				Cursor c = db.obterUSUARIO();
				// Uri.encode percent-escapes reserved characters; passing "@" as an allowed
				// character keeps it unescaped in the email. Example: the name "Ana Lima" and the
				// email "a b@c" give "?nome=Ana%20Lima&email=a%20b@c".
				String get = "?nome="+Uri.encode(c.getString(0))+"&email="+Uri.encode(c.getString(3), "@");
				c.close();
				db.close();
				
				Intent app0 = new Intent(this, ActivityApp.class);
				app0.putExtra("url", "https://www.valnoria.br/partiuunivates/contato"+get);
				startActivity(app0);
				break;
		}
	}
	
	/**
	 * When there is no connection, this dialog's only button closes this screen and then kills the
	 * process, taking every open activity of the app with it.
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
					ActivityMenu.this.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * Displays msg in the dialog_message layout; the OK button only closes the dialog.
	 */
	public void internett(String msg){
		final Dialog dialog = new Dialog(ActivityMenu.this);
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
	 * Asks before exiting: OK closes the activity and kills the process, while CANCELAR just
	 * closes the dialog.
	 */
	public void sair(){
		final Dialog dialog = new Dialog(ActivityMenu.this);
		dialog.setContentView(R.layout.dialog_sair);
		dialog.setTitle("SAIR?");
		Button ok = (Button) dialog.findViewById(R.id.bt_ok);
		Button cancelar = (Button) dialog.findViewById(R.id.bt_cancelar);
		cancelar.setText("CANCELAR");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityMenu.this.finish();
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
	 * Scans the system's running services for one whose class name equals the fully qualified name
	 * of MyService. The Integer.MAX_VALUE argument asks for as many entries as the system has.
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
	 * Gives the position of the first item whose text equals myString ignoring case. It falls back
	 * to 0 when nothing matches, including when myString is null.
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
	
	
}

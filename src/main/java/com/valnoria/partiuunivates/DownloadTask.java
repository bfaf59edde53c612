/*
 * Fetches one notification line from a fixed server address in the background, then decides on the
 * UI thread whether to show it. The line is split into id, title, message, broadcast flag, city
 * and course. Each id is recorded through DbAdapter so that it is handled only once. Targeted
 * lines are matched against the stored user's city and courses before Notificacao posts a
 * notification that opens ActivitySite.
 */
package com.valnoria.partiuunivates;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PowerManager;

import libs.DbAdapter;
import libs.Notificacao;
import libs.Url;

class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private String notificacao_texto = "";
	public DownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... URL) {
		// The URL arguments given to execute are ignored. The response is kept in a field that
		// onPostExecute reads after this method returns.
		notificacao_texto = Url.getUrl("http://www.valnoria.br/partiuunivates/notificacao");
		return "OK";
	}

	@Override
	protected void onPostExecute(String result) {
		
		// The limit of -1 keeps trailing empty fields, so "7-T-M-f--" yields six parts with an
		// empty city and course. A hyphen inside the title or message gives more than six parts,
		// and the line is skipped.
		String[] dados = notificacao_texto.split("-", -1);
		
		if(dados.length == 6){
			int id;
			try {
				id = Integer.parseInt(dados[0].trim());
			} catch (NumberFormatException e) {
				return;
			}
			String titulo = dados[1].trim();
			String msg = dados[2].trim();
			String todos = dados[3].trim();
			String cidade = dados[4].trim();
			String curso = dados[5].trim();
			
			DbAdapter db = new DbAdapter(context);
			db.open();
			if(!db.isNOTIFICACAO(id)){
				
				// The id is recorded before any matching, so a notification that does not fit this
				// user is never checked again either.
				db.inserirNOTIFICACAO(id);
				if(todos.equals("t")){
					Intent notificacao = new Intent(context, ActivitySite.class);
					Notificacao.criaNotificacaoAtual(context,notificacao,R.drawable.ic_naestrada,titulo,msg,1);
				}else{
					Cursor c = db.obterUSUARIO();
					if(c != null && c.getCount() > 0){
						String user_cidade = c.getString(5).trim();
						String user_curso1 = c.getString(6).trim();
						String user_curso2 = c.getString(7).trim();
						
						Intent notificacao = new Intent(context, ActivitySite.class);
						
						boolean envia = false;
						
						// The comparisons are exact and case-sensitive. An empty city or course
						// means no filter on that field, and a course matches either of the user's
						// two courses. Example: city "" and course "X" with user_curso2 "X" sends
						// the notification.
						if( cidade.length() == 0 && curso.length() == 0 ){
							envia = true;
						}else if( cidade.length() > 0 && user_cidade.equals(cidade) && curso.length() == 0 ){
							envia = true;
						}else if( cidade.length() == 0 && curso.length() > 0 && user_curso1.equals(curso) || 
								cidade.length() == 0 && curso.length() > 0 && user_curso2.equals(curso) ){
							envia = true;
						}else if( cidade.length() > 0 && user_cidade.equals(cidade) && curso.length() > 0 && user_curso1.equals(curso) ||
								cidade.length() > 0 && user_cidade.equals(cidade) && curso.length() > 0 && user_curso2.equals(curso) ){
							envia = true;
						}
						
						if( envia ){
							notificacao = new Intent(context, ActivitySite.class);
							Notificacao.criaNotificacaoAtual(context,notificacao,R.drawable.ic_naestrada,titulo,msg,1);
						}
						
					}
					if(c != null)
						c.close();
				}
			}
			db.close();
		}
	}
	
}

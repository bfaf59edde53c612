/*
 * AsyncTask that fetches only the first given address off the main thread through Url.getUrl,
 * yielding "" when that fails.
 */
package com.valnoria.partiuunivates;

import android.content.Context;
import android.os.AsyncTask;

import libs.Url;

class UrlCallTask extends AsyncTask<String, Integer, String> {

	private Context context;
	public UrlCallTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... URL) {
		return Url.getUrl(URL[0]);
	}
	
}

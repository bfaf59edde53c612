/*
 * Opens the site root through ActivityApp's web view.
 */
package com.valnoria.partiuunivates;

import android.os.Bundle;

public class ActivitySite extends ActivityApp {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, which reads this extra.
		getIntent().putExtra("url", "https://www.valnoria.br/partiuunivates/");
		super.onCreate(savedInstanceState);
	}
}

/*
 * Lists the book files found under the assets folder "sub/" and, on a tap, stores that book's name
 * and 0-based number in the static fields before starting Bukhari, which reads them. The options
 * menu either shares the app name as plain text or opens Bookmarks.
 */
package com.melnodor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the books shipped in the assets folder "sub/" and opens the tapped one in
 * Bukhari.
 */
public class Books extends Activity {

	// The 0-based index of the opened book, read by Bukhari.
	public static int book;
	// The opened book's asset name less "..txt", for example "51. Wills and Testaments".
	public static String filename;

	/**
	 * Backs the adapter and the click handler alike, so a list position maps straight to a name
	 * here.
	 */
	private List<String> names = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		try {
			for (String asset : getAssets().list("sub")) {
				// Assets without the "..txt" ending are skipped; if listing fails, names stays
				// empty and the screen shows no rows.
				if (asset.endsWith("..txt")) {
					names.add(asset.substring(0, asset.length() - "..txt".length()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_listview, R.id.txtViewTitle, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// For "51. Wills and Testaments" the text before the first "." is "51", so book
				// becomes 50; a name with no "." before its digits makes this click throw.
				filename = names.get(pos);
				// The number before the first "." is the 1-based book number.
				book = Integer.parseInt(filename.substring(0, filename.indexOf("."))) - 1;
				startActivity(new Intent(Books.this, Bukhari.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.share:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.app_name));
			// The chooser wraps the send intent, so the user picks the target app each time.
			startActivity(Intent.createChooser(shareIntent, "Share app..."));
			break;

		case R.id.bookmarks:
			startActivity(new Intent(this, Bookmarks.class));
			break;
		}
		// Returns true even for items matched by no case.
		return true;
	}
}

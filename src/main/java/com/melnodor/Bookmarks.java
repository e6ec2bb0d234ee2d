/*
 * Shows every hadith saved to the bookmarks file on external storage as a list, and lets a long
 * press share one as plain text. onCreate starts GetHadithsTask, which shows a blocking progress
 * dialog. In the background it reads the whole file through readTxt, splits it into entries and
 * builds the adapter. onPostExecute then attaches the adapter and the long-press listener that
 * calls onLongListItemClick. The entries are those Bukhari appends, and each starts with the
 * prefix held in hadithSeperator.
 */
package com.melnodor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Bookmarks extends Activity {
	
	ArrayAdapter<String> ad; 
	private ListView lv;
	String eol=System.getProperty("line.separator");
	/**
	 * split uses this as a regex, but it has no metacharacters, so it matches literally; it must
	 * equal the header Bukhari writes before each saved hadith.
	 */
	public String hadithSeperator = "Sahih Al Bukhari - ";
	public Context cont;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
        setContentView(R.layout.main);
        setTitle("Bookmarks");
        
        cont =this;

		new GetHadithsTask().execute();
	}
	
	//Reads a txt file from the sdcard and returns it as a string
	private String readTxt() { 
	   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    try { 
	        // A missing file throws FileNotFoundException, which the outer handler catches, so the
	        // method then returns an empty string.
	        File f = new File(Environment.getExternalStorageDirectory() + "/ShiningLightBukhari/favourites.txt");
	        FileInputStream fileIS = new FileInputStream(f);
	        try {
	            for (int i = fileIS.read(); i != -1; i = fileIS.read()) {
	            	byteArrayOutputStream.write(i);
	            }
	            fileIS.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }           
	    } catch (IOException e2) {
	        e2.printStackTrace();
	    }
	// The collected bytes are decoded with the platform default charset.
	return byteArrayOutputStream.toString();
	}
	
protected boolean onLongListItemClick(View v, int pos, long id) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hadith for you");

		//get the textbox content
		CharSequence textToSend = ((TextView) v).getText();
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,(textToSend));
		startActivity(Intent.createChooser(emailIntent, "Share hadith..."));
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	
	private  class GetHadithsTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog pdialog = new ProgressDialog(Bookmarks.this);
		protected void onPreExecute() {
			   pdialog.setMessage("Please wait while loading ahadith");
		       pdialog.setIndeterminate(true);
		       pdialog.setCancelable(false);
		       pdialog.show();	
		}

		
		@Override
		protected String doInBackground(Void... args) {
			//Splits the string with the separator, dropping the leading chunk before the first bookmark
			// Bukhari starts every saved bookmark with this same prefix, so splitting on it gives
			// one entry per bookmark, with the prefix removed and each entry beginning at "Book of
			// ...".
			String[] fileArr = readTxt().split(hadithSeperator);	
			List<String> list = new ArrayList<String>(Arrays.asList(fileArr));
			// For an empty file split returns a single empty string, so this removal leaves an
			// empty list and the screen shows no rows.
			list.remove(0);
			
			lv = (ListView) findViewById(R.id.listView1); 
	        ad = new ArrayAdapter<String>(cont, R.layout.list_black_text, R.id.list_content,   list);
	        
	        return null;
		}
		
		@Override
		 protected void onPostExecute(String result) {
			pdialog.dismiss();
			// Runs on the UI thread after doInBackground has set lv and ad, so both are non-null
			// here.
			lv.setAdapter(ad);		
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			     public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
			         return onLongListItemClick(v,pos,id);
			     }
			});	
		}
	}
}

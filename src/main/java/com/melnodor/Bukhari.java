/*
 * Displays one book of the collection, chosen through Books.book and Books.filename, as a list
 * with one row per hadith, and lets a long press bookmark or share a row. onCreate builds
 * hadithSeperator from the book index. GetHadithsTask then reads the book asset through readTxt,
 * splits it at each separator and builds the adapter off the UI thread before onPostExecute
 * attaches it. A long press opens a two-action dialog, and bookmarking appends the row with a book
 * header to favourites.txt, which Bookmarks reads back. The options menu opens Bookmarks or closes
 * this screen.
 */
package com.melnodor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Bukhari extends Activity{
	
	ArrayAdapter<String> ad; 
	private ListView lv;
	String eol=System.getProperty("line.separator");
	List<String> wordList;
	/**
	 * Marks the start of each hadith in the book text; for book index 12 it becomes eol + "Volume
	 * 002, Book 013,".
	 */
	StringBuilder hadithSeperator;
	int bookNum;
	Context cont;
	
	/**
	 * This directory is shared with Bookmarks; newFile is only a path here, and the directory is
	 * created when the first bookmark is added.
	 */
	String dirName = Environment.getExternalStorageDirectory() + "/ShiningLightBukhari";
	File newFile = new File(dirName);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
        setContentView(R.layout.main);
        
        cont = this;
       
        // Zero-based index that picks both the volume digit and the book number in the separator.
        bookNum = Books.book;
        
        setTitle("Sahih Al Bukhari - "  + Books.filename);
        
        //Initialise my stringbuilder variable here - it is used to set the separator...
        hadithSeperator = new StringBuilder(eol + "Volume 00");
        
        
        // Each range maps a span of book indexes to one volume; an index outside 0..92 appends no
        // digit and leaves "Volume 00".
        if(bookNum >=0 && bookNum <12) 
        {	
        	hadithSeperator.append("1");
        } else if (bookNum >=12 && bookNum <26) 
        {	
        	hadithSeperator.append("2");
        } else if (bookNum >=26 && bookNum <50)
        {
        	hadithSeperator.append("3");
        } else if (bookNum >=50 && bookNum <56)
        {
        	hadithSeperator.append("4");
        } else if (bookNum >=56 && bookNum <59)
        {
        	hadithSeperator.append("5");
        } else if (bookNum >=59 && bookNum <61)
        {
        	hadithSeperator.append("6");
        } else if (bookNum >=61 && bookNum <72)
        {
        	hadithSeperator.append("7");
        } else if (bookNum >=72 && bookNum <82)
        {
        	hadithSeperator.append("8");
        } else if (bookNum >=82 && bookNum <93)
        {
        	hadithSeperator.append("9");
        }
       
        // Example: bookNum 0 gives eol + "Volume 001, Book 001,".
        hadithSeperator.append(", Book " + getBookNumString(bookNum) + ",");
       
		new GetHadithsTask().execute();
	}
	
	/**
	 * Builds a three-digit, one-based book number for indexes below 99: bNum 4 gives "0" + "0" + 5
	 * = "005", and bNum 9 gives "0" + "" + 10 = "010".
	 */
	private String getBookNumString(int bNum)
	{ 
		String book="";
		if(bNum >= 0 && bNum < 9) 
		{
			book += 0;
		}
		
		return "0" + book + (bNum+1);
	}
	
	protected boolean onLongListItemClick(final View v, int pos, long id) {
		
		new AlertDialog.Builder(this)
        .setTitle(R.string.title)
        .setItems(R.array.Action, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
            	
            	//Build hadith header with book title and long clicked item:
            	String bookTitle = Books.filename;
            	//replace the last chunk of the book title
				 int startOfName = bookTitle.indexOf(".");
				 // Takes the text from the first '.' onward, so the filename must contain a '.',
				 // otherwise substring(-1) throws.
				 String bookName = bookTitle.substring(startOfName);
            	 // replaceFirst treats ". " as a regex (any character then a space), so ".
            	 // Knowledge" becomes "Knowledge". The prefix matches the separator Bookmarks
            	 // splits on, so each saved entry comes back there starting at "Book of".
            	 String txtToSend = "Sahih Al Bukhari - " + "Book of " + bookName.replaceFirst(". ", "");
            	 txtToSend+=eol;
            	          	 
            	 CharSequence hadith = ((TextView) v).getText();
            	 txtToSend+=hadith;
            	 
                 // which is the index of the tapped entry in R.array.Action: 0 bookmarks the row
                 // and 1 shares it.
                 switch (which) {
                 case 0:
                    addHadithToBookmarks(txtToSend);
                     break;
                     
                 case 1: //share hadith on an email
                	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
             		emailIntent.setType("text/plain");
             		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hadith for you");
             		//add email body to add the text to 
             		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,(txtToSend));
             		startActivity(Intent.createChooser(emailIntent, "Share hadith..."));
                      break;
                 }
            }

			private void addHadithToBookmarks(String txtToSend) {
				// Writing is attempted only when external storage is mounted read-write; otherwise
				// only the failure toast is shown.
				Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            	
            	if(isSDPresent)
            	{
            		try{
            			if(!newFile.exists()){
            				// mkdirs also creates any missing parents; if it fails, the exception
            				// is only logged and the file write below is still tried.
            				newFile.mkdirs();
            			}        		
            		}catch(Exception e){
            			e.printStackTrace();
            		}   

         		Writer output = null;
         		String result = "Hadith added to bookmarks";
         		File file = new File(dirName+"/favourites.txt");
         		try {
         			//file created if it doesnt exist already. 
         			if(!file.exists()){
         				file.createNewFile();
         			}

         			//append the hadith to the bookmarks file
         			output = new BufferedWriter(new FileWriter(file,true));
         			output.write(txtToSend + eol);
         		} catch (IOException e) {
         			e.printStackTrace();
         			result = "Sorry, hadith could not be added to bookmarks";
         		}

         			// Close runs even after a failed write; closing flushes the buffer, so a close
         			// failure also means the text may not be saved.
         			try {
         				if (output != null) {
         					output.close();
         				}
         			} catch (IOException err) {
         				err.printStackTrace();
         				result = "Sorry, hadith could not be added to bookmarks";
         			}
         			
         			// The toast reports whichever message the write and close steps left in
         			// result.
         			Toast.makeText(getApplicationContext(), result, 
         					Toast.LENGTH_SHORT).show();
         	}else{
         		//If the SD card is not available
         		Toast.makeText(getApplicationContext(), "Sorry, hadith could not be added to bookmarks", 
     					Toast.LENGTH_SHORT).show();
         	}
			}
        })
        .show();
        
        // Returning true consumes the long press.
        return true;
	}
	
	//Reads the selected book's txt file from the assets and returns it as a string
	private String readTxt() { 
   
	    //Will return the file as a string
	    ByteArrayOutputStream byteArrayOutputStream=null;
	    InputStream inputStream=null;
	    try {
	    	//Opens the selected book file to be read
			inputStream = getAssets().open("sub/" + Books.filename + "..txt");
		} catch (IOException err) {
			err.printStackTrace();
		}
	    byteArrayOutputStream = new ByteArrayOutputStream();
	    try {
	        // Reads one byte at a time until read returns -1 at end of stream; toString then
	        // decodes with the platform default charset.
	        for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
	            byteArrayOutputStream.write(i);
	        }
	        inputStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	return byteArrayOutputStream.toString();
	}
	

	 @Override
	 public void onBackPressed() {
	     finish();
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     // get the MenuInflator
	     MenuInflater inflater = getMenuInflater();
	     // your XML file containing all the menu item tags
	     inflater.inflate(R.menu.in_book, menu);
	     // Returning true signifies that menu should be displayed
	     return true;
	 }
	 
	//Handle options selected from the options menu here 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	    

	     case R.id.bookmarks:
	         //start the Bookmarks activity
	         Intent bookmarks = new Intent(this, Bookmarks.class);
	         startActivity(bookmarks);
	         break;
	     
	     case R.id.home:
	    	 
	         //Finish this activity
	         finish();
	         break;

	     } // end switch case
	     // Returns true for every item, including ids that neither case matches.
	     return true;
}
	 
private  class GetHadithsTask extends AsyncTask<Void, Void, String> {
	/**
	 * Non-cancelable dialog tied to the activity; onPreExecute shows it and onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog pdialog = new ProgressDialog(Bukhari.this);
	protected void onPreExecute() {
		   pdialog.setMessage("Please wait while loading ahadith");
	       pdialog.setIndeterminate(true);
	       pdialog.setCancelable(false);
	       pdialog.show();
	}

	
	@Override
	protected String doInBackground(Void... args) {
		//Splits the string with the separator...
		//regex "?=" means it keeps the separator in the resulting string
		String listHadithSeperator = "(?=" + hadithSeperator + ")";
		//Read and split out the book - sorted by the hadithSeperator stringBuilder
		String[] fileArr = readTxt().split(listHadithSeperator);
			
		List<String> list = new ArrayList<String>(Arrays.asList(fileArr));
		
		lv = (ListView) findViewById(R.id.listView1); 
        ad = new ArrayAdapter<String>(cont, R.layout.list_black_text, R.id.list_content,   list);
        
        // onPostExecute ignores this return value.
        return "";
	}
	
	@Override
	 protected void onPostExecute(String result) {
		 pdialog.dismiss();
		 
		 // Runs on the UI thread once doInBackground has set lv and ad.
		 lv.setAdapter(ad);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		     public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		         return onLongListItemClick(v,pos,id);
		     }
		});	
	}
}
}

/*
 * Drives the app under Robolectric as a user would, starting from the package's launch intent and
 * reaching Bukhari and Bookmarks through real clicks, menus, long presses and dialog choices.
 * Started activities are only recorded by the shadow, so the helpers read the next started intent
 * and start it explicitly. AsyncTask work runs inline and the main looper is drained after each
 * start, so lists are filled before they are read. The expected text comes from three bundled
 * books: 1, 10 and 51.
 */
package com.melnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Walks the app's jobs from its launcher, Books, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	private final String eol = System.getProperty("line.separator");

	@Before
	public void runTasksAtOnce() {
		// Runs each AsyncTask on the calling thread, so work begun in onCreate finishes before
		// setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		// Resolves the class from the intent's component, so the same helper starts the launch
		// intent and any intent recorded by a shadow.
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		// Drains messages posted during setup so the adapters hold their rows before assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	private Books launch() throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melnodor"));
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private static List<String> items(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	private Bukhari open(String book) throws Exception {
		Books books = launch();
		int pos = items(books).indexOf(book);
		// The view is null; the Books click handler only uses the position.
		list(books).performItemClick(null, pos, pos);
		// The click only records the intent in the shadow, so the activity is started here.
		return start(shadowOf(books).getNextStartedActivity());
	}

	private static Intent menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// A fresh RoboMenu is inflated each call, so the item id must exist in that activity's own
		// menu.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String longPress(Activity activity, int pos) {
		ListView lv = list(activity);
		// Builds a fresh row for the position; the cast below means rows in Bukhari and Bookmarks
		// must be plain TextViews.
		View row = lv.getAdapter().getView(pos, null, lv);
		// Calls the long-click listener directly, skipping touch handling.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos);
		return ((TextView) row).getText().toString();
	}

	private static void choose(int action) {
		// Index 0 bookmarks the hadith and index 1 shares it, as the tests below use them.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
	}

	private static Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	private static File favourites() {
		return new File(Environment.getExternalStorageDirectory(), "ShiningLightBukhari/favourites.txt");
	}

	@Test
	public void launcherListsTheBookAssets() throws Exception {
		Books books = launch();
		// Only assets ending in "..txt" appear, in the order the asset listing returns them.
		assertEquals(Arrays.asList("1. Revelation", "10. Times of the Prayers", "51. Wills and Testaments"), items(books));
		View row = list(books).getAdapter().getView(2, null, list(books));
		assertEquals("51. Wills and Testaments", ((TextView) row.findViewById(R.id.txtViewTitle)).getText().toString());
	}

	@Test
	public void tappingABookOpensItsHadiths() throws Exception {
		Bukhari bukhari = open("1. Revelation");
		assertEquals("Sahih Al Bukhari - 1. Revelation", bukhari.getTitle().toString());
		// Tapping "1. Revelation" turns its book number 1 into 0.
		assertEquals(0, Books.book);
		assertEquals(3, items(bukhari).size());
	}

	@Test
	public void booksMenuSharesTheAppAndOpensBookmarks() throws Exception {
		Books books = launch();
		assertEquals("Sahih Al Bukhari", shared(menu(books, R.id.share)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Bookmarks.class.getName(), menu(books, R.id.bookmarks).getComponent().getClassName());
	}

	@Test
	public void booksTenAndFiftyOneSplitIntoTheirHadiths() throws Exception {
		List<String> times = items(open("10. Times of the Prayers"));
		assertEquals(2, times.size());
		// Every hadith after the first starts with the line separator left over from the split.
		assertTrue(times.get(1).startsWith(eol + "Volume 001, Book 010, Hadith Number 002."));
		List<String> wills = items(open("51. Wills and Testaments"));
		assertEquals(2, wills.size());
		assertTrue(wills.get(1).startsWith(eol + "Volume 004, Book 051, Hadith Number 002."));
	}

	@Test
	public void bookmarkedHadithsAreListedAndSharedInBookmarks() throws Exception {
		// Mounting storage lets the write succeed; the refusal test relies on storage not being
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bukhari bukhari = open("51. Wills and Testaments");
		String first = longPress(bukhari, 0);
		choose(0);
		assertEquals("Hadith added to bookmarks", ShadowToast.getTextOfLatestToast());
		String saved = new String(Files.readAllBytes(favourites().toPath()), StandardCharsets.UTF_8);
		// The file holds a header line, then the hadith text, each ending in the line separator.
		assertEquals("Sahih Al Bukhari - Book of Wills and Testaments" + eol + first + eol, saved);
		longPress(bukhari, 1);
		choose(0);

		Bookmarks bookmarks = start(menu(bukhari, R.id.bookmarks));
		List<String> marks = items(bookmarks);
		assertEquals(2, marks.size());
		for (String mark : marks) {
			// In Bookmarks the "Sahih Al Bukhari - " prefix is gone, leaving "Book of ..." as the
			// first line.
			assertTrue(mark.startsWith("Book of Wills and Testaments" + eol));
		}
		String text = longPress(bookmarks, 1);
		// A long press in Bookmarks shares at once, with no dialog, sending the row's text
		// unchanged.
		assertEquals(text, shared(shadowOf(bookmarks).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookmarkWithoutStorageIsRefused() throws Exception {
		longPress(open("1. Revelation"), 0);
		choose(0);
		assertEquals("Sorry, hadith could not be added to bookmarks", ShadowToast.getTextOfLatestToast());
		assertFalse(favourites().exists());
	}

	@Test
	public void sharingAHadithSendsItUnderItsHeader() throws Exception {
		Bukhari bukhari = open("10. Times of the Prayers");
		String hadith = longPress(bukhari, 1);
		choose(1);
		Intent send = shared(shadowOf(bukhari).getNextStartedActivity());
		assertEquals("Hadith for you", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Sahih Al Bukhari - Book of Times of the Prayers" + eol + hadith, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookmarksWithoutFileIsEmpty() throws Exception {
		// With no favourites file, Bookmarks opens with zero rows.
		assertEquals(0, items(start(menu(launch(), R.id.bookmarks))).size());
	}

	@Test
	public void bookMenuGoesHome() throws Exception {
		Bukhari bukhari = open("1. Revelation");
		menu(bukhari, R.id.home);
		// The home item finishes Bukhari, returning to the launcher below it.
		assertTrue(bukhari.isFinishing());
	}
}

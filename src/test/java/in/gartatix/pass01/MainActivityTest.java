/*
 * Robolectric tests of MainActivity that act as the user through its buttons, its dialogs and the
 * JavaScript interface the WebView page calls. They then check what is loaded into the WebView,
 * which activities are started and what is stored through CProfileManager. Background tasks run
 * inline, so start() returns only after any message download has finished. Values written through
 * cpm before start() serve as saved state, and the message tests point the HTTP proxy port at a
 * local server or at a closed port while the activity starts.
 */
package in.gartatix.pass01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Part of the footer markup that every chapter call is expected to contain.
	 */
	static final String FOOTER = "Rate this App</a> | <a";
	ActivityController<MainActivity> controller;
	MainActivity a;
	CProfileManager cpm;

	@Before
	public void setUp() {
		// Runnable::run makes AsyncTask background work run on the calling thread, so a download
		// started during setup finishes inside setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Used both to seed stored values before start() and to read what the activity saved.
		cpm = new CProfileManager(RuntimeEnvironment.getApplication());
	}

	void start() {
		// setup() takes the activity through create, start and resume; the idle after it drains
		// tasks the activity posted to the main looper.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric records loads instead of rendering them, so the last loaded URL is how each test
	 * sees what the activity sent to the page.
	 */
	String page() {
		return shadowOf(a.wvMain).getLastLoadedUrl();
	}

	// a call that the page makes to the interface MainActivity registers as "Android"
	void js(String name, Object... args) throws Exception {
		Object android = shadowOf(a.wvMain).getJavascriptInterface("Android");
		for (Method m : android.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(android, args);
			}
		}
	}

	// the page's initDocument(): runs the chapter call alone, so that it is the last loaded URL
	void initDocument() throws Exception {
		js("initDocument");
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/**
	 * Fails with a NullPointerException if no activity was started.
	 */
	Intent chosen(String title) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startShowsLoadingThenReaderAndSavesZoom() {
		start();
		assertEquals(0, a.vf.getDisplayedChild());
		assertEquals("file:///android_asset/book/index.htm", page());
		// Finishing the page flips to child 1, the reader; on the default screen the saved zoom is
		// 1.
		shadowOf(a.wvMain).getWebViewClient().onPageFinished(a.wvMain, page());
		assertEquals(1, a.vf.getDisplayedChild());
		assertEquals(1f, cpm.ReadZoomLevel(), 0.001f);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void startOnLargeScreenZooms() {
		start();
		assertEquals(1.3f, cpm.ReadZoomLevel(), 0.001f);
	}

	@Test
	@Config(qualifiers = "fa") // a locale whose digits are not 0-9: the page still gets '0005' and 120
	public void initDocumentOpensAtBookmarkThenResetsIt() throws Exception {
		// Bookmark at chapter 5, scroll 120, zoom 1.3: the page opens Set 5 with id '0005' and
		// offset 120, then the bookmark is reset to chapter 1 at 0.
		cpm.SetLastAng(5);
		cpm.SetLastScrollPos(120);
		cpm.SetZoomLevel(1.3f);
		start();
		initDocument();
		assertTrue(page().contains("<h3>Set 5</h3>"));
		assertTrue(page().endsWith("', '0005', 120);}"));
		assertEquals(1, cpm.ReadLastAng());
		assertEquals(0, cpm.ReadLastScrollPos());
		idle();
		// The zoom call runs on the later idle and prints the float with six decimals, so 1.3f
		// gives 1.300000.
		assertEquals("javascript:$('body').css('zoom', 1.300000)", page());
	}

	@Test
	public void chapterIsDecodedWithFooter() throws Exception {
		start();
		initDocument();
		String p = page();
		// The chapter HTML is wrapped in insertAJAX; single quotes inside it appear as &#39; so
		// they do not end the JavaScript string.
		assertTrue(p.startsWith("javascript:{insertAJAX('<h3>Set 1</h3>"));
		assertTrue(p.contains("onclick=\"Android.stest()\""));
		assertTrue(p.contains("onclick=\"checkAns()\""));
		assertTrue(p.contains("Android.reperr(&#39;0101&#39;)"));
		assertTrue(p.contains(FOOTER));
		assertFalse(p.contains("<span id=\"x\" />"));
		assertTrue(p.endsWith("', '0001', 0);}"));
	}

	@Test
	public void nextWalksAllChaptersAndWrapsPrevDisabledOnFirst() {
		start();
		// Next then Prev returns to chapter 1, where Prev is disabled.
		a.btnNext.performClick();
		a.btnPrev.performClick();
		assertFalse(a.btnPrev.isEnabled());
		for (int n = 2; n <= 12; n++) {
			a.btnNext.performClick();
			assertTrue(page().contains("<h3>Set " + n + "</h3>"));
			assertTrue(page().contains(FOOTER));
			// The id is padded to four digits, so n = 7 expects '0007'.
			assertTrue(page().endsWith(String.format("', '%04d', 0);}", n)));
			assertTrue(a.btnPrev.isEnabled());
		}
		// The thirteenth Next wraps back to Set 1, where Prev is disabled again.
		a.btnNext.performClick();
		assertTrue(page().contains("<h3>Set 1</h3>"));
		assertFalse(a.btnPrev.isEnabled());
		assertTrue(a.btnNext.isEnabled());
	}

	@Test
	public void fontSizeStepsSavesAndNeverGoesBelowOne() {
		cpm.SetLastScrollPos(300);
		start();
		// One step from 1 gives 1.15 and clears the saved scroll position; two steps down would
		// reach 0.85, but the zoom stops at 1.
		a.btnIncFont.performClick();
		idle();
		assertEquals(1.15f, cpm.ReadZoomLevel(), 0.001f);
		assertEquals(0, cpm.ReadLastScrollPos());
		assertEquals("javascript:$('body').css('zoom', 1.150000)", page());
		a.btnDecFont.performClick();
		a.btnDecFont.performClick();
		idle();
		assertEquals(1f, cpm.ReadZoomLevel(), 0.001f);
		assertEquals("javascript:$('body').css('zoom', 1.000000)", page());
	}

	@Test
	public void bookmarkDialogSavesPositionRatesAndCancels() throws Exception {
		start();
		// Moves to chapter 2, so the bookmark saved below is chapter 2.
		a.btnNext.performClick();
		a.btnBookmarkNow.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bookmark this Position ?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("javascript:saveScrollPos()", page());
		// The page answers saveScrollPos() by calling scrollXPos; only that reply stores chapter
		// and offset.
		js("scrollXPos", 240);
		assertEquals(2, cpm.ReadLastAng());
		assertEquals(240, cpm.ReadLastScrollPos());
		assertEquals("Position bookmarked and saved !", ShadowToast.getTextOfLatestToast());
		// A long click on the page shows the same bookmark dialog again.
		shadowOf(a.wvMain).getOnLongClickListener().onLongClick(a.wvMain);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("http://market.android.com/details?id=in.gartatix.pass01",
				shadowOf(a).getNextStartedActivity().getDataString());
		a.mDialogBookmark.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuSharesMarketLink() {
		start();
		a.btnShowMenu.performClick();
		assertTrue(chosen("Share App").getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("http://market.android.com/details?id=in.gartatix.pass01"));
	}

	@Test
	public void timedPracticeStartsStopsAndResets() throws Exception {
		start();
		// Each way of stopping is checked after a fresh start: a checked result, moving to another
		// chapter, and destroying the activity.
		js("stest");
		idle();
		assertTrue(a.mIsChronoRunning);
		assertEquals("Your time starts now.", ShadowToast.getTextOfLatestToast());
		js("resChecked");
		idle();
		assertFalse(a.mIsChronoRunning);
		js("stest");
		idle();
		a.btnNext.performClick();
		assertFalse(a.mIsChronoRunning);
		js("stest");
		idle();
		controller.destroy();
		assertFalse(a.mIsChronoRunning);
	}

	@Test
	public void reportErrorMailsTheQuestion() throws Exception {
		start();
		js("reperr", "0101");
		Intent mail = chosen("Send EMail ...");
		assertEquals("sales@samplestudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(pass01)"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("question with ID = 0101."));
	}

	@Test
	public void linksOpenPagesAndToastShows() throws Exception {
		start();
		js("gomarket");
		assertEquals("http://market.android.com/details?id=in.gartatix.pass01",
				shadowOf(a).getNextStartedActivity().getDataString());
		js("gohoven");
		assertEquals("http://samplestudio.example?app=pass01", shadowOf(a).getNextStartedActivity().getDataString());
		js("visit", "http://samplestudio.example/apps");
		Intent visit = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://samplestudio.example/apps", visit.getDataString());
		js("visit", "file:///android_asset/book/index.htm");
		// An asset URL starts no activity; an http URL starts ACTION_VIEW.
		assertNull(shadowOf(a).getNextStartedActivity());
		js("showToast", "Right: 1 of 1");
		assertEquals("Right: 1 of 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adShowsAfterMoreThanThreeClicksAndIsRequestedAgain() {
		start();
		for (int i = 0; i < 3; i++) {
			a.btnNext.performClick();
		}
		// The fourth Next click, more than three, sets the counter back to 0. isLoaded is true
		// only if a new ad was requested after show() used up the loaded one.
		assertEquals(3, (int) ReflectionHelpers.getField(a, "clickCounter"));
		a.btnNext.performClick();
		assertEquals(0, (int) ReflectionHelpers.getField(a, "clickCounter"));
		assertTrue(a.mInterstitialAd.isLoaded());
	}

	@Test
	public void messagesAreDownloadedCleanedSavedAndShown() throws Exception {
		// Port 0 takes a free port; a path ending in pass01.txt gets the app message and any other
		// path gets the common message.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/message/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("pass01.txt")
					? "<b>New\r\n\tsets</b>\n" : "<i>Don't wait</i>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			start();
		} finally {
			// The proxy port is restored even if start() throws.
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
		// CR, LF and tab are removed, so the body with them becomes "<b>Newsets</b>"; the
		// apostrophe is stored as &#39;.
		assertEquals("<b>Newsets</b>", cpm.ReadMessage());
		assertEquals("<i>Don&#39;t wait</i>", cpm.ReadCommonMessage());
		assertTrue(cpm.ReadMessageUpdate() > System.currentTimeMillis() - 60000);
		a.btnNext.performClick();
		// Both messages follow the chapter's closing div in the next chapter call.
		assertTrue(page().contains("</div><b>Newsets</b><i>Don&#39;t wait</i>', '0002', 0);}"));
	}

	@Test
	public void unreachableServerChangesNothing() throws Exception {
		// Binding and closing a socket gives a port with no listener, so every request fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		cpm.SetMessage("old");
		cpm.SetCommonMessage("old common");
		Calendar eightDaysAgo = Calendar.getInstance();
		eightDaysAgo.add(Calendar.DATE, -8);
		// Dated eight days back; after the failed download the messages and this time must all be
		// unchanged.
		cpm.SetMessageUpdate(eightDaysAgo.getTimeInMillis());
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			start();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("old", cpm.ReadMessage());
		assertEquals("old common", cpm.ReadCommonMessage());
		assertEquals(eightDaysAgo.getTimeInMillis(), cpm.ReadMessageUpdate());
	}
}

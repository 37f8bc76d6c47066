/*
 * Shows a chapter-based book in a WebView that first loads index.htm from the assets and is then
 * fed chapters through insertAJAX script calls. The page calls back into the app through the Java
 * object registered as Android. initDocument shows the chapter saved in CProfileManager at its
 * saved scroll offset. Each chapter file is read from the assets, decoded by Encrypt, given a
 * footer with two downloaded messages and passed to the page. Bookmarks go through two steps:
 * saveBookmark asks the page to run saveScrollPos, and scrollXPos stores the position it receives
 * together with the current chapter. clickCounter is shared by several handlers, and once it
 * passes 3 an interstitial ad is shown.
 */
package in.gartatix.pass01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Path relative to the assets root, used with AssetManager in GetFile; BASEURL is the same
	 * folder in the form a WebView can load.
	 */
	final String BASEFOLDER = "book/";
	final String BASEURL = "file:///android_asset/" + BASEFOLDER;
	WebView wvMain = null;
	ViewFlipper vf = null;
	Button btnNext, btnPrev, btnIncFont, btnDecFont;
	ImageButton btnShowMenu, btnBookmarkNow;
	Chronometer mChronoMain;
	/**
	 * Chapter number; ShowCurrentAng keeps it between 1 and 12 and uses it both for the asset file
	 * name and for the zero-padded id sent to the page.
	 */
	private int currentID = 1;
	/**
	 * Counts navigation, bookmark, market and answer-check events; ShowCurrentAng shows the
	 * interstitial and resets it.
	 */
	private int clickCounter = 0;
	private float mKitkatZoomLevel = 1f;
	Handler h = new Handler();
	/**
	 * Set only by stest and cleared when the chronometer is stopped, so stop() runs only on a
	 * running timer.
	 */
	boolean mIsChronoRunning;
	private CProfileManager mcpm;
	private String customMessage;
	private String customCommonMessage;
	InterstitialAd mInterstitialAd;
	AlertDialog mDialogBookmark;

	void shareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Have a look at this nice app: http://market.android.com/details?id=in.gartatix.pass01");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share App"));
	}

	void ResetBookmark() {
		mcpm.SetLastScrollPos(0);
		mcpm.SetLastAng(1);
	}

	/**
	 * Locale.ENGLISH keeps a dot as the decimal separator, e.g. 1.15 becomes "1.150000"; a comma
	 * locale would break the script. The call relies on the page defining $.
	 */
	void setNewZoomLevel() {
		h.post(new Runnable() {
			@Override
			public void run() {
				wvMain.loadUrl(String.format(Locale.ENGLISH,
						"javascript:$('body').css('zoom', %f)", mKitkatZoomLevel));
			}
		});
	}

	/**
	 * Only asks the page for its scroll position; the value is stored when the page calls
	 * scrollXPos.
	 */
	void saveBookmark() {
		clickCounter++;
		h.post(new Runnable() {
			@Override
			public void run() {
				wvMain.loadUrl("javascript:saveScrollPos()");
			}
		});
	}

	@Override
	protected void onDestroy() {
		wvMain.loadUrl("");
		KillChrono();
		super.onDestroy();
	}

	private void requestNewInterstitial() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Cached messages are appended to every chapter; DownloadWebpageTask replaces them when
		// new text arrives.
		mcpm = new CProfileManager(this);
		customMessage = mcpm.ReadMessage();
		customCommonMessage = mcpm.ReadCommonMessage();
		wvMain = findViewById(R.id.wvMain);
		btnPrev = findViewById(R.id.btnPrev);
		btnNext = findViewById(R.id.btnNext);
		btnIncFont = findViewById(R.id.btnIncFont);
		btnDecFont = findViewById(R.id.btnDecFont);
		mChronoMain = findViewById(R.id.btnUp);
		btnShowMenu = findViewById(R.id.btnShowMenu);
		btnBookmarkNow = findViewById(R.id.btnBookmarkNow);
		btnNext.setEnabled(true);
		vf = findViewById(R.id.vf);
		// Child 0 stays visible until onPageFinished switches to the WebView child.
		vf.setDisplayedChild(0);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnIncFont.setOnClickListener(this);
		btnDecFont.setOnClickListener(this);
		mChronoMain.setOnClickListener(this);
		btnShowMenu.setOnClickListener(this);
		btnBookmarkNow.setOnClickListener(this);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Bookmark this Position ?");
		String htmlMessage = "This position can be saved so that you can resume at the same point when you come back later. "
				+ "Data for attempted questions is not saved."
				+ "<p/>"
				+ "Please rate this app if you liked it."
				+ "<p/>"
				+ "<small>App developed at Sample Studio, http://samplestudio.example</small>";
		alertBuilder.setMessage(Html.fromHtml(htmlMessage));
		alertBuilder.setPositiveButton("Save !",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						saveBookmark();
					}
				});
		alertBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
					}
				});
		alertBuilder.setNeutralButton("Rate Now!",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						VisitMarket();
					}
				});
		mDialogBookmark = alertBuilder.create();
		mKitkatZoomLevel = mcpm.ReadZoomLevel();
		// Runs only when no zoom was stored. Example: 1200x1920 px at 216 dpi gives 5.56 by 8.89
		// inches, a diagonal of about 10.5, which is at least 6.5, so the zoom is 1.3. It is saved
		// so this runs once.
		if(mKitkatZoomLevel < 0f) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float yInches = metrics.heightPixels / metrics.ydpi;
			float xInches = metrics.widthPixels / metrics.xdpi;
			double diagonalInches = Math.sqrt(xInches * xInches + yInches
					* yInches);
			if (diagonalInches >= 6.5) {
				mKitkatZoomLevel = 1.3f;
			} else {
				mKitkatZoomLevel = 1f;
			}
			mcpm.SetZoomLevel(mKitkatZoomLevel);
		}

		// Only the chapter number is set here; nothing is shown until the page calls initDocument.
		currentID = mcpm.ReadLastAng();
		wvMain.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				mDialogBookmark.show();
				return true;
			}
		});
		WebSettings webSettings = wvMain.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Makes CWebInterface's annotated methods callable from the page's scripts as
		// Android.methodName.
		wvMain.addJavascriptInterface(new CWebInterface(), "Android");
		wvMain.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				vf.setDisplayedChild(1);
			}
		});
		// Chapters are injected into this page later rather than loaded as separate URLs.
		wvMain.loadUrl(BASEURL + "index.htm");
		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.adunit));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		// Begin loading your interstitial.
		requestNewInterstitial();
		// Downloads only when the last refresh is older than seven days. Only a non-empty common
		// message sets the timestamp, so if that message fails the download runs again on every
		// launch.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		if (mcpm.ReadMessageUpdate() < c.getTimeInMillis()) {
			new DownloadWebpageTask().execute(
					"http://samplestudio.example/message/pass01.txt",
					"http://samplestudio.example/message/common.txt");
		}
	}

	private void VisitMarket() {
		clickCounter++;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=in.gartatix.pass01")));
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnNext) {
			// ShowCurrentAng clamps or wraps the new number; scroll position 0 opens the chapter
			// at the top.
			currentID++;
			ShowCurrentAng(0);
		} else if (v == btnPrev) {
			currentID--;
			ShowCurrentAng(0);
		} else if (v == btnShowMenu) {
			shareApp();
		} else if (v == btnBookmarkNow) {
			mDialogBookmark.show();
		} else if (v == btnIncFont) {
			// Each press adds 0.15 with no upper limit. The stored scroll offset is cleared
			// because it was taken at the old zoom.
			mKitkatZoomLevel += 0.15f;
			mcpm.SetZoomLevel(mKitkatZoomLevel);
			mcpm.SetLastScrollPos(0);
			setNewZoomLevel();
		} else if (v == btnDecFont) {
			mKitkatZoomLevel -= 0.15f;
			// Lower limit is 1, e.g. 1.1 - 0.15 = 0.95 becomes 1.
			mKitkatZoomLevel = Math.max(mKitkatZoomLevel, 1f);
			mcpm.SetZoomLevel(mKitkatZoomLevel);
			mcpm.SetLastScrollPos(0);
			setNewZoomLevel();
		} else if (v == mChronoMain) {
		}
	}

	private void ShowCurrentAng(int pos) {
		// A number above 12 wraps to 1, and the next branch then disables Prev and enables Next; a
		// number below 1 is held at 1.
		if (currentID > 12) {
			currentID = 1;
			btnPrev.setEnabled(true);
			btnNext.setEnabled(false);
		}
		if (currentID <= 1) {
			currentID = 1;
			btnPrev.setEnabled(false);
			btnNext.setEnabled(true);
		} else {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(true);
		}
		clickCounter++;
		// The ad is shown on the fourth counted event. If no ad has loaded yet, the counter keeps
		// growing and the ad is shown on the first event after loading.
		if (clickCounter > 3) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				clickCounter = 0;
			}
		}
		// Chapter 7 is sent as '0007'. The placeholder span becomes a footer whose links call
		// gomarket and gohoven, followed by both messages. onPostExecute turned their single
		// quotes into &#39;, so they cannot end the '%s' script string early.
		wvMain.loadUrl(String
				.format(Locale.ENGLISH, "javascript:{insertAJAX('%s', '%04d', %d);}",
                        GetFile().replace("<span id=\"x\" />",
                                "<div style=\"text-align:center;margin-top:12px;\"><hr " +
                                        "style=\"margin-left: auto; width: 25%; border-color: " +
                                        "Green;\" /><div style=\"margin:4px;\"><a " +
                                        "href=\"javascript:\" onclick=\"javascript:Android" +
                                        ".gomarket();\">Rate this App</a> | <a " +
                                        "href=\"javascript:\" onclick=\"javascript:Android" +
                                        ".gohoven();\">Visit samplestudio.example</a></div><hr style=\"margin" +
                                        "-left:auto;width:25%;border-color:Green;\" /></div>" +
                                        customMessage + customCommonMessage),
						currentID, pos));
		// Each new chapter resets the timer display and stops a running timer.
		KillChrono();
	}

	private void KillChrono() {
		// Setting the base to now resets the shown time to zero, whether or not the timer is
		// running.
		mChronoMain.setBase(SystemClock.elapsedRealtime());
		if (mIsChronoRunning) {
			mChronoMain.stop();
			mIsChronoRunning = false;
		}
	}

	private String GetFile() {
		// For example chapter 7 opens book/P07.hov. If the asset cannot be opened, the page
		// receives the text "Error" instead of a chapter.
		String filePath = String.format(Locale.ENGLISH, BASEFOLDER + "P%02d.hov", currentID);
		String s = "Error";
		InputStream is;
		try {
			is = getAssets().open(filePath);
		} catch (Exception e) {
			return s;
		}
		s = readString(is);
		if (s == null) {
			s = "FATAL ERROR. Please report us.";
		} else {
			s = Encrypt(s);
		}
		return s;
	}

	static String readString(InputStream is) {
		// Decodes UTF-8 in blocks of 2048 characters. A read exception ends the loop like end of
		// stream and keeps the text read so far. null is returned only when the reader cannot be
		// created.
		char[] buf = new char[2048];
		Reader r = null;
		try {
			r = new InputStreamReader(is, "UTF-8");
		} catch (Exception e) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		while (true) {
			int n = -1;
			try {
				n = r.read(buf);
			} catch (Exception e) {
			}
			if (n <= 0) {
				break;
			}
			s.append(buf, 0, n);
		}
		try {
			r.close();
		} catch (IOException e) {
		}
		return s.toString();
	}

	// XORs each char with a rolling key; the same call encodes and decodes
	private String Encrypt(String stin) {
		// The counter runs 1, 2, … 9000 and then resets to 0, so the key for each character is
		// 38585 plus its counter value. Character and key are XORed as 16-bit values and the
		// result is cast back to char.
		StringBuilder sb = new StringBuilder();
		int j = stin.length();
		int counter = 0;
		for (int i = 0; i < j; i++) {
			counter++;
			counter = counter > 9000 ? 0 : counter;
			sb.append((char) (stin.charAt(i) ^ (38585 + counter)));
		}
		return sb.toString();
	}

	/**
	 * Methods the page calls as Android.name. Those that touch views post their work to h because
	 * they run off the UI thread.
	 */
	private final class CWebInterface {

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG)
					.show();
		}

		@JavascriptInterface
		public void resChecked() {
			// A checked answer counts toward the ad and stops the timer that stest started.
			clickCounter++;
			h.post(new Runnable() {
				@Override
				public void run() {
					if (mIsChronoRunning) {
						mChronoMain.stop();
						mIsChronoRunning = false;
					}
				}
			});
		}

		@JavascriptInterface
		public void visit(String link) {
			// Relative links have a null scheme, and equalsIgnoreCase(null) is false, so such
			// links are dropped too.
			Uri uri = Uri.parse(link);
			// the page's links open web pages only
			if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
				return;
			}
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

		@JavascriptInterface
		public void gomarket() {
			VisitMarket();
		}

		@JavascriptInterface
		public void gohoven() {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://samplestudio.example?app=pass01")));
		}

		@JavascriptInterface
		public void reperr(String qid) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// %n puts the platform line separator into the body, and the question id from the page
			// is placed in the text.
			sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    String.format(
                            "Dear Team,%nThere seems to be an error in question with ID = %s. The android app id is: pass01.%nThanks.",
                            qid));
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "sales@samplestudio.example" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Error in Android App - Inputs and Passwords 1(pass01).");
			startActivity(Intent.createChooser(sendIntent, "Send EMail ..."));
		}

		@JavascriptInterface
		public void initDocument() {
			// ShowCurrentAng reads the saved scroll offset before ResetBookmark clears it and
			// resets the chapter to 1, so a bookmark is restored only once.
			h.post(new Runnable() {
				@Override
				public void run() {
					ShowCurrentAng(mcpm.ReadLastScrollPos());
					ResetBookmark();
					setNewZoomLevel();
				}
			});
		}

		@JavascriptInterface
		public void stest() {
			// Restarts the timer from zero each time the page starts a test.
			h.post(new Runnable() {
				@Override
				public void run() {
					KillChrono();
					mChronoMain.start();
					mIsChronoRunning = true;
					Toast.makeText(getApplicationContext(),
							"Your time starts now.", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void scrollXPos(int pos) {
			// Saves the offset the page reports together with the chapter now shown.
			mcpm.SetLastScrollPos(pos);
			mcpm.SetLastAng(currentID);
            Toast.makeText(getApplicationContext(), "Position bookmarked and saved !",
                    Toast.LENGTH_SHORT).show();
		}
	}

	// download webpage from asynctask
	private class DownloadWebpageTask extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... urls) {
			// Each URL is fetched on its own, so a failure leaves "" in its slot and does not
			// block the other one.
			String[] arrRet = { "", "" };
			try {
				arrRet[0] = downloadUrl(urls[0]);
			} catch (IOException e) {
			}
			try {
				arrRet[1] = downloadUrl(urls[1]);
			} catch (IOException e) {
			}
			return arrRet;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread. CR, LF and tab are removed and single quotes become &#39;,
			// e.g. "It's\nnew" becomes "It&#39;snew". Empty text keeps the previous message.
			String res1 = result[0].trim();
			String res2;

			if (!res1.equals("")) {
				StringBuilder sb = new StringBuilder();
				for (char c : res1.toCharArray()) {
					if ((c == '\r') || (c == '\n') || (c == '\t')) {
						continue;
					} else if (c == '\'') {
						sb.append("&#39;");
					} else {
						sb.append(c);
					}
				}
				res1 = sb.toString();
				mcpm.SetMessage(res1);
				customMessage = res1;
			}

			res2 = result[1].trim();
			if (!res2.equals("")) {
				StringBuilder sb = new StringBuilder();
				for (char c : res2.toCharArray()) {
					if ((c == '\r') || (c == '\n') || (c == '\t')) {
						continue;
					} else if (c == '\'') {
						sb.append("&#39;");
					} else {
						sb.append(c);
					}
				}
				res2 = sb.toString();
				// Only the common message records the refresh time that the seven-day check in
				// onCreate reads.
				mcpm.SetMessageUpdate(Calendar.getInstance().getTimeInMillis());
				mcpm.SetCommonMessage(res2);
				customCommonMessage = res2;
			}

		}
	}

	/**
	 * Uses a 15 s connect timeout and a 10 s read timeout and reads UTF-8 text in 1024-character
	 * chunks. The finally block closes the stream even when a read throws, and the IOException
	 * reaches doInBackground, which ignores it.
	 */
	private String downloadUrl(String myurl) throws IOException {
		InputStream is = null;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			is = conn.getInputStream();

			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[1024];
			int numRead;
			StringBuilder sb = new StringBuilder();
			while ((numRead = reader.read(buffer, 0, buffer.length)) > 0) {
				sb.append(buffer, 0, numRead);
			}
			reader.close();
			return sb.toString();
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

}

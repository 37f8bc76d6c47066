/*
 * Drives MainActivity through a full start under Robolectric and prints each state the user would
 * see to standard output. It shows the flipper child while loading and again after the page's
 * initDocument call, then the chapter id, the last URL sent to the WebView, the button states, and
 * the saved zoom and messages. Background work runs on its own single-thread executor, so the
 * message download stays off the main looper until the executor is drained at the end.
 */
package in.gartatix.pass01;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

// Starts the app as Android would, with Robolectric as the host, and prints what the screen shows:
// mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		ExecutorService download = Executors.newSingleThreadExecutor();
		// AsyncTask work goes to the download executor instead of running inline, so the chapter
		// and zoom prints happen while the download may still be running.
		ShadowPausedAsyncTask.overrideExecutor(download);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("shown: child " + a.vf.getDisplayedChild() + " of vf (loading)");
		// the WebView's part: the page finishes loading, then calls Android.initDocument()
		ShadowWebView wv = shadowOf(a.wvMain);
		// Robolectric's WebView renders nothing, so the page-finished callback is called by hand
		// with the URL the activity loaded.
		wv.getWebViewClient().onPageFinished(a.wvMain, wv.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		Object android = wv.getJavascriptInterface("Android");
		Method initDocument = android.getClass().getMethod("initDocument");
		// invoke needs this when the interface object's class is not public, even though the
		// method itself is public.
		initDocument.setAccessible(true);
		initDocument.invoke(android);
		// Runs only the chapter-loading task, so the next print shows the chapter call; the idle
		// that follows runs the zoom call.
		shadowOf(Looper.getMainLooper()).runOneTask();
		System.out.println("shown: child " + a.vf.getDisplayedChild() + " of vf (reader)");
		System.out.println("chapter: " + ReflectionHelpers.getField(a, "currentID"));
		System.out.println("page call: " + wv.getLastLoadedUrl());
		System.out.println("Prev enabled: " + a.btnPrev.isEnabled() + ", Next enabled: " + a.btnNext.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("zoom call: " + wv.getLastLoadedUrl());
		CProfileManager cpm = new CProfileManager(a);
		System.out.println("zoom saved: " + cpm.ReadZoomLevel());
		// Waits up to 30 seconds for the download, and the final idle then runs its result on the
		// main thread so the saved messages can be read.
		download.shutdown();
		download.awaitTermination(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("message: " + cpm.ReadMessage());
		System.out.println("common message: " + cpm.ReadCommonMessage());
	}
}

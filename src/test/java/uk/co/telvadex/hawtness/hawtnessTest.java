/*
 * Robolectric tests that read the hawtness activity's page as the HTML last passed to its
 * webview's loadData. storeSite writes a site under the key text in the settings preferences. next
 * waits up to 9000 ms for a message posted to the paused main looper, runs what is queued, then
 * reads the page. The tests cover the default site and a stored site, which keys load a new page,
 * and a site that is no URI.
 */
package uk.co.telvadex.hawtness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

// Runs against the stand-in of stubs/, started as the README says.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class hawtnessTest {

	hawtness start() {
		return Robolectric.buildActivity(hawtness.class).setup().get();
	}

	void storeSite(String site) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the site is stored before the activity next reads it.
		context.getSharedPreferences(context.getString(R.string.settings_filename), Context.MODE_PRIVATE).edit().putString("text", site).commit();
	}

	String page(hawtness activity) {
		return shadowOf(activity.webview).getLastLoadData().data;
	}

	String next(hawtness activity) {
		((ShadowPausedLooper) shadowOf(activity.getMainLooper())).poll(9000);
		ShadowPausedLooper.idleMainLooper();
		return page(activity);
	}

	@Test
	public void startShowsLolOfDefaultSite() {
		String page = next(start());
		// The page is passed as the failure message; 480 matches the w480dp width set in @Config.
		assertTrue(page, page.contains("cats/1.jpg") && page.contains("I can has cheezburger?") && page.contains(" width='460'/>") && page.endsWith("<div>width = 480</div>"));
	}

	@Test
	public void startShowsLolOfStoredSiteEscaped() {
		storeSite("dogs");
		String page = next(start());
		assertTrue(page, page.startsWith("<div><img src='http://images.example/dogs/1.jpg' ") && page.contains("<div>Hot dog &amp; bun</div>"));
	}

	@Test
	public void searchAndPadCentreLoadNextOtherKeysDoNot() {
		hawtness activity = start();
		next(activity);
		for (int keyCode : new int[] { KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_VOLUME_UP }) {
			activity.webview.loadData("old", "text/html", "UTF-8");
			activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			// onKeyDown leaves the page unchanged; any new page appears only after the looper is
			// run.
			assertEquals("old", page(activity));
			// Only volume up should still show old after the wait.
			assertEquals(keyCode == KeyEvent.KEYCODE_VOLUME_UP, next(activity).equals("old"));
		}
	}

	@Test
	public void siteThatIsNoUriKeepsPageShown() {
		hawtness activity = start();
		String shown = next(activity);
		storeSite("two words");
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals(shown, next(activity));
	}
}

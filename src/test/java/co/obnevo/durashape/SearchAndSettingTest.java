/*
 * Three Robolectric tests built on AppTest. A search started from the listing screen must list the
 * matches for a keyword, and a tapped row must open a screen given that row's nid. Switching push
 * off in settings must store the flag and keep the listing screen from registering. The email
 * field must refuse an invalid address and store a valid one.
 */
package co.obnevo.durashape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchAndSettingTest extends AppTest {

	@Test
	public void searchListsTheMatchesWhoseRowsOpenTheDetails() throws Exception {
		ListingScreenActivity listing = Robolectric.setupActivity(ListingScreenActivity.class);
		listing.rl_search.performClick();
		// Building the search screen from the intent the click started gives it the same extras a
		// real tap would.
		Intent intent = shadowOf(listing).getNextStartedActivity();
		SearchAbstract search = Robolectric.buildActivity(SearchAbstract.class, intent).setup().get();
		search.edit_search.setText("WEIGHT");
		search.btn_search.performClick();
		ListView list = search.listview;
		// The row count is read only after the adapter appears, because it is still unset right
		// after the click.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second match, and the intent it starts must carry nid "2".
		list.performItemClick(null, 1, 0);
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("nid"));
	}

	@Test
	public void pushSwitchedOffStopsTheRegistration() throws Exception {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		// The check below reads the flag with a default of true, so if the click writes nothing
		// the test fails instead of passing.
		setting.chk_push.performClick();
		assertEquals(false, setting.getSharedPreferences(Utils.PREF_KEY, 0)
				.getBoolean(Utils.PREF_ISPUSH_ENABLED, true));
		ListingScreenActivity listing = Robolectric.setupActivity(ListingScreenActivity.class);
		// Both checks must hold to show that register was never called: no service was started,
		// and the registrar stub still returns its empty default id.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("", GCMRegistrar.getRegistrationId(listing));
	}

	@Test
	public void emailIsSavedOnlyWhenValid() throws Exception {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.edit_email.setText("me@example");
		setting.btn_save.performClick();
		// The rejected address must raise a field error and leave the stored email empty.
		assertNotNull(setting.edit_email.getError());
		assertEquals("", SharedPrefMedi.getInstance().getEmail(setting));
		setting.edit_email.setText("me@example.org");
		setting.btn_save.performClick();
		assertEquals("me@example.org", SharedPrefMedi.getInstance().getEmail(setting));
	}
}

/*
 * Tests push handling by running GCMIntentService on an intent directly. The tests cover
 * registering the device with the server when the listing starts, and turning a message into a
 * notification that opens the listing and then the details. They also cover the push switch in the
 * shared preferences, keeping several notifications apart, and losing the registration when the
 * server can't be reached.
 */
package co.obnevo.durashape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

public class PushTest extends AppTest {

	static void handle(Intent intent) {
		// create followed by handleIntent processes the intent on the test thread, so the results
		// can be checked right after the call.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void startRegistersThisDeviceWithTheServer() throws Exception {
		ListingScreenActivity listing = Robolectric.setupActivity(ListingScreenActivity.class);
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// Robolectric records started services without running them, so the registration intent is
		// handled by hand.
		handle(registration);
		assertTrue(requested("/device_register_durashape.php "));
		assertTrue(GCMRegistrar.isRegisteredOnServer(listing));
	}

	@Test
	public void pushMessageNotifiesAndOpensTheAbstractUnlessPushIsOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent message = new Intent().putExtra("message",
				"{\"type\":1,\"title\":\"New abstract\",\"content\":{\"nid\":\"3\"}}");
		handle(message);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ListingScreenActivity.class.getName(), open.getComponent().getClassName());
		// The notification opens the listing marked as a push, and the listing then forwards to
		// the details for the message's nid 3.
		assertEquals("push", open.getStringExtra("push"));
		ListingScreenActivity listing = Robolectric.buildActivity(ListingScreenActivity.class, open).setup().get();
		Intent details = shadowOf(listing).getNextStartedActivity();
		assertEquals(DetailsScreenActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("nid"));

		// Push is switched off under the same key that SettingActivity writes. A second message
		// must then add no notification, so the count stays at 1.
		app.getSharedPreferences(Utils.PREF_KEY, 0).edit().putBoolean(Utils.PREF_ISPUSH_ENABLED, false).commit();
		handle(message);
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void eachPushKeepsItsNotificationAndOtherTypesOpenTheList() throws Exception {
		for (String message : new String[] { "{\"type\":1,\"title\":\"A\",\"content\":{\"nid\":\"3\"}}",
				"{\"type\":1,\"title\":\"B\",\"content\":{\"nid\":\"4\"}}",
				"{\"type\":2,\"title\":\"News\",\"content\":{}}" }) {
			handle(new Intent().putExtra("message", message));
			Thread.sleep(5); // each notification takes its id and request code from the wall clock
		}
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Set<String> nids = new HashSet<>();
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			ShadowPendingIntent pending = shadowOf(notification.contentIntent);
			// Every pending intent stays live, so a later notification did not cancel or replace
			// an earlier one.
			assertFalse(pending.isCanceled());
			Intent open = pending.getSavedIntent();
			assertEquals(ListingScreenActivity.class.getName(), open.getComponent().getClassName());
			assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			nids.add(open.getStringExtra("nid"));
		}
		// Type 1 messages carry the nid from their content; the type 2 message opens the list
		// without a nid, hence the null.
		assertEquals(new HashSet<>(Arrays.asList("3", "4", null)), nids);
	}

	@Test
	public void failedServerRegistrationUnregistersTheDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device is registered with GCM first, so that it has an id to lose.
		GCMRegistrar.register(app, "sender");
		// Port 1 makes every request fail, so the server registration the listing sends fails, and
		// the device is expected to lose its GCM registration id.
		System.setProperty("https.proxyPort", "1");
		Robolectric.setupActivity(ListingScreenActivity.class);
		waitFor(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}

/*
 * Base class of the app tests under Robolectric. Before each test the request log is cleared, and
 * the static readAdded and selectedTab are reset so that no state carries over from an earlier
 * test. The helpers post requests directly, take the network away, search the backend's request
 * log, and pump the main looper while background requests finish.
 */
package co.obnevo.durashape;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obnevo.database.MyDBHandler;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;

/** Starts a fresh backend stand-in on the tests' data for each test and reaches it through the HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() throws Exception {
		startBackend(new File("src/test/resources/data.json"));
		MyDBHandler.readAdded = false;
		// Static fields outlive a single test, so they are reset here.
		Utils.selectedTab = "";
	}

	static void startBackend(File data) throws Exception {
		System.setProperty("https.proxyHost", "127.0.0.1");
		// BackendStub.start returns the port it listens on, and that port becomes the HTTPS proxy
		// port used by HttpURLConnection.
		System.setProperty("https.proxyPort", String.valueOf(BackendStub.start(data)));
		BackendStub.log.clear();
	}

	/** posts a request to the backend stand-in as another session of this device would */
	static void post(String type, String nid) throws Exception {
		JSONObject json = new JSONObject().put("type", type).put("imei",
				SharedPrefMedi.getInstance().getImei(RuntimeEnvironment.getApplication())).put("nid", nid);
		PostInitRequest.post("https://api.example/mobileapi.php", json);
	}

	/** the device has no active network */
	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	static boolean requested(String line) {
		return BackendStub.log.contains(line);
	}

	/** runs the main looper, as the answers come in, until the condition holds */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 500 rounds. Each round idles the main looper by 10 ms and sleeps
		// 10 ms of real time so the request threads can finish, which gives a condition about 5
		// seconds of real time before the assertion fails.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}

/*
 * Tests the main listing screen against the backend's test data. start launches the activity and
 * waits for its list adapter, since the listing arrives from a background request. point reads the
 * colour of a row's read marker, and hasNid searches stored rows. The tests cover the first
 * listing with read rows greyed, the server's read list merged into the local table, the path from
 * the drawer through a category to the details, the favourites tab, storing a read once, the
 * update dialog and the no-connection dialog.
 */
package co.obnevo.durashape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.SharedPrefMedi;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListingScreenActivityTest extends AppTest {

	ListingScreenActivity activity;
	ListView list;

	void start() throws Exception {
		activity = Robolectric.setupActivity(ListingScreenActivity.class);
		list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
	}

	/** runs a step of the drawer's animation, as drawing would, and tells whether it is open */
	static boolean isOpen(DrawerLayout drawer) {
		drawer.computeScroll();
		return drawer.isDrawerOpen(Gravity.LEFT);
	}

	static int point(View row) {
		// The marker's background must be a ColorDrawable, or the cast fails the test.
		return ((ColorDrawable) row.findViewById(R.id.img_point).getBackground()).getColor();
	}

	static boolean hasNid(List<ReadListBean> rows, String nid) {
		return rows.stream().anyMatch(bean -> bean.getNid().equals(nid));
	}

	@Test
	public void startListsAllAbstractsGreysTheReadOnesAndFetchesTheReadList() throws Exception {
		ReadListBean read = new ReadListBean();
		read.setNid("2");
		MyDBHandler db = new MyDBHandler(RuntimeEnvironment.getApplication());
		db.addReadList(read);
		// addReadList left readAdded true for nid 2; it is cleared so the screen starts with the
		// flag as it is after a fresh launch.
		MyDBHandler.readAdded = false;
		// Only the server records nid 3 as read by this device, so finding 3 in the local table
		// later shows that the screen fetched the server's read list.
		post("abstract_read", "3");
		start();
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Fasting and weight", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("J B 5(6);7-8", ((TextView) row.findViewById(R.id.txtview)).getText().toString());
		// The grey marker on row 1, and its absence on row 0, is what shows the locally read
		// abstract.
		assertEquals(0xFF808080, point(row));
		assertTrue(0xFF808080 != point(list.getAdapter().getView(0, null, list)));
		waitFor(() -> hasNid(db.getAllReadList(), "3"));
	}

	@Test
	public void drawerMenuOpensACategoryWhoseRowsOpenTheDetails() throws Exception {
		start();
		ListView drawerList = (ListView) activity.findViewById(R.id.left_drawer);
		waitFor(() -> drawerList.getAdapter() != null);
		assertEquals(2 + 2, drawerList.getAdapter().getCount());
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		activity.findViewById(R.id.img_menu).performClick();
		waitFor(() -> isOpen(drawer));
		activity.findViewById(R.id.img_menu).performClick();
		waitFor(() -> !isOpen(drawer));

		// The settings row is clicked as a view and the category row through the list's item
		// click, so each path is checked on its own.
		drawerList.getAdapter().getView(1, null, drawerList).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		drawerList.performItemClick(null, 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryListingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", intent.getStringExtra("category"));
		assertEquals("Surgery", intent.getStringExtra("subcategory"));
		// The started intent is replayed into a real CategoryListingActivity, so the request uses
		// the category and subcategory extras that the drawer put in.
		CategoryListingActivity category = Robolectric.buildActivity(CategoryListingActivity.class, intent)
				.setup().get();
		assertEquals("Surgery", ((TextView) category.findViewById(R.id.txt_title)).getText().toString());
		ListView categoryList = (ListView) category.findViewById(R.id.listview);
		waitFor(() -> categoryList.getAdapter() != null);
		// In the test data, category 11 with subcategory Surgery has one abstract, and its row
		// opens nid 1.
		assertEquals(1, categoryList.getAdapter().getCount());
		categoryList.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(category).getNextStartedActivity().getStringExtra("nid"));
	}

	@Test
	public void favouritesTabListsAndStoresTheLikedAbstracts() throws Exception {
		// The abstract is liked on the server first, so the favourites tab has to fetch it and
		// store it in the local liked table.
		post("abstract_like", "2");
		start();
		activity.findViewById(R.id.linearright).performClick();
		// The test waits on the counts because each tab switch reloads the list with a new
		// request.
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView title = activity.txt_title;
		assertEquals("Favourites", title.getText().toString());
		assertTrue(hasNid(new MyDBHandler(activity).getAllLikedList(), "2"));
		activity.findViewById(R.id.linearleft).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Abstract", title.getText().toString());
	}

	@Test
	public void openingAnAbstractStoresAndReportsTheReadOnce() throws Exception {
		start();
		View row = list.getAdapter().getView(0, null, list);
		// The row view is passed so the click can grey its marker, which is checked just below.
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsScreenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("nid"));
		assertEquals(0xFF808080, point(row));
		assertTrue(hasNid(new MyDBHandler(activity).getAllReadList(), "1"));
		// The read is reported over the network, so the test waits for it, while the local store
		// is checked at once.
		waitFor(() -> requested("/mobileapi_profile.php abstract_read"));

		// Opening the same abstract again still starts the details, but it stores no new read, so
		// readAdded stays false.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("nid"));
		assertFalse("a read already stored is not reported again", MyDBHandler.readAdded);
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndAnEqualOneNone() throws Exception {
		start();
		// A saved update value shows that the version check has finished, after which having no
		// dialog is the expected result.
		waitFor(() -> !SharedPrefMedi.getInstance().getUpdate(activity).isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		File newer = File.createTempFile("newer", ".json");
		String data = new String(Files.readAllBytes(new File("src/test/resources/data.json").toPath()));
		// Only the "ver" value changes, from the 1.0 that the first run treats as equal to 2.0,
		// which counts as newer.
		Files.write(newer.toPath(), data.replace("\"ver\": \"1.0\"", "\"ver\": \"2.0\"").getBytes());
		startBackend(newer);
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("co.obnevo.durashape", store.getData().getQueryParameter("id"));
	}

	@Test
	public void noConnectionShowsTheConnectionDialog() throws Exception {
		offline();
		// There is no waitFor here, because the dialog is already shown during setup.
		activity = Robolectric.setupActivity(ListingScreenActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.internet_error), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.internet_error_msg), shadowOf(dialog).getMessage().toString());
	}
}

/*
 * Tests the details screen against the backend's test data. open starts the screen for a nid and
 * waits for it to settle. share drives the share popup through its menu listener and returns the
 * chooser intent the activity started. likeIcon reads which drawable the like icon was created
 * from. The tests cover how fields and empty sections are shown, liking and unliking with their
 * dialogs and stored rows, sharing to the saved e-mail, sharing before the details arrive, and
 * text sizes.
 */
package co.obnevo.durashape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obnevo.database.MyDBHandler;
import com.obnevo.utils.SharedPrefMedi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class DetailsScreenActivityTest extends AppTest {

	DetailsScreenActivity activity;

	void open(String nid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsScreenActivity.class);
		activity = Robolectric.buildActivity(DetailsScreenActivity.class, intent.putExtra("nid", nid))
				.setup().get();
		// The alert case lets an offline open return, since no title ever arrives then.
		waitFor(() -> activity.txt_title.length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	Intent share(int item) {
		activity.img_share.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		// The share is started for a result; feeding that result back, as
		// shareToTheSavedEmailReportsTheCount does, is what makes the activity report the e-mail
		// count.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	int likeIcon() {
		return shadowOf(activity.img_unlike.getBackground()).getCreatedFromResId();
	}

	@Test
	public void detailsFillTheScreenAndHideEmptySections() throws Exception {
		open("1");
		assertEquals("Gastric band outcomes", activity.txt_title.getText().toString());
		assertEquals("J A 3-41(2)", activity.txt_journalvalue.getText().toString());
		assertEquals("Surgery", activity.txt_topicvalue.getText().toString());
		assertEquals(View.VISIBLE, activity.txt_topic.getVisibility());
		assertEquals(View.GONE, activity.txt_institution.getVisibility());
		assertEquals(View.GONE, activity.txt_keywordvalue.getVisibility());
	}

	@Test
	public void likeThenUnlike() throws Exception {
		open("1");
		MyDBHandler db = new MyDBHandler(activity);
		activity.img_like.performClick();
		// The test waits for the icon instead of checking it at once, because the change comes
		// after the click returns.
		waitFor(() -> likeIcon() == R.drawable.fav_click);
		assertEquals("1", db.getAllLikedList().get(0).getNid());
		assertEquals("Added to favourites",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		activity.img_like.performClick();
		waitFor(() -> likeIcon() == R.drawable.fav_unclick);
		assertEquals(0, db.getAllLikedList().size());
		assertEquals("Removed from favourites",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareToTheSavedEmailReportsTheCount() throws Exception {
		SharedPrefMedi.getInstance().saveEmail(RuntimeEnvironment.getApplication(), "me@example.org");
		open("2");
		Intent chooser = share(R.id.one);
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "me@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Abstract", email.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		waitFor(() -> requested("/mobileapi_profile.php email_count"));
	}

	@Test
	public void shareBeforeTheDetailsArriveSendsAnEmptyText() throws Exception {
		// With no network the details never arrive, so the text that is shared comes out empty.
		offline();
		open("2");
		Intent email = share(R.id.two).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void textSizeButtonsChangeEveryText() throws Exception {
		open("1");
		float density = activity.getResources().getDisplayMetrics().density;
		activity.img_fontbig.performClick();
		for (TextView text : new TextView[] { activity.txt_title, activity.txt_carryhomemsgvalue }) {
			// getTextSize returns pixels, so 17 is scaled by the display density; a density of 2.0
			// gives 34 px.
			assertEquals(17 * density, text.getTextSize(), 0.01);
		}
		activity.img_fontsmall.performClick();
		assertEquals(15 * density, activity.txt_abstractvalue.getTextSize(), 0.01);
	}
}

package co.obnevo.durashape;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the screens with the app's action bar
 */
@SuppressWarnings("deprecation")
public class CustomActionBarActivity extends ActionBarActivity {
}

/*
 * Lets the user switch push notifications on or off and save an e-mail address. The checkbox
 * writes its state to the shared preferences on every change. The e-mail is stored only when the
 * save button is pressed and the address passes Utils.validateEmailID.
 */
package co.obnevo.durashape;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

/**
 * Push notifications on or off, and the user's e-mail
 */
public class SettingActivity extends CustomActionBarActivity {

	CheckBox chk_push;
	EditText edit_email;
	Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		chk_push = (CheckBox) findViewById(R.id.chk_push);
		edit_email = (EditText) findViewById(R.id.edit_email);
		btn_save = (Button) findViewById(R.id.btn_save);

		final SharedPreferences pushPref = getSharedPreferences(Utils.PREF_KEY, MODE_PRIVATE);
		// Push is on by default when nothing has been saved yet.
		chk_push.setChecked(pushPref.getBoolean(Utils.PREF_ISPUSH_ENABLED, true));
		chk_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// commit writes synchronously, so the new value is already stored when the
				// listener returns.
				pushPref.edit().putBoolean(Utils.PREF_ISPUSH_ENABLED, isChecked).commit();
			}
		});

		edit_email.setText(SharedPrefMedi.getInstance().getEmail(this));
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = edit_email.getText().toString().trim();
				// An address that fails validation leaves the saved one unchanged.
				if (Utils.validateEmailID(email, edit_email)) {
					SharedPrefMedi.getInstance().saveEmail(SettingActivity.this, email);
				}
			}
		});
	}
}

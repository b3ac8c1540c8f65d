/*
 * Password gate for the advanced screen. Pressing Enter compares the typed text with the
 * advanced_password string resource, opens AdvancedActivity on a match and shows the
 * wrong-password message otherwise.
 */
package app.sybenor.remapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AdvancedAuthActivity extends Activity implements View.OnClickListener {
	
	Button btnEnter;
    EditText password;
	TextView wrongPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_advanced_auth);

		btnEnter = ((Button)findViewById(R.id.btn_enter));
        password = ((EditText)findViewById(R.id.et_password));
		wrongPassword = (TextView)findViewById(R.id.wrongPassword);

		btnEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_enter) {
			if(password.getText().toString().equals(getString(R.string.advanced_password))) {
				wrongPassword.setVisibility(View.INVISIBLE);
				// Finishing before starting AdvancedActivity takes this screen off the back stack,
				// so going back skips the password prompt.
				finish();
				Intent advancedIntent = new Intent(this, AdvancedActivity.class);
				startActivity(advancedIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				wrongPassword.setVisibility(View.VISIBLE);
			}

		}
	}
}

/*
 * Builds one plain text view from the pickup heading plus whichever of the five address extras the
 * starting intent carries, one per line, and shows it as the whole screen.
 */
package com.melrevio.mobile.passenger;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Request form of a taxi: shows the pickup data that the request map hands on.
 */
public class RequestServiceActivity extends SherlockFragmentActivity {
	private static final String[] EXTRAS = { "address_service", "district_service", "zip_service",
			"ciudad_service", "pais_service" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder data = new StringBuilder(getString(R.string.pickup_data));
		for (String extra : EXTRAS) {
			String value = getIntent().getStringExtra(extra);
			// Absent extras are skipped, so no line reads null.
			if (value != null) {
				data.append('\n').append(value);
			}
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText(data);
		setContentView(view);
	}
}

/*
 * Lets a player choose an online name and, once the server accepts or recognises it, opens the
 * rooms screen. On start it checks connectivity, reads the saved name from the PREFS store and
 * downloads the player list in the background. If the saved name is still on the server the player
 * skips straight ahead; otherwise the saved name is erased. Pressing login, or the keyboard's done
 * key, cleans the typed name and sends it in a second background task, whose status string decides
 * whether to save the name and move on or re-enable the button with a message. Both tasks share
 * the fields playerName, playersList and currentStatus.
 */
package com.bridaro.memorygame.onlinemy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridaro.memorygame.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineMyLoginActivity extends AppCompatActivity {

	EditText et_name;
	Button b_login;

	/**
	 * Filled by RefreshPlayers on its worker thread and read in its onPostExecute, where an empty
	 * list counts as a network failure.
	 */
	List<String> playersList;

	/**
	 * Written by AddPlayer off the UI thread; onPostExecute handles SUCCESS, PLAYER_EXISTS and
	 * ERROR, and any other value matches no case.
	 */
	String currentStatus = "";

	/**
	 * Holds the saved name after onCreate, then the cleaned typed name once login is pressed;
	 * AddPlayer sends it and may replace it with the saved value.
	 */
	String playerName = "";

	/**
	 * Set only in RefreshPlayers, when the saved name is found in the downloaded list.
	 */
	boolean loggedIn = false;

	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymulti_login);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView toolbarTitle = toolbar.findViewById(R.id.my_toolbar_title);
		toolbarTitle.setText(getSupportActionBar().getTitle());
		getSupportActionBar().setTitle(null);

		playersList = new ArrayList<>();

		et_name = findViewById(R.id.et_name);

		b_login = findViewById(R.id.b_login);

		// The done key fires the same click as the button, but only while the button is enabled,
		// so it cannot start a login during loading or while a request is running.
		et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					if (b_login.isEnabled()) {
						b_login.performClick();
					}
				}
				return handled;
			}
		});

		connectionDetector = new ConnectionDetector(this);
		// Without a connection the screen closes at once and no task runs; otherwise the saved
		// name is loaded first because RefreshPlayers compares against it.
		if (!connectionDetector.isConnectingToInternet()) {
			Toast.makeText(this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
			playerName = prefs.getString("playerName", "");
			new RefreshPlayers().execute();
		}

		b_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (connectionDetector.isConnectingToInternet()) {
					hideKeyboard();
					// Cleaning example: "  Bob[ROOM].txt " trims to "Bob[ROOM].txt", loses both
					// markers to become "Bob", and is trimmed again in case the markers sat next
					// to spaces.
					playerName = et_name.getText().toString().trim();
					playerName = playerName.replace("[ROOM]", "");
					playerName = playerName.replace(".txt", "");
					playerName = playerName.trim();
					// The field is emptied before validation, so a rejected name has to be typed
					// again.
					et_name.setText("");
					if (!playerName.equals("")) {
						// After cleaning, only 3 to 20 characters pass; "Al" (2) or a 21-character
						// name gets the too-short message.
						if ((playerName.length() > 2) && (playerName.length() < 21)) {
							new AddPlayer().execute();
						} else {
							Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_short) , Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_empty) , Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

	}

	/**
	 * HIDE_NOT_ALWAYS hides the soft keyboard unless it was opened with a forced show request.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(et_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers playerName on the server with the login button disabled meanwhile; on SUCCESS the
	 * name is saved to PREFS before the rooms screen opens, so the next start can recognise it.
	 */
	private class AddPlayer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			currentStatus = NetworkHandler.addPlayer(playerName);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			b_login.setText(getString(R.string.button_logging));
			b_login.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);
			switch (currentStatus) {
				case "SUCCESS":
					SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
					editor.putString("playerName", playerName);
					editor.apply();

					startActivity(new Intent(getApplicationContext(), OnlineMyRoomsActivity.class));
					finish();
					break;

				// A taken name still leads to the rooms screen when PREFS holds a saved name, and
				// playerName is replaced by that saved value rather than the typed one.
				case "PLAYER_EXISTS":
					SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
					playerName = prefs.getString("playerName", "");

					if (!playerName.equals("")) {
						startActivity(new Intent(getApplicationContext(), OnlineMyRoomsActivity.class));
						finish();
					} else {
						b_login.setText(getString(R.string.button_login));
						b_login.setEnabled(true);
						Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_taken), Toast.LENGTH_SHORT).show();
					}

					break;

				case "ERROR":
					b_login.setText(getString(R.string.button_login));
					b_login.setEnabled(true);
					Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Downloads the player list with the button showing loading and disabled; an empty result
	 * closes the screen, otherwise the button is re-enabled and any saved name is checked against
	 * the list.
	 */
	private class RefreshPlayers extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			playersList = NetworkHandler.downloadPlayers();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			b_login.setText(getString(R.string.button_loading));
			b_login.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);
			if (playersList.size() == 0) {
				Toast.makeText(OnlineMyLoginActivity.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				b_login.setText(getString(R.string.button_login));
				b_login.setEnabled(true);
				if (!playerName.equals("")) {
					// Exact, case-sensitive match: a saved "bob" does not match "Bob", so that
					// saved name would be erased.
					for (String player : playersList) {
						if (player.equals(playerName)) {
							loggedIn = true;
						}
					}
					if (loggedIn) {
						startActivity(new Intent(getApplicationContext(), OnlineMyRoomsActivity.class));
						finish();
					} else {
						// A saved name missing from the server is erased, so later starts skip the
						// check and the player must log in again.
						SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
						editor.putString("playerName", "");
						editor.apply();
						Toast.makeText(OnlineMyLoginActivity.this, R.string.toast_signed_out, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}

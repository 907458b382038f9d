/*
 * Sets up the toolbar with an Up arrow, takes the room name from the intent or else from the saved
 * player name, and shows it in the room label. Up only finishes the activity.
 */
package com.bridaro.memorygame.onlinemy;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridaro.memorygame.R;

/**
 * Game screen: opens in the room given as the "roomName" extra (a player who joined), or with no
 * extra in the player's own room (the host's room is named after the player).
 */
public class OnlineMyMultiPlayerActivity extends AppCompatActivity {

	TextView tv_room;

	String roomName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymulti_player);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar returns a bar here only because setSupportActionBar ran on the line
		// above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		roomName = getIntent().getStringExtra("roomName");
		if (roomName == null) {
			// If no name is saved either, the default "" leaves the room name in the label empty.
			roomName = getSharedPreferences("PREFS", MODE_PRIVATE).getString("playerName", "");
		}

		tv_room = findViewById(R.id.tv_room);
		tv_room.setText(getString(R.string.text_room, roomName));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}

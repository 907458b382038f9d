/*
 * Lists the server's open rooms and lets the player create one or join one. Each onResume first
 * deletes the room keyed by this player's name in the background, then starts polling: a Handler
 * runs RefreshRooms after 2 seconds, and each finished refresh posts the same runnable again. The
 * list view is rebuilt only when the downloaded names differ in content or order. Creating and
 * joining run as background tasks that write a shared status string and open the multiplayer
 * screen on SUCCESS, passing a room name only when joining.
 */
package com.bridaro.memorygame.onlinemy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridaro.memorygame.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineMyRoomsActivity extends AppCompatActivity {

	ListView lv_rooms;
	Button b_create;

	/**
	 * Raw names from the latest download, written on the worker thread and read in onPostExecute.
	 */
	List<String> roomsListString;
	/**
	 * Raw names, [ROOM] marker included, of the rooms currently shown; compared with each new
	 * download and indexed by list clicks.
	 */
	List<RoomItem> roomsList;

	RoomsAdapter roomsAdapter;

	/**
	 * Written by AddRoom or JoinRoom off the UI thread; values other than SUCCESS and ERROR match
	 * no case.
	 */
	String currentStatus = "";

	String playerName = "";
	/**
	 * Room picked in the list with the marker removed; sent to the server and handed to the game
	 * screen.
	 */
	String roomName = "";

	/**
	 * Recreated in each onResume; the runnable keeps polling because RefreshRooms reposts it after
	 * every result.
	 */
	Handler handler;
	Runnable runnable;
	/**
	 * Latest refresh task, kept so onPause can cancel it.
	 */
	RefreshRooms refreshRooms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymulti_rooms);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
		playerName = prefs.getString("playerName", "");
		getSupportActionBar().setSubtitle(playerName);

		lv_rooms = findViewById(R.id.lv_rooms);

		b_create = findViewById(R.id.b_create);

		roomsList = new ArrayList<>();

		b_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectionDetector connectionDetector = new ConnectionDetector(OnlineMyRoomsActivity.this);
				if (connectionDetector.isConnectingToInternet()) {
					new AddRoom().execute();
				} else {
					Toast.makeText(OnlineMyRoomsActivity.this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv_rooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ConnectionDetector connectionDetector = new ConnectionDetector(OnlineMyRoomsActivity.this);
				if (connectionDetector.isConnectingToInternet()) {
					// The position indexes roomsList, which keeps raw server names; the adapter list
					// is built from it in the same order, so positions match. The marker is
					// removed before joining.
					roomName = roomsList.get(position).getName();
					roomName = roomName.replace("[ROOM]", "");
					new JoinRoom().execute();
				} else {
					Toast.makeText(OnlineMyRoomsActivity.this, getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Names are compared pairwise by position, so the same rooms in a new order count as a change:
	 * [A, B] against [B, A] fails at index 0 and forces a rebuild.
	 */
	private boolean isListsTheSame(List<RoomItem> list1, List<RoomItem> list2) {
		if (list1.size() == list2.size()) {
			for (int i = 0; i < list1.size(); i++) {
				if (!list1.get(i).getName().equals(list2.get(i).getName())) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Deletes the room keyed by this player's name before listing; create stays disabled until
		// that request returns.
		new DeleteRoom().execute();
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				refreshRooms = new RefreshRooms();
				refreshRooms.execute();
			}
		};
		// The first refresh comes 2 seconds after resume; later ones are scheduled by RefreshRooms
		// itself.
		handler.postDelayed(runnable, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending refresh and cancels the one in flight, so it posts no next one; polling
		// stops while the screen is hidden and onResume starts a single new chain.
		handler.removeCallbacksAndMessages(null);
		if (refreshRooms != null) {
			refreshRooms.cancel(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any refresh still queued so none runs against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the server to remove the room under playerName, disabling create while the request runs
	 * so a new room is not added before the old one is gone.
	 */
	private class DeleteRoom extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			NetworkHandler.deleteRoom(playerName);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			b_create.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);
			b_create.setEnabled(true);
		}
	}

	private class RefreshRooms extends AsyncTask<Void, Void, Void> {

		List<RoomItem> newList;

		@Override
		protected Void doInBackground(Void... voids) {
			roomsListString = NetworkHandler.downloadRooms();
			return null;
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);

			newList = new ArrayList<>();

			for (String element : roomsListString) {
				newList.add(new RoomItem(element));
			}

			// Only a changed list replaces roomsList and the adapter, so polls with nothing new
			// leave the view untouched.
			if (!isListsTheSame(newList, roomsList)) {
				roomsList.clear();
				roomsList.addAll(newList);

				// The adapter gets copies with the marker removed, while roomsList keeps raw names
				// for the next comparison and for joining.
				List<RoomItem> toAdapter = new ArrayList<>();

				for (RoomItem element : roomsList) {
					String fixedName = element.getName().replace("[ROOM]", "");
					toAdapter.add(new RoomItem(fixedName));
				}

				roomsAdapter = new RoomsAdapter(OnlineMyRoomsActivity.this, R.layout.item_room, toAdapter);
				lv_rooms.setAdapter(roomsAdapter);
				Log.d("ROOMS", "REFRESHED");
			}

			// Re-arming after the result is handled makes the next poll start 2 seconds after this
			// one ends, so polls from this chain never overlap.
			handler.postDelayed(runnable, 2000);
		}
	}

	/**
	 * Creates a room under the player's name; on SUCCESS the game screen opens with no roomName
	 * extra, while ERROR restores the button and shows a network message.
	 */
	private class AddRoom extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			currentStatus = NetworkHandler.addRoom(playerName);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			b_create.setText(getString(R.string.button_creating));
			b_create.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);
			switch (currentStatus) {
				case "SUCCESS":
					b_create.setText(getString(R.string.button_create));
					b_create.setEnabled(true);

					startActivity(new Intent(getApplicationContext(), OnlineMyMultiPlayerActivity.class));
					break;

				case "ERROR":
					b_create.setText(getString(R.string.button_create));
					b_create.setEnabled(true);
					Toast.makeText(OnlineMyRoomsActivity.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Joins roomName as playerName, showing joining on the create button meanwhile; on SUCCESS the
	 * cleaned room name reaches the game screen as the roomName extra.
	 */
	private class JoinRoom extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			currentStatus = NetworkHandler.joinRoom(roomName, playerName);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			b_create.setText(getString(R.string.button_joining));
			b_create.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void item) {
			super.onPostExecute(item);
			switch (currentStatus) {
				case "SUCCESS":
					b_create.setText(getString(R.string.button_create));
					b_create.setEnabled(true);

					Intent intent = new Intent(getApplicationContext(), OnlineMyMultiPlayerActivity.class);
					intent.putExtra("roomName", roomName);
					startActivity(intent);
					break;

				case "ERROR":
					b_create.setText(getString(R.string.button_create));
					b_create.setEnabled(true);
					Toast.makeText(OnlineMyRoomsActivity.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}

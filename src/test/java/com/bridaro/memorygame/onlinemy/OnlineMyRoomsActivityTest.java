/*
 * Tests the room lobby for "alice" against a server that already has rooms for "alice" and "bob".
 * The screen deletes the player's own room when it resumes and refreshes the room list every two
 * seconds while it is shown. It creates and joins rooms through background requests. poll advances
 * the main looper's clock by one period and then runs the queued requests, so each poll is one
 * refresh.
 */
package com.bridaro.memorygame.onlinemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaro.memorygame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class OnlineMyRoomsActivityTest extends ServerTest {

	ActivityController<OnlineMyRoomsActivity> controller;

	/** Opens the rooms screen as "alice", with "bob"'s room open on the server. */
	OnlineMyRoomsActivity open() {
		// The "alice" room exists so the test can see the screen remove it on resume.
		NetworkHandler.addRoom("alice");
		NetworkHandler.addRoom("bob");
		savePlayerName("alice");
		controller = Robolectric.buildActivity(OnlineMyRoomsActivity.class).setup();
		return controller.get();
	}

	void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		runRequests();
	}

	void joinFirstRoom(OnlineMyRoomsActivity activity) {
		// Clicks position 0 with a null row view, so only the position reaches the listener.
		activity.lv_rooms.performItemClick(null, 0, 0);
		runRequests();
	}

	@Test
	public void showsPlayerAndDeletesOwnRoomOnResume() {
		OnlineMyRoomsActivity activity = open();
		Button create = activity.findViewById(R.id.b_create);
		assertEquals("alice", activity.getSupportActionBar().getSubtitle());
		assertFalse(create.isEnabled());
		runRequests();
		assertTrue(create.isEnabled());
		// Only bob's room is left after the resume deleted alice's, and its name carries the
		// "[ROOM]" marker.
		assertEquals(Arrays.asList("bob[ROOM]"), NetworkHandler.downloadRooms());
	}

	@Test
	public void pollsRoomsEveryTwoSecondsWhileShown() {
		OnlineMyRoomsActivity activity = open();
		runRequests();
		ListView rooms = activity.findViewById(R.id.lv_rooms);
		// No list is shown until the first timer tick, two seconds after the screen appeared.
		assertNull(rooms.getAdapter());
		poll();
		assertEquals(1, rooms.getAdapter().getCount());
		TextView row = (TextView) rooms.getAdapter().getView(0, null, rooms);
		// The row shows the host's name, "bob", without the marker, inside the waiting text.
		assertEquals(context.getString(R.string.text_is_waiting, "bob"), row.getText().toString());

		NetworkHandler.addRoom("carol");
		poll();
		assertEquals(2, rooms.getAdapter().getCount());

		// The clock reaches the next tick, but the screen is paused before that request runs.
		// After that no more polling happens, so the room "dave" adds never appears and the count
		// stays at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.pause();
		runRequests();
		NetworkHandler.addRoom("dave");
		poll();
		assertEquals(2, rooms.getAdapter().getCount());
	}

	@Test
	public void createOpensGameScreenInOwnRoom() {
		OnlineMyRoomsActivity activity = open();
		runRequests();
		activity.findViewById(R.id.b_create).performClick();
		runRequests();
		assertTrue(NetworkHandler.downloadRooms().contains("alice[ROOM]"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineMyMultiPlayerActivity.class.getName(), started.getComponent().getClassName());
		// There is no "roomName" extra, so the game screen falls back to the saved player name as
		// host.
		assertFalse(started.hasExtra("roomName"));
	}

	@Test
	public void failedCreateShowsNetworkError() {
		OnlineMyRoomsActivity activity = open();
		runRequests();
		server.stop(0);
		activity.findViewById(R.id.b_create).performClick();
		runRequests();
		assertEquals(context.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void joinOpensGameScreenInThatRoom() {
		OnlineMyRoomsActivity activity = open();
		runRequests();
		poll();
		joinFirstRoom(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineMyMultiPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("bob", started.getStringExtra("roomName"));
		// bob's room now has a player, so a second join gets "ERROR".
		assertEquals("ERROR", NetworkHandler.joinRoom("bob", "carol"));
	}

	@Test
	public void joiningRoomThatIsGoneShowsNetworkError() {
		OnlineMyRoomsActivity activity = open();
		runRequests();
		poll();
		// The list still shows bob's room from the last poll, but the server no longer has it, so
		// the join fails.
		NetworkHandler.deleteRoom("bob");
		joinFirstRoom(activity);
		assertEquals(context.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void upArrowClosesScreen() {
		OnlineMyRoomsActivity activity = open();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}

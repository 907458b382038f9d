/*
 * Checks which room the game screen shows: the "roomName" extra when there is one, and otherwise
 * the name "alice" that open saves before the activity is built.
 */
package com.bridaro.memorygame.onlinemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bridaro.memorygame.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnlineMyMultiPlayerActivityTest extends ServerTest {

	OnlineMyMultiPlayerActivity open(Intent intent) {
		savePlayerName("alice");
		// setup runs the lifecycle through resume, so onCreate has already filled in the room
		// label when this returns.
		return Robolectric.buildActivity(OnlineMyMultiPlayerActivity.class, intent).setup().get();
	}

	String shownRoom(OnlineMyMultiPlayerActivity activity) {
		return activity.<TextView>findViewById(R.id.tv_room).getText().toString();
	}

	@Test
	public void joinedPlayerOpensInGivenRoom() {
		// No server request is involved, so the extra alone decides the label.
		Intent intent = new Intent(context, OnlineMyMultiPlayerActivity.class).putExtra("roomName", "bob");
		assertEquals(context.getString(R.string.text_room, "bob"), shownRoom(open(intent)));
	}

	@Test
	public void hostOpensInOwnRoomAndUpArrowCloses() {
		OnlineMyMultiPlayerActivity activity = open(new Intent(context, OnlineMyMultiPlayerActivity.class));
		assertEquals(context.getString(R.string.text_room, "alice"), shownRoom(activity));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}

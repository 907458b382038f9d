/*
 * Robolectric tests of the login screen against a local server where only "alice" is registered.
 * Each test opens the activity and calls runRequests so that the queued background requests finish
 * and their results reach the UI. It then checks the toasts, the login button, the saved player
 * name and which screen was started.
 */
package com.bridaro.memorygame.onlinemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridaro.memorygame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OnlineMyLoginActivityTest extends ServerTest {

	OnlineMyLoginActivity open() {
		return Robolectric.setupActivity(OnlineMyLoginActivity.class);
	}

	void logIn(OnlineMyLoginActivity activity, String typedName) {
		EditText name = activity.findViewById(R.id.et_name);
		name.setText(typedName);
		// The name is submitted through the keyboard's Done action, and the requests this starts
		// run only when runRequests is called.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		runRequests();
	}

	String savedPlayerName() {
		// The default null means no name was ever saved, which tells it apart from a cleared name,
		// stored as "".
		return context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("playerName", null);
	}

	void assertOpened(OnlineMyLoginActivity activity, Class<?> screen) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensWithTitleAndLoadsPlayerList() {
		OnlineMyLoginActivity activity = open();
		TextView title = activity.findViewById(R.id.my_toolbar_title);
		Button login = activity.findViewById(R.id.b_login);
		assertEquals(context.getString(R.string.title_login), title.getText().toString());
		// Until runRequests lets the player list download, the button shows the loading text and
		// is disabled.
		assertEquals(context.getString(R.string.button_loading), login.getText().toString());
		assertFalse(login.isEnabled());

		runRequests();
		assertEquals(context.getString(R.string.button_login), login.getText().toString());
		assertTrue(login.isEnabled());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noInternetShowsToastAndCloses() {
		// With no active network, ConnectionDetector reports no connection, and the screen closes
		// during setup without any runRequests call.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OnlineMyLoginActivity activity = open();
		assertEquals(context.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void upArrowClosesScreen() {
		OnlineMyLoginActivity activity = open();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverDownClosesWithNetworkError() {
		// With the server stopped, the player list request fails with an IOException, which the
		// screen reports as a network error.
		server.stop(0);
		OnlineMyLoginActivity activity = open();
		runRequests();
		assertEquals(context.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedNameStillListedOpensRooms() {
		savePlayerName("alice");
		OnlineMyLoginActivity activity = open();
		runRequests();
		assertOpened(activity, OnlineMyRoomsActivity.class);
	}

	@Test
	public void savedNameNoLongerListedIsCleared() {
		// "zoe" is not among the server's players, which are only "alice", so the saved name is
		// reset to "" and no other screen opens.
		savePlayerName("zoe");
		OnlineMyLoginActivity activity = open();
		runRequests();
		assertEquals("", savedPlayerName());
		assertEquals(context.getString(R.string.toast_signed_out), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newNameIsCleanedRegisteredAndOpensRooms() {
		OnlineMyLoginActivity activity = open();
		runRequests();
		// The surrounding spaces, the "[ROOM]" marker and the ".txt" ending are removed, which
		// leaves "bob".
		logIn(activity, " bob [ROOM].txt ");
		assertEquals("bob", savedPlayerName());
		assertTrue(NetworkHandler.downloadPlayers().contains("bob"));
		assertOpened(activity, OnlineMyRoomsActivity.class);
	}

	@Test
	public void emptyAndShortNamesAreRejected() {
		OnlineMyLoginActivity activity = open();
		runRequests();
		// " [ROOM] " is empty once cleaned, and "ab.txt" leaves "ab", which is too short. Neither
		// name reaches the server, so the player count stays at 1.
		logIn(activity, " [ROOM] ");
		assertEquals(context.getString(R.string.toast_empty), ShadowToast.getTextOfLatestToast());
		logIn(activity, "ab.txt");
		assertEquals(context.getString(R.string.toast_short), ShadowToast.getTextOfLatestToast());
		assertEquals(1, NetworkHandler.downloadPlayers().size());
	}

	@Test
	public void takenNameIsRefused() {
		OnlineMyLoginActivity activity = open();
		runRequests();
		logIn(activity, "alice");
		assertEquals(context.getString(R.string.toast_taken), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.<Button>findViewById(R.id.b_login).isEnabled());
		// The server answered PLAYER_EXISTS, so nothing is saved and the button can be used again.
		assertNull(savedPlayerName());
	}

	@Test
	public void failedRegistrationShowsNetworkError() {
		OnlineMyLoginActivity activity = open();
		runRequests();
		// Stopping the server after the list has loaded makes only the registration fail, and the
		// screen stays open for another try.
		server.stop(0);
		logIn(activity, "bob");
		assertEquals(context.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.<Button>findViewById(R.id.b_login).isEnabled());
		assertFalse(activity.isFinishing());
	}
}

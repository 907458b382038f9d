/*
 * Gives each test a new local HTTP server on a free port and points NetworkHandler at it through
 * the system property. AsyncTask work goes to a paused executor. Background requests wait until
 * runRequests runs them all and then drains the main looper, where their results are delivered.
 */
package com.bridaro.memorygame.onlinemy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import stubs.GameServer;

/**
 * Runs the screens against the stand-in game server, started with the player "alice", and runs
 * their requests only when a test says so.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	Context context = RuntimeEnvironment.getApplication();
	PausedExecutorService executor = new PausedExecutorService();
	HttpServer server;

	@Before
	public void startServer() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Port 0 lets the system pick a free port, which is read back from the server's address on
		// the next line.
		server = GameServer.start(0, "alice");
		System.setProperty("memorygame.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		executor.shutdownNow();
	}

	void runRequests() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void savePlayerName(String playerName) {
		context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("playerName", playerName).commit();
	}
}

package com.elrevex.twintrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowView;

public class LaunchTest extends TwintrixTest {

	// JOBS 1: the main menu shows over the attract game, where both computer players place blocks
	@Test
	public void launchShowsMenuOverAttractGame() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menuMain).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menuSub).getVisibility());
		assertEquals(-1, core.game.mode);
		assertTrue(core.game.running);
		// The config is w800dp at mdpi, where 1 dp is 1 px, so the screen is 800 px wide.
		assertEquals(800, activity.display.screenWidth);
		steps(400);
		assertTrue(blocks(core.leftBoard) > 0);
		assertTrue(blocks(core.rightBoard) > 0);
	}

	// launched again after Back left the app, the game's timer redraws the new screen
	@Test
	public void relaunchRedrawsTheNewScreen() throws InterruptedException {
		activity.onBackPressed();
		// The first activity is destroyed before a new one opens, so only the new screen can be
		// redrawn.
		controller.pause().stop().destroy();
		open();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowView screen = shadowOf(activity.display);
		// Only a redraw after the relaunch counts.
		screen.clearWasInvalidated();
		// The redraw comes in real time, so this waits up to 50 × 100 ms = 5 s, running the main
		// looper's queued work after each wait.
		for(int wait = 0; wait < 50 && !screen.wasInvalidated(); wait++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.wasInvalidated());
	}
}

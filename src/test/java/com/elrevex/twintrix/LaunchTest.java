package com.elrevex.twintrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class LaunchTest extends TwintrixTest {

	// JOBS 1: the main menu shows over the attract game, where both computer players place blocks
	@Test
	public void launchShowsMenuOverAttractGame() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menuMain).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.menuSub).getVisibility());
		assertEquals(-1, core.game.mode);
		assertTrue(core.game.running);
		assertEquals(800, activity.display.screenWidth);
		steps(400);
		assertTrue(blocks(core.leftBoard) > 0);
		assertTrue(blocks(core.rightBoard) > 0);
	}
}

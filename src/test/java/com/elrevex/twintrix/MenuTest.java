/*
 * Tests the menus of core by tapping their views and checking what each tap stores in core.ints
 * and core.booleans, which buttons are highlighted or dimmed, which menu is visible, and the
 * game's mode, running flag and timer. Each test starts from the state TwintrixTest.launch sets
 * up: one player, Versus, Easy, sound and music on, and the main menu over the attract game in
 * mode -1. Game time moves only when core.game.step is called by hand, so a test can end a game by
 * clearing a board's state and stepping once. Intents started by the link buttons and the ad
 * timestamp lastAd are read straight off the activity.
 */
package com.elrevex.twintrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

import org.junit.Test;

public class MenuTest extends TwintrixTest {

	/**
	 * performClick runs the view's own click listener, so the menu code is reached as a real tap
	 * would reach it.
	 */
	void click(int id) { view(id).performClick(); }

	/**
	 * The cast needs the button's background to be a ColorDrawable; a button counts as highlighted
	 * only when that colour equals activity.menuColorButtonSelected.
	 */
	boolean highlighted(int id) { return ((ColorDrawable) view(id).getBackground()).getColor() == activity.menuColorButtonSelected; }

	void assertOnlyHighlighted(int chosen, int... group) {
		// Every button in the row is checked, so a highlight left behind on the previous choice
		// fails the test as well.
		for(int id : group) assertEquals(id == chosen, highlighted(id));
	}

	// JOBS 2: each tap stores the choice and highlights it alone in its row; 2 players hides the difficulty row
	@Test
	public void menuChoicesAreStoredAndHighlighted() {
		// In each array a button's index is the value the menu stores for it, which the loop below
		// relies on; for example Two, at index 1, stores _gamePlayers 1.
		int[] players = {R.id.menuMainPlayersOne, R.id.menuMainPlayersTwo};
		int[] difficulties = {R.id.menuMainDifficultyEasy, R.id.menuMainDifficultyNormal, R.id.menuMainDifficultyHard, R.id.menuMainDifficultyInsane};
		int[] modes = {R.id.menuMainModeVersus, R.id.menuMainModeSurvival, R.id.menuMainModeQuickshot, R.id.menuMainModePush};

		click(R.id.menuMainPlayersTwo);
		assertEquals(1, core.ints._gamePlayers);
		assertOnlyHighlighted(R.id.menuMainPlayersTwo, players);
		// The row is expected INVISIBLE rather than GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, view(R.id.menuMainDifficultyFrame).getVisibility());
		click(R.id.menuMainPlayersOne);
		assertEquals(0, core.ints._gamePlayers);
		assertOnlyHighlighted(R.id.menuMainPlayersOne, players);
		assertEquals(View.VISIBLE, view(R.id.menuMainDifficultyFrame).getVisibility());

		// Going from 3 down to 0 makes every tap change the choice, since launch leaves both
		// values at 0, and the last pass still sets the default 0 by a tap.
		for(int i : new int[] {3, 2, 1, 0}) {
			click(difficulties[i]);
			assertEquals(i, core.ints._gameDifficulty);
			assertOnlyHighlighted(difficulties[i], difficulties);
			click(modes[i]);
			assertEquals(i, core.ints._gameMode);
			assertOnlyHighlighted(modes[i], modes);
		}
	}

	// JOBS 3: Start hides the menu and begins the chosen mode; with 1 player the blue computer plays the right board alone
	@Test
	public void startBeginsChosenModeAgainstComputer() {
		// Hard is index 2; for it the blue computer's pickChance must be 20 and its speedMod 5.
		click(R.id.menuMainDifficultyHard);
		click(R.id.menuMainStart);
		assertEquals(View.GONE, view(R.id.menu).getVisibility());
		assertEquals(0, core.game.mode);
		assertTrue(core.game.running);
		assertEquals(20, activity.blueAI.pickChance);
		assertEquals(5, activity.blueAI.speedMod);
		// No touch is sent in these 600 steps, so any block on the right board was placed by the
		// computer, and the empty left board shows it plays the right board alone.
		steps(600);
		assertTrue(blocks(core.rightBoard) > 0);
		assertEquals(0, blocks(core.leftBoard));
	}

	@Test
	public void pushStartsWithFourWallRows() {
		click(R.id.menuMainModePush);
		click(R.id.menuMainStart);
		assertEquals(3, core.game.mode);
		// Each board has 144 cells, 12 to a row, so cells 0 to 47 are rows 0 to 3, the end stacks
		// grow from, and these must be walls while every other cell is empty.
		for(core.Board board : new core.Board[] {core.leftBoard, core.rightBoard})
			for(int cell = 0; cell < 144; cell++) assertEquals(cell < 48 ? core.chars.wall : core.chars.nothing, board.pieces[cell]);
	}

	@Test
	public void quickshotDealsOnlyStraightShapes() {
		click(R.id.menuMainPlayersTwo);
		click(R.id.menuMainModeQuickshot);
		click(R.id.menuMainStart);
		assertEquals(2, core.game.mode);
		int dealt = 0;
		for(int step = 0; step < 300; step++) {
			core.game.step();
			for(core.Board board : new core.Board[] {core.leftBoard, core.rightBoard})
				for(core.ShapeOption option : board.options) if(option.width != 0) {
					dealt++;
					assertEquals(1, option.height);
					// Each shape row holds 4 cells, so a straight shape of width w must have
					// exactly its first w cells filled; with width 3, cells 0 to 2 are filled and
					// cell 3 is empty.
					for(int cell = 0; cell < 4; cell++) assertEquals(cell < option.width, option.pieces[cell] != core.chars.nothing);
				}
		}
		// This guards against the test passing with nothing dealt in 300 steps.
		assertTrue(dealt > 0);
	}

	// JOBS 7: Back pauses a game and stops its steps, Resume goes on, the Activity pausing pauses it too
	@Test
	public void backPausesAndResumeGoesOn() {
		click(R.id.menuMainStart);
		steps(20);
		activity.onBackPressed();
		assertTrue(core.booleans._pause);
		// A null core.loop shows the timer that drives steps has stopped.
		assertNull(core.loop);
		assertCaption(core.bitmaps.menuSubCaptionPause, core.bitmaps.menuSubPlayResume);
		// The first option's x is its scroll position; steps called by hand while paused must
		// leave it unchanged, so step itself keeps the pause and not only the stopped timer.
		float x = core.leftBoard.options[0].x;
		steps(20);
		assertEquals(x, core.leftBoard.options[0].x, 0);

		click(R.id.menuSubPlay);
		assertFalse(core.booleans._pause);
		assertNotNull(core.loop);
		assertEquals(View.GONE, view(R.id.menu).getVisibility());
		steps(20);
		// On the left board options scroll toward larger x, so after resuming the position must
		// have grown.
		assertTrue(core.leftBoard.options[0].x > x);

		// Pausing the activity pauses the game as Back does, and resuming the activity keeps the
		// pause menu showing until Resume is tapped.
		controller.pause();
		assertTrue(core.booleans._pause);
		assertCaption(core.bitmaps.menuSubCaptionPause, core.bitmaps.menuSubPlayResume);
		controller.resume();
		assertCaption(core.bitmaps.menuSubCaptionPause, core.bitmaps.menuSubPlayResume);
	}

	@Test
	public void backLeavesResultMenuThenApp() {
		click(R.id.menuMainStart);
		// A false state marks the right board as lost; the next step ends the game, and caption 1
		// is the one for the right board losing alone.
		core.rightBoard.state = false;
		core.game.step();
		assertCaption(core.bitmaps.menuSubCaptionResult[1], core.bitmaps.menuSubPlayRematch);
		activity.onBackPressed();
		assertEquals(View.VISIBLE, view(R.id.menuMain).getVisibility());
		// The first Back leaves the result menu for the main menu and the attract game in mode -1,
		// and only a second Back finishes the activity.
		assertEquals(-1, core.game.mode);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	// JOBS 8: the sound and music buttons switch each on and off, dimming the button when off
	@Test
	public void soundAndMusicSwitch() {
		click(R.id.menuSound);
		assertFalse(core.booleans._sound);
		assertEquals(0.4f, view(R.id.menuSound).getAlpha(), 0);
		click(R.id.menuSound);
		assertTrue(core.booleans._sound);
		assertEquals(1f, view(R.id.menuSound).getAlpha(), 0);

		// MP holds the music player: switching music off leaves it null, and switching it on
		// creates one again.
		assertNotNull(activity.MP);
		click(R.id.menuMusic);
		assertFalse(core.booleans._music);
		assertNull(activity.MP);
		assertEquals(0.4f, view(R.id.menuMusic).getAlpha(), 0);
		click(R.id.menuMusic);
		assertTrue(core.booleans._music);
		assertNotNull(activity.MP);
		assertEquals(1f, view(R.id.menuMusic).getAlpha(), 0);
	}

	// JOBS 9: each link opens its own address
	@Test
	public void linksOpenTheirAddresses() {
		// The two arrays are paired by index; getNextStartedActivity takes each started intent off
		// the queue, so each pass reads the intent of its own click.
		int[] links = {R.id.menuLinksFacebook, R.id.menuLinksTwitter, R.id.menuLinksGoogle, R.id.menuLinksPatreon, R.id.menuLinksOzzed, R.id.menuLinksRate};
		Uri[] addresses = {activity.uriShareFB, activity.uriShareT, activity.uriShareG, activity.uriPatreon, activity.uriOzzed, activity.uriRate};
		for(int i = 0; i < links.length; i++) {
			click(links[i]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(addresses[i], intent.getData());
		}
	}

	// JOBS 6: the interstitial shows at a game's end only when loaded and 100 s after the last one
	@Test
	public void resultAdShowsWhenLoadedAndDue() {
		click(R.id.menuMainStart);
		// 100000 ms is 100 s, so an ad shown last at this time already counts as due.
		Date due = new Date(System.currentTimeMillis() - 100000);
		activity.lastAd = due;
		core.leftBoard.state = false;
		core.game.step();
		// Showing the ad sets lastAd to the current time, later than the due time.
		assertTrue(activity.lastAd.getTime() > due.getTime());

		// The second game ends well within 100 s of that ad, so no ad shows and lastAd keeps the
		// same object.
		Date shown = activity.lastAd;
		click(R.id.menuSubPlay);
		core.leftBoard.state = false;
		core.game.step();
		assertSame(shown, activity.lastAd);

		// A new InterstitialAd has had no loadAd call, so isLoaded is false and no ad shows even
		// though the due time has passed.
		activity.mInterstitialAd = new InterstitialAd(activity);
		activity.lastAd = due;
		click(R.id.menuSubPlay);
		core.leftBoard.state = false;
		core.game.step();
		assertSame(due, activity.lastAd);
	}
}

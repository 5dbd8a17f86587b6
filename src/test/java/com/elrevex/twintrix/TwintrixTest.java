/*
 * Base for the tests: before each one it resets core's static settings, registers media info for
 * the music so ShadowMediaPlayer can play it, opens core through Robolectric on an 800 by 480
 * landscape screen and creates its surface. Settings, loop and game are static on core and outlive
 * one activity, so launch clears the settings and stopLoop cancels the timer after each test. The
 * helpers find views, check the sub menu's images, run game steps and count a board's blocks.
 */
package com.elrevex.twintrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Starts core as the launcher does, and does the device's part: the music's media info and the surface size.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class TwintrixTest {
	ActivityController<core> controller;
	core activity;

	@Before
	public void launch() {
		// These values are static, so without this reset a test would start with the choices the
		// last one left.
		core.booleans._sound = core.booleans._music = true;
		core.booleans._musicPlaying = core.booleans._pause = false;
		core.ints._gamePlayers = core.ints._gameMode = core.ints._gameDifficulty = 0;
		// ShadowMediaPlayer needs media info for a data source before it can prepare it; this one
		// lasts 1000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.elrevex.twintrix/raw/music")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		open();
	}

	// the launcher starts core, and the surface comes up
	void open() {
		controller = Robolectric.buildActivity(core.class).setup();
		activity = controller.get();
		// Robolectric's fake surface holder never reports the surface itself, so surfaceCreated is
		// called on each registered callback.
		for(SurfaceHolder.Callback callback : shadowOf(activity.display).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(activity.display.getHolder());
	}

	@After
	public void stopLoop() {
		// The timer is static, and if left running it would keep stepping the game into the next
		// test.
		if(core.loop != null) core.loop.cancel();
		core.loop = null;
	}

	View view(int id) { return activity.findViewById(id); }

	// the sub menu shows in place of the main menu, with these caption and play images
	void assertCaption(Bitmap caption, Bitmap play) {
		assertEquals(View.VISIBLE, view(R.id.menuSub).getVisibility());
		assertEquals(View.GONE, view(R.id.menuMain).getVisibility());
		assertSame(caption, ((BitmapDrawable) ((ImageView) view(R.id.menuSubCaption)).getDrawable()).getBitmap());
		assertSame(play, ((BitmapDrawable) ((ImageView) view(R.id.menuSubPlay)).getDrawable()).getBitmap());
	}

	void steps(int count) {
		for(int i = 0; i < count; i++) core.game.step();
	}

	int blocks(core.Board board) {
		int count = 0;
		// Wall cells and empty cells are not counted, so the walls pushed in by some modes don't
		// count as placed blocks.
		for(char piece : board.pieces) if(piece != core.chars.nothing && piece != core.chars.wall) count++;
		return count;
	}
}

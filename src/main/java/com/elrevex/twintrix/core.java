/*
 * Runs a two-board block-stacking puzzle in one activity: each side has a 12 by 12 grid fed by a
 * sliding queue of shapes, and a shape is taken from the queue and dropped into a column. A Timer
 * ticks every _refreshRate ms and posts Game.step, which lets the AIs act, clears full rows, turns
 * cleared lines into wall rows according to the mode, fades cell flashes, and moves and refills
 * both queues. The touch callbacks onTouch, onMove and onRelease work the left board, and the
 * right board too in two-player games: they pick a queued shape into Board.aim, steer it with
 * setAim and commit it. Behind the main menu a demo game in mode -1 runs with two AIs and restarts
 * itself when a board is lost. Most state sits in static holders and shared scratch index fields,
 * so a loop must not call code that reuses its own index.
 */
package com.elrevex.twintrix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class core extends Activity {

	/**
	 * Single Game instance, replaced on each init; static so the static listeners below can reach
	 * it.
	 */
	public static core.Game game;

	public Activity activity			= this;

	/**
	 * Static, so one Timer is shared across activity instances; start creates it only when null,
	 * and stop cancels it and sets it back to null.
	 */
	public static Timer loop;

	AdView mAdView;
	/**
	 * Interstitial ad and the two timestamps that showAd compares to space out its showings.
	 */
	InterstitialAd mInterstitialAd;
	Date nowAd;
	Date lastAd;

	// shared scratch indices
	int rowIndex, columnIndex;
	/**
	 * Like rowIndex and columnIndex, these are object fields rather than locals, so every method
	 * that loops on one shares it; a loop must not call anything that loops on the same field, or
	 * the outer position is overwritten.
	 */
	int copyIndex, scanIndex;
	int tempI, tempJ;

	public static class drawables
	{
	}

	public static class animations
	{
		/**
		 * Loaded once in loadResource and played on each menu button tap.
		 */
		static Animation pulse;
	}

	/**
	 * Menu views looked up in loadResource; static so the static listeners can restyle them.
	 */
	public static class views
	{
		static View menuMainPlayersOne;
	      static View menuMainPlayersTwo;
	      static View menuMainDifficultyFrame;
	      static View menuMainDifficultyEasy;
	      static View menuMainDifficultyNormal;
	      static View menuMainDifficultyHard;
	      static View menuMainDifficultyInsane;
	      static View menuMainModeVersus;
	      static View menuMainModeCoop;
		static View menuMainModeSurvival;
		static View menuMainModeQuickshot;
		static View menuMainModePush;
		static View menuMainStart;
		static View menu;
		static View menuMain;
		static View menuSub;
		static View menuSound;
		static View menuMusic;

		static View linksFacebook;
		static View linksTwitter;
		static View linksGoogle;
		static View linksPatreon;
		static View linksRate;
		static View linksOzzed;
	}

	public static class imageViews
	{
		static ImageView menuMainPlayers;
		static ImageView menuMainDifficulty;
		static ImageView menuMainMode;

		static ImageView menuSubCaption;
		static ImageView menuSubPlay;
		static ImageView menuSubQuit;
	}

	public static class bitmaps
	{
		/**
		 * One bitmap per colour code in colors, in the same order; because the arrays are static
		 * and loadResource fills only null slots, each is decoded once per process.
		 */
		static Bitmap[] blocks				= new Bitmap[14];				// game
		/**
		 * loadResource fills only slots 1 to 9, so slot 0 stays null.
		 */
		static Bitmap[] flash				= new Bitmap[10];
		static Bitmap outline;
		static Bitmap danger;
		static Bitmap wall;
		static Bitmap board;
		static Bitmap redBoard;
		static Bitmap blueBoard;

		static Bitmap[] menuMainPlayers		= new Bitmap[2];				// menu
		static Bitmap[] menuMainDifficulty	= new Bitmap[4];
		static Bitmap[] menuMainMode		= new Bitmap[4];
		static Bitmap menuSubCaptionPause;
		/**
		 * Indexed by setViewMenuResult: 0 when both boards are lost, 1 when only the right one is,
		 * 2 otherwise.
		 */
		static Bitmap[] menuSubCaptionResult= new Bitmap[3];
		static Bitmap menuSubPlayResume;
		static Bitmap menuSubPlayRematch;
		static Bitmap menuSubQuit;
	}

	public static class ints
	{
		/**
		 * Milliseconds between Timer ticks, so a flash that starts at shines[10] needs ten ticks,
		 * 400 ms, to fade out.
		 */
		static int _refreshRate				= 40;

		static int _gamePlayers				= 0;							// 0: 1 Player, 1: 2 Players
		static int _gameMode				= 0;							// 0: Versus, 1: Survival, 2: Quickshot, 3: Push
		static int _gameDifficulty			= 0;							// 0: Easy, 1: Normal, 2: Hard, 3: Insane
		static int _result					= 0;
	}

	public static class booleans
	{
		/**
		 * When true, init hides the rate link instead of giving it a click listener.
		 */
		static boolean _rated				= false;
		static boolean _sound				= true;
		static boolean _music				= true;
		/**
		 * Set by playMusic as soon as it creates a player, before playback starts, and cleared by
		 * stopMusic; this keeps playMusic from building a second player.
		 */
		static boolean _musicPlaying		= false;
		/**
		 * Set by pause and onPause; while true, step returns at once even if the Timer is still
		 * running.
		 */
		static boolean _pause				= false;

		/**
		 * Scratch flag that Game.step reuses to mean "this row is full".
		 */
		static boolean test					= false;
	}

	public static class strings
	{
		static String _rated				= "_rated";
	}

	public static class chars {
		/**
		 * Grid cells hold these codes: '.' empty, 'a' to 'n' a coloured block, 'X' a wall row
		 * pushed in at row 0; shine cells use '.' and '0' to '9'.
		 */
		static char nothing			= '.';
		static char color1			= 'a';
		static char color2			= 'b';
		static char color3			= 'c';
		static char color4			= 'd';
		static char color5			= 'e';
		static char color6			= 'f';
		static char color7			= 'g';
		static char color8			= 'h';
		static char color9			= 'i';
		static char color10			= 'j';
		static char color11			= 'k';
		static char color12			= 'l';
		static char color13			= 'm';
		static char color14			= 'n';
		static char outline			= '-';
		static char shine0			= '0';				// block shine
		static char shine1			= '1';
		static char shine2			= '2';
		static char shine3			= '3';
		static char shine4			= '4';
		static char shine5			= '5';
		static char shine6			= '6';
		static char shine7			= '7';
		static char shine8			= '8';
		static char shine9			= '9';
		static char wall			= 'X';
	};

	public static class listeners {
		/**
		 * Shows the difficulty row, since difficulty only configures blueAI when a single player
		 * plays.
		 */
		static View.OnClickListener menuMainPlayersOne = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gamePlayers = 0;				// 0: 1 Player, 1: 2 Players

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainPlayersTwo.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyFrame.setVisibility(View.VISIBLE);

				v.startAnimation(animations.pulse);
			}
		};

		/**
		 * Two players hide the difficulty row: the right board is then steered by touch and blueAI
		 * is not stepped.
		 */
		static View.OnClickListener menuMainPlayersTwo = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gamePlayers = 1;				// 0: 1 Player, 1: 2 Players

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainPlayersOne.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyFrame.setVisibility(View.INVISIBLE);

				v.startAnimation(animations.pulse);
			}
		};

		/**
		 * Each difficulty button stores its index, highlights itself and resets the other three;
		 * startGame reads the index to configure blueAI.
		 */
		static View.OnClickListener menuMainDifficultyEasy = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameDifficulty = 0;				// 0: Easy, 1: Normal, 2: Hard, 3: Insane

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainDifficultyNormal.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyHard.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyInsane.setBackgroundColor(menuColorButton);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainDifficultyNormal = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameDifficulty = 1;				// 0: Easy, 1: Normal, 2: Hard, 3: Insane

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainDifficultyEasy.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyHard.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyInsane.setBackgroundColor(menuColorButton);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainDifficultyHard = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameDifficulty = 2;				// 0: Easy, 1: Normal, 2: Hard, 3: Insane

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainDifficultyEasy.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyNormal.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyInsane.setBackgroundColor(menuColorButton);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainDifficultyInsane = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameDifficulty = 3;				// 0: Easy, 1: Normal, 2: Hard, 3: Insane

				v.setBackgroundColor(menuColorButtonSelected);
				views.menuMainDifficultyEasy.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyNormal.setBackgroundColor(menuColorButton);
				views.menuMainDifficultyHard.setBackgroundColor(menuColorButton);

				v.startAnimation(animations.pulse);
			}
		};

		/**
		 * The mode buttons store the index that menuMainStart later copies into game.mode.
		 */
		static View.OnClickListener menuMainModeVersus = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameMode = 0;				// 0: Versus, 1: Survival, 2: Quickshot, 3: Push

				views.menuMainModeVersus.setBackgroundColor(menuColorButton);
				views.menuMainModeSurvival.setBackgroundColor(menuColorButton);
				views.menuMainModeQuickshot.setBackgroundColor(menuColorButton);
				views.menuMainModePush.setBackgroundColor(menuColorButton);

				v.setBackgroundColor(menuColorButtonSelected);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainModeSurvival = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameMode = 1;				// 0: Versus, 1: Survival, 2: Quickshot, 3: Push

				views.menuMainModeVersus.setBackgroundColor(menuColorButton);
				views.menuMainModeQuickshot.setBackgroundColor(menuColorButton);
				views.menuMainModePush.setBackgroundColor(menuColorButton);
				v.setBackgroundColor(menuColorButtonSelected);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainModeQuickshot = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameMode = 2;				// 0: Versus, 1: Survival, 2: Quickshot, 3: Push

				views.menuMainModeVersus.setBackgroundColor(menuColorButton);
				views.menuMainModeSurvival.setBackgroundColor(menuColorButton);
				views.menuMainModePush.setBackgroundColor(menuColorButton);
				v.setBackgroundColor(menuColorButtonSelected);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainModePush = new View.OnClickListener() {
			public void onClick(View v) {
				ints._gameMode = 3;				// 0: Versus, 1: Survival, 2: Quickshot, 3: Push

				views.menuMainModeVersus.setBackgroundColor(menuColorButton);
				views.menuMainModeSurvival.setBackgroundColor(menuColorButton);
				views.menuMainModeQuickshot.setBackgroundColor(menuColorButton);
				v.setBackgroundColor(menuColorButtonSelected);

				v.startAnimation(animations.pulse);
			}
		};

		static View.OnClickListener menuMainStart = new View.OnClickListener() {
			public void onClick(View v) {
				// Replaces the demo's -1 with the chosen mode, so step, startGame and the sound
				// methods apply the real rules.
				game.mode = ints._gameMode;
				game.startGame();
			}
		};

		static View.OnClickListener menuSubResume = new View.OnClickListener() {
			public void onClick(View v) {
				// One button serves as Resume on the pause screen and as Rematch on the result
				// screen: after endGame running is false, so startGame restarts with the mode
				// still held in game.mode.
				if(game.running) { game.resume(); }
				else { game.startGame(); }
			}
		};

		static View.OnClickListener menuSubQuit = new View.OnClickListener() {
			public void onClick(View v) {
				// stopGame returns to the main menu, and that starts the demo game again.
				game.stopGame();
			}
		};

		static View.OnClickListener menuSound = new View.OnClickListener() {
			public void onClick(View v) {
				game.setSound();
			}
		};

		static View.OnClickListener menuMusic = new View.OnClickListener() {
			public void onClick(View v) {
				game.setMusic();
			}
		};
	}

	/**
	 * Fourteen colour codes in the order of bitmaps.blocks; each new shape gets one at random.
	 */
	public char[] colors = {chars.color1, chars.color2, chars.color3, chars.color4, chars.color5, chars.color6, chars.color7, chars.color8, chars.color9, chars.color10, chars.color11, chars.color12, chars.color13, chars.color14};

	/**
	 * Fade ladder: index 0 means no shine and index 10 the brightest. Game.step moves every shine
	 * one index down per tick and puts index 10 on a cleared row.
	 */
	public char[] shines = {chars.nothing, chars.shine0, chars.shine1, chars.shine2, chars.shine3, chars.shine4, chars.shine5, chars.shine6, chars.shine7, chars.shine8, chars.shine9};

	/**
	 * Queued shape with its horizontal screen position in pixels; width 0 marks an empty queue
	 * slot.
	 */
	class ShapeOption extends Shape {
		float x;

		ShapeOption() {
			x = 0;
		}
	}

	/**
	 * The shape being held: x and y are its grid column and landing row, X and Y the matching
	 * pixel offsets.
	 */
	class ShapeAim extends Shape {
		int x, y;
		float X, Y;

		ShapeAim() {
			x = 0;
			y = 0;
			X = 0;
			Y = 0;
		}
	}

	/**
	 * One 12 by 12 grid stored row by row at index row*12+column, with row 0 at the base where
	 * walls enter, plus a parallel shine grid, column heights, an eight-slot queue and the held
	 * aim. reverse marks the right board, whose queue enters from the right edge and moves left;
	 * state turns false once the board is lost.
	 */
	public class Board {
		public char[] pieces;
		public char[] shine;
		public int[] height;
		public ShapeOption[] options;
		public ShapeAim aim;

		public boolean reverse;
		public boolean state;

		public Board(boolean reversed) {

			pieces = new char[144];

			shine = new char[144];

			// height[c] is one more than the highest filled row in column c, or 0 for an empty
			// column; holes lower down do not reduce it.
			height = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};

			options = new ShapeOption[8];

			aim = new ShapeAim();
			// aim.width 0 means nothing is held.
			aim.width = 0;

			reverse = reversed;
			state = true;

			for(tempI = 0; tempI < 144; tempI++) { pieces[tempI] = shine[tempI] = chars.nothing; }

			for(tempI = 0; tempI < 8; tempI++) {
				options[tempI] = new ShapeOption();
			}
		}

		/**
		 * Copies the shape into the first empty queue slot and places it off-screen behind the
		 * previous slot with one tile of gap; if all eight slots are taken, the shape is dropped.
		 * The cells are copied, so repainting the shared template later does not change the queue.
		 */
		public void add(Shape shape) {
			for(addI = 0; addI < 8; addI++) {
				if(options[addI].width != 0) continue;

				for(addJ = 0; addJ < 8; addJ++) options[addI].pieces[addJ] = shape.pieces[addJ];
				options[addI].width = shape.width;
				options[addI].height = shape.height;

				// Right queue: the first slot starts at the right screen edge, and each later one
				// sits right of its predecessor, at its x plus its width and one spacer tile.
				if(reverse) {
					if(addI == 0) options[addI].x = display.screenWidth;
					else options[addI].x = options[addI - 1].x + (options[addI - 1].width + 1) * display.tileWidth;
				}
				else {
					// Left queue: with tileWidth 40, a width-3 first shape gets x = -(3+1)*40 =
					// -160, and a width-2 shape after it gets -160 - (2+1)*40 = -280.
					if(addI == 0) options[addI].x = -(options[addI].width + 1) * display.tileWidth;
					else options[addI].x = options[addI - 1].x - (options[addI].width + 1) * display.tileWidth;
				}

				// Only one slot is filled per call.
				break;
			}
		}

		/**
		 * Scratch fields for add and addRandom.
		 */
		int addRandomGroup, addRandomShape, addI, addJ;
		public void addRandom() {
			addRandomGroup = (int) Math.floor(Math.random() * shapes.length);
			addRandomShape = (int) Math.floor(Math.random() * shapes[addRandomGroup].length);
			// A group is chosen uniformly, then a shape within it, so shapes in small groups come
			// up more often than those in large ones; paint recolours the shared template before
			// add copies it.
			add(shapes[addRandomGroup][addRandomShape].paint(colors[(int) Math.floor(Math.random() * colors.length)]));
		}

		/**
		 * Drops slot 0 and moves slots 1 to 7 down one place; slot 7 is marked empty by width 0
		 * but keeps its old cells.
		 */
		public void cycle() {
			for(tempI = 0; tempI < 7; tempI++) {
				for(tempJ = 0; tempJ < 8; tempJ++) {
					options[tempI].pieces[tempJ] = options[tempI + 1].pieces[tempJ];
				}

				options[tempI].x = options[tempI + 1].x;
				options[tempI].width = options[tempI + 1].width;
				options[tempI].height = options[tempI + 1].height;
			}
			options[7].width = 0;
		}

		/**
		 * Like cycle, but removes the given slot; used when a shape is taken into aim, and slots
		 * before it stay where they are.
		 */
		public void recycle(int option) {
			for(tempI = option; tempI < 7; tempI++) {
				for(tempJ = 0; tempJ < 8; tempJ++) {
					options[tempI].pieces[tempJ] = options[tempI + 1].pieces[tempJ];
				}

				options[tempI].x = options[tempI + 1].x;
				options[tempI].width = options[tempI + 1].width;
				options[tempI].height = options[tempI + 1].height;
			}
			options[7].width = 0;
		}

		/**
		 * Scans each column from row 11 down to the first cell that is not empty, walls included.
		 * Example: a column filled at rows 0 and 3 stops at 3 and gets height 4.
		 */
		public void refreshHeight() {
			for(tempI = 0; tempI < 12; tempI++) {
				for(height[tempI] = 11; height[tempI] > -1 && pieces[height[tempI] * 12 + tempI] == chars.nothing; height[tempI]--) ;
				height[tempI]++;
			}
		}

		/**
		 * Lifts every row by one and lays a wall row at row 0. Anything in row 11 would be pushed
		 * off the grid, so that loses the board; the check runs while copying into row 11, before
		 * its old contents are overwritten.
		 */
		public void pushWall() {
			for(tempI = 11; tempI > 0; tempI--) {
				for(tempJ = 0; tempJ < 12; tempJ++) {
					if(tempI == 11 && pieces[132 + tempJ] != chars.nothing) state = false;
					pieces[tempI * 12 + tempJ] = pieces[(tempI - 1) * 12 + tempJ];
					shine[tempI * 12 + tempJ] = shine[(tempI - 1) * 12 + tempJ];
				}
			}

			for(tempJ = 0; tempJ < 12; tempJ++) {
				pieces[tempJ] = chars.wall;
			}

			// The held aim moves up with the content, so it still lands against the same cells.
			aim.y++;
			aim.Y += display.tileWidth;

			refreshHeight();
		}

		/**
		 * Lowers every row by one, dropping whatever row 0 holds, and empties row 11. In survival
		 * Game.step calls this only when row 0 is a wall; push mode calls it on every cleared
		 * line.
		 */
		public void pullWall() {
			for(tempI = 0; tempI < 11; tempI++) {
				for(tempJ = 0; tempJ < 12; tempJ++) {
					pieces[tempI * 12 + tempJ] = pieces[(tempI + 1) * 12 + tempJ];
					shine[tempI * 12 + tempJ] = shine[(tempI + 1) * 12 + tempJ];
				}
			}

			for(tempJ = 0; tempJ < 12; tempJ++) {
				pieces[132 + tempJ] = shine[132 + tempJ] = chars.nothing;
			}

			refreshHeight();
		}

		/**
		 * Removes row y by moving the rows above it down one and emptying row 11. The shine grid
		 * is not shifted, so Game.step flashes row y afterwards, where the cells from above now
		 * sit.
		 */
		public void consumeRow(int y) {
			for(tempI = y; tempI < 11; tempI++) {
				for(tempJ = 0; tempJ < 12; tempJ++) {
					pieces[tempI * 12 + tempJ] = pieces[(tempI + 1) * 12 + tempJ];
				}
			}

			for(tempI = 0; tempI < 12; tempI++) {
				pieces[tempI + 132] = chars.nothing;
			}

			refreshHeight();

			playSoundLine();
		}

		int scanEnd, scanColumn;
		/**
		 * Turns a touch x into the column that centres the held shape under the finger, clamped so
		 * the shape stays inside the 12 columns, and finds the lowest row where it can land.
		 */
		public void setAim(int aimX) {
			if(!reverse) {
				// Example with tileWidth 50 and a width-3 shape at aimX 400: (400 - 75) / 50 = 6.5
				// rounds to 7, and min(7, 12 - 3) keeps 7, so x = 7 and X = 350.
				aim.X = Math.round((aim.x = Math.max(0, Math.min(Math.round((aimX - aim.width / 2.0f * display.tileWidth) / display.tileWidth), 12 - aim.width))) * display.tileWidth);
				aim.y = 0;
				scanEnd = aim.x + aim.width;
				for(scanColumn = aim.x; scanColumn < scanEnd; scanColumn++) {
					// A filled bottom cell must sit at or above its column's height. Where the
					// bottom cell is empty and the top cell is filled, the shape may sit one row
					// lower, because only the top cell meets that column. The landing row is the
					// largest of these limits.
					if(aim.pieces[scanColumn - aim.x] != chars.nothing && height[scanColumn] > aim.y) aim.y = height[scanColumn];
					else if(aim.pieces[scanColumn + 4 - aim.x] != chars.nothing && height[scanColumn] - 1 > aim.y) aim.y = height[scanColumn] - 1;
				}
				aim.Y = aim.y * display.tileWidth;
			}
			else {
				// The right board is measured from display.rightBarrier, so column 0 starts there
				// and X includes that offset.
				aim.X = Math.round((aim.x = Math.max(0, Math.min(Math.round((aimX - display.rightBarrier - aim.width / 2.0f * display.tileWidth) / display.tileWidth), 12 - aim.width))) * display.tileWidth + display.rightBarrier);
				aim.y = 0;
				scanEnd = aim.x + aim.width;
				for(scanColumn = aim.x; scanColumn < scanEnd; scanColumn++) {
					if(aim.pieces[scanColumn - aim.x] != chars.nothing && height[scanColumn] > aim.y) aim.y = height[scanColumn];
					else if(aim.pieces[scanColumn + 4 - aim.x] != chars.nothing && height[scanColumn] - 1 > aim.y) aim.y = height[scanColumn] - 1;
				}
				aim.Y = aim.y * display.tileWidth;
			}
		}

	}

	/**
	 * Two rows of four cells at index row*4+column: row 0 goes on the landing row and row 1 above
	 * it. width and height bound the used cells.
	 */
	class Shape {
		char[] pieces;
		int width;
		int height;

		public Shape() {
			pieces = new char[] {chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing};
			width = 0;
			height = 0;
		}
		public Shape(int w, int h) {
			pieces = new char[] {chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing,chars.nothing};
			width = w;
			height = h;
		}

		/**
		 * Sets each cell from a 0/1 flag, using color1 for set cells, and returns this so the
		 * template tables can be built inline.
		 */
		public Shape reshape(int cell0, int cell1, int cell2, int cell3, int cell4, int cell5, int cell6, int cell7) {
			pieces[0] = cell0 == 1 ? chars.color1 : chars.nothing;
			pieces[1] = cell1 == 1 ? chars.color1 : chars.nothing;
			pieces[2] = cell2 == 1 ? chars.color1 : chars.nothing;
			pieces[3] = cell3 == 1 ? chars.color1 : chars.nothing;
			pieces[4] = cell4 == 1 ? chars.color1 : chars.nothing;
			pieces[5] = cell5 == 1 ? chars.color1 : chars.nothing;
			pieces[6] = cell6 == 1 ? chars.color1 : chars.nothing;
			pieces[7] = cell7 == 1 ? chars.color1 : chars.nothing;
			return this;
		}
		/**
		 * Recolours every non-empty cell in place and returns this, so the template itself
		 * changes; add copies the cells before the next paint.
		 */
		public Shape paint(char color) {
			for(tempI = 0; tempI < 8; tempI++) {
				if(pieces[tempI] != chars.nothing) pieces[tempI] = color;
			}
			return this;
		}
	}

	/**
	 * Rules for one match. step runs on every tick, and startGame, stopGame, endGame, pause and
	 * resume switch between play and the menu screens. mode -1 is the demo behind the main menu; 0
	 * to 3 match the mode buttons.
	 */
	public class Game {
		/**
		 * Survival pacing: survivalCounter counts ticks until the next wall on both boards, and
		 * each wall raises survivalProgress by survivalProgressStep, which shortens the wait after
		 * it.
		 */
		public float survivalProgress;
		/**
		 * Lines cleared during this tick on each board; step turns them into walls further down.
		 */
		int leftLines = 0;
		int rightLines = 0;
		public int mode = -1;

		public float survivalCounter = 500f;
		public float survivalCounterMax = 500f;
		public float survivalProgressStep = 5f;
		public float survivalStart = 180f;

		boolean running = false;
		public void step() {
			// A paused game can keep the Timer running, so this check is what freezes it.
			if(!running || booleans._pause) return;

			// A lost board ends the game, but the rest of this tick still runs.
			if(!leftBoard.state || !rightBoard.state) endGame();

			// The demo lets both AIs play; a one-player game lets blueAI steer the right board
			// while the left one is played by touch.
			if(mode == -1) {
				redAI.step();
				blueAI.step();
			}
			else if(ints._gamePlayers == 0) blueAI.step();

			// Rows are checked from the top down: consumeRow moves only the rows above the one it
			// removes, and those have already been checked, so lower indices stay valid. A row
			// counts as full only if it has no empty cell and no wall cell, so wall rows never
			// clear.
			for(rowIndex = 11; rowIndex > -1; rowIndex--) {
				booleans.test = true; for(columnIndex = 0; columnIndex < 12; columnIndex++) if(leftBoard.pieces[rowIndex * 12 + columnIndex] == chars.nothing || leftBoard.pieces[rowIndex * 12 + columnIndex] == chars.wall) { booleans.test = false; break; }
				if(booleans.test) {
					leftBoard.consumeRow(rowIndex);
					// Row rowIndex now holds the cells that came down from above, and they get the
					// brightest flash.
					for(columnIndex = 0; columnIndex < 12; columnIndex++) leftBoard.shine[rowIndex * 12 + columnIndex] = shines[10];
					leftLines++;
				}
			}

			for(rowIndex = 11; rowIndex > -1; rowIndex--) {
				booleans.test = true; for(columnIndex = 0; columnIndex < 12; columnIndex++) if(rightBoard.pieces[rowIndex * 12 + columnIndex] == chars.nothing || rightBoard.pieces[rowIndex * 12 + columnIndex] == chars.wall) { booleans.test = false; break; }
				if(booleans.test) {
					rightBoard.consumeRow(rowIndex);
					for(columnIndex = 0; columnIndex < 12; columnIndex++) rightBoard.shine[rowIndex * 12 + columnIndex] = shines[10];
					rightLines++;
				}
			}

			// Versus: each line cleared pushes one wall row onto the other board.
			if(mode == 0) {
				while(leftLines > 0) {rightBoard.pushWall(); leftLines--;}
				while(rightLines > 0) {leftBoard.pushWall(); rightLines--;}
			}

			// Survival: each cleared line removes one wall row from the player's own board, but
			// only while row 0 is a wall.
			if(mode == 1) {
				while(leftLines > 0) {if(leftBoard.pieces[0] == chars.wall) leftBoard.pullWall(); leftLines--;}
				while(rightLines > 0) {if(rightBoard.pieces[0] == chars.wall) rightBoard.pullWall(); rightLines--;}
				// Worked timing: clean sets the counter to 500 and startGame sets progress to 180.
				// The first wall comes after 500 ticks (20 s), then progress becomes 185 and the
				// wait 315 ticks, then 190 and 310, until progress reaches its cap of 460 and
				// walls come every 40 ticks.
				if((--survivalCounter) == 0) {
					leftBoard.pushWall(); rightBoard.pushWall();
					survivalProgress = Math.min(survivalProgress + survivalProgressStep, survivalCounterMax - 40);
					survivalCounter = survivalCounterMax - survivalProgress;
				}
			}

			// Quickshot uses the versus wall rule; it differs only in the shape set chosen by
			// startGame.
			if(mode == 2) {
				while(leftLines > 0) {rightBoard.pushWall(); leftLines--;}
				while(rightLines > 0) {leftBoard.pushWall(); rightLines--;}
			}

			// Push: each line clears one wall row from the scorer's board and adds one to the
			// other board.
			if(mode == 3) {
				while(leftLines > 0) {leftBoard.pullWall(); rightBoard.pushWall(); leftLines--;}
				while(rightLines > 0) {leftBoard.pushWall(); rightBoard.pullWall(); rightLines--;}
			}

			// Fades every shine cell by one step. The inner loop runs upward, so a value just
			// moved down to shines[k-1] is not matched again in the same tick; a cell at
			// shines[10] therefore takes ten ticks to reach shines[0].
			for(rowIndex = 0; rowIndex < 144; rowIndex++) {
				for(columnIndex = 1; columnIndex < 11; columnIndex++) {
					if(leftBoard.shine[rowIndex] == shines[columnIndex]) leftBoard.shine[rowIndex] = shines[columnIndex - 1];
					if(rightBoard.shine[rowIndex] == shines[columnIndex]) rightBoard.shine[rowIndex] = shines[columnIndex - 1];
				}
			}

			// Left options slide right and right options slide left by 1.2 units a tick, or 2 on
			// insane; empty slots stay put, and every x is floored to whole pixels.
			for(rowIndex = 0; rowIndex < 8; rowIndex++) {
				if(leftBoard.options[rowIndex].width != 0) leftBoard.options[rowIndex].x += (ints._gameDifficulty == 3) ? display.unit * 2 : display.unit * 1.2;
				leftBoard.options[rowIndex].x = (int) Math.floor(leftBoard.options[rowIndex].x);

				if(rightBoard.options[rowIndex].width != 0) rightBoard.options[rowIndex].x -= (ints._gameDifficulty == 3) ? display.unit * 2 : display.unit * 1.2;
				rightBoard.options[rowIndex].x = (int) Math.floor(rightBoard.options[rowIndex].x);
			}
			// Refills the left queue: a shape is added to the first empty slot once the slot
			// before it has fully entered the screen (x > 0), so shapes come in one after another;
			// an empty queue gets a shape at once.
			if(leftBoard.options[0].width != 0) {
				for(rowIndex = 1; rowIndex < 8; rowIndex++) {
					if(leftBoard.options[rowIndex].width == 0 && leftBoard.options[rowIndex - 1].x > 0) {
						leftBoard.addRandom();
						break;
					}
				}
			}
			else leftBoard.addRandom();
			// Slot 0 is dropped by cycle once its right edge passes display.leftBarrier.
			if(leftBoard.options[0].x > display.leftBarrier - display.tileWidth * leftBoard.options[0].width) leftBoard.cycle();
			if(rightBoard.options[0].width != 0) {
				for(rowIndex = 1; rowIndex < 8; rowIndex++) {
					// The slot tested here is empty, so its width is 0 and the test becomes: the
					// previous shape's left edge has crossed the right screen edge.
					if(rightBoard.options[rowIndex].width == 0 && rightBoard.options[rowIndex - 1].x < display.screenWidth - rightBoard.options[rowIndex].width * display.tileWidth) {
						rightBoard.addRandom();
						break;
					}
				}
			}
			else rightBoard.addRandom();
			// Slot 0 is dropped once its left edge passes display.rightBarrier.
			if(rightBoard.options[0].x < display.rightBarrier) rightBoard.cycle();
		}

		/**
		 * Resets both boards, applies the mode's setup, gives each queue one shape, sets blueAI's
		 * difficulty in one-player games and starts the Timer. The demo (-1) skips setViewGame, so
		 * the menu stays on screen.
		 */
		public void startGame() {
			clean();

			switch(mode) {
				case -1: { redAI.setInsane(); blueAI.setInsane();}break;
				case 0: {}break;
				// Overrides the 200 that clean sets.
				case 1: { survivalProgress = survivalStart; }break;
				// Quickshot draws only from the single-row bars; clean has just restored the
				// normal set.
				case 2: { shapes = shapesQuickshot; }break;
				// Push starts with four wall rows on each board.
				case 3: { for(loopIndex = 0; loopIndex < 4; loopIndex++) { leftBoard.pushWall(); rightBoard.pushWall(); } }break;
			}

			loopIndex = (int) Math.floor(Math.random() * shapes.length);
			leftBoard.add(shapes[loopIndex][(int) Math.floor(Math.random() * shapes[loopIndex].length)].paint(colors[(int) Math.floor(Math.random() * colors.length)]));
			loopIndex = (int) Math.floor(Math.random() * shapes.length);
			rightBoard.add(shapes[loopIndex][(int) Math.floor(Math.random() * shapes[loopIndex].length)].paint(colors[(int) Math.floor(Math.random() * colors.length)]));

			if(mode != -1) {
				if(ints._gamePlayers == 0) {
					switch(ints._gameDifficulty){ // 0: Easy, 1: Normal, 2: Hard, 3: Insane
						case 0: blueAI.setEasy(); break;
						case 1: blueAI.setMedium(); break;
						case 2: blueAI.setHard(); break;
						case 3: blueAI.setInsane(); break;
					}
				}
				setViewGame();
			}

			running = true;
			booleans._pause = false;
			// start does nothing while a Timer already runs, as on a rematch or when leaving the
			// demo.
			start();

			Log.v("Twintrix", "Game Running: " + running + ", Pause: " + booleans._pause + ", Mode: " + mode);
		}

		/**
		 * setViewMenuMain restarts the demo, so play goes on under the menu.
		 */
		public void stopGame() {
			booleans._pause = false;
			running = false;

			setViewMenuMain();
		}

		/**
		 * The demo simply restarts; a real game drops both held shapes, shows the result and stops
		 * further steps by clearing running.
		 */
		public void endGame() {
			if(mode == -1) { startGame(); }
			else {
				leftBoard.aim.width = 0;
				rightBoard.aim.width = 0;

				setViewMenuResult();

				running = false;
			}
		}

		/**
		 * Cancels the Timer as well as setting the flag; resume starts it again.
		 */
		public void pause() {
			booleans._pause = true;
			stop();

			setViewMenuPause();
		}

		public void resume() {
			booleans._pause = false;
			start();

			setViewGame();
		}

		int loopIndex, innerIndex;
		/**
		 * The eight cycle calls shift every slot out, which leaves all eight widths at 0.
		 */
		public void clean() {
			for(loopIndex = 0; loopIndex < 12; loopIndex++) {
				for(innerIndex = 0; innerIndex < 12; innerIndex++) {
					leftBoard.pieces[loopIndex * 12 + innerIndex] = chars.nothing;
					leftBoard.shine[loopIndex * 12 + innerIndex] = chars.nothing;
					rightBoard.pieces[loopIndex * 12 + innerIndex] = chars.nothing;
					rightBoard.shine[loopIndex * 12 + innerIndex] = chars.nothing;
				}
			}
			for(loopIndex = 0; loopIndex < 8; loopIndex++) {
				leftBoard.cycle();
				rightBoard.cycle();
			}

			leftBoard.aim.width = 0;
			rightBoard.aim.width = 0;

			leftBoard.refreshHeight();
			rightBoard.refreshHeight();

			leftBoard.state = true;
			rightBoard.state = true;

			leftLines = 0;
			rightLines = 0;

			survivalCounter = survivalCounterMax;
			// startGame replaces this value for survival.
			survivalProgress = 200f;

			// Also returns both AI state machines to their first state.
			redAI.reset();
			blueAI.reset();

			shapes = shapesNormal;
		}

		/**
		 * Toggles music; the button is dimmed to 40% alpha while music is off.
		 */
		public void setMusic() {
			booleans._music = !booleans._music;
			if(!booleans._music) {
				stopMusic();
				views.menuMusic.setAlpha(0.4f);
			}
			else {
				playMusic();
				views.menuMusic.setAlpha(1f);
			}
		}

		/**
		 * Toggles effects, which the play methods check; switching on also calls playMusic, which
		 * does nothing if music is off or already playing.
		 */
		public void setSound() {
			booleans._sound = !booleans._sound;
			if(!booleans._sound) {
				views.menuSound.setAlpha(0.4f);
			}
			else {
				playMusic();
				views.menuSound.setAlpha(1f);
			}
		}
	}

	/**
	 * Steers one board. A tick timer spaces its actions, and a three-state loop picks a queued
	 * shape and a target column, slides the aim to it, then places the shape. The difficulty
	 * presets set pickChance, the delays, speedMod and limitMax.
	 */
	class AI {
		public int targetX;
		boolean test;

		/**
		 * Empty cells in the lowest row that is not a wall, as counted in state 0.
		 */
		float freeCells;
		int getMinHeightR, getMinHeightI;

		int optionIndex, cellColumn, dropColumn, shapeColumn;
		int placeHeight;

		/**
		 * Percent chance that a pick attempt is skipped; each skip then waits pickRate ticks.
		 */
		public int pickChance = 0;
		public int pickRate = 1;
		public int dropDelay = 10;
		public int pickDelay = 10;

		int state = 0;
		int timer = 0;
		int tries = 20;
		int speedMod = 2;

		int maxLoop = 0;

		/**
		 * Best column and landing row found so far; 15 means none has been found.
		 */
		int dropX = 15;
		int dropY = 15;

		/**
		 * Most a placement may stand above the lowest column; failed attempts raise it by
		 * limitDegrade up to limitMax, and each successful pick sets it to the lowest column
		 * height.
		 */
		float limit;
		float limitDegrade = 0;
		float limitMax = 12;

		Board board;

		public AI(Board b) {
			board = b;
			timer = pickRate;
			limit = 0;
		}

		// state 0 picks an option and a target column, 1 slides the aim there, 2 drops the piece
		public void step() {
			// Each action waits until this countdown reaches 0.
			if(timer > 0) { timer--; return; }

			if(state == 0) {
				// Math.random()*100 exceeds pickChance with probability (100 - pickChance)%, which
				// is 40% on easy.
				if(Math.random() * 100 > pickChance) {
					// Climbs past the wall rows, judged by column 0 and stopping at row 11, to the
					// lowest playable row, and counts its empty cells into freeCells.
					freeCells = 12; for(scanIndex = 0; scanIndex < 11 && board.pieces[scanIndex * 12] == chars.wall; scanIndex++); scanIndex *= 12; for(copyIndex = scanIndex + 12; scanIndex < copyIndex; scanIndex++) { if(board.pieces[scanIndex] != chars.nothing) { freeCells--; } }
					scanIndex = 0;
					if(scanIndex < tries) {
						// Picks random slots until one lies fully on screen; after 100 misses it
						// gives up for this tick and loosens the limit.
						maxLoop = 0; optionIndex = (int) Math.floor(Math.random() * 8);
						while(!(board.options[optionIndex].x > 0 && board.options[optionIndex].x < display.screenWidth - board.options[optionIndex].width * display.tileWidth)) {
							maxLoop++;
							if(maxLoop > 100) {
								limit = Math.min(limit + limitDegrade, limitMax);
								return;
							}
							optionIndex = (int) Math.floor(Math.random() * 8);
						}
						// Tries every column where the shape fits, from 0 to 12 - width.
						for(dropColumn = 0; dropColumn < 13 - board.options[optionIndex].width; dropColumn++) {
							// Landing row found the same way as in Board.setAim.
							placeHeight = 0; for(cellColumn = dropColumn; cellColumn < dropColumn + board.options[optionIndex].width; cellColumn++) { if (board.options[optionIndex].pieces[cellColumn - dropColumn] != chars.nothing && board.height[cellColumn] > placeHeight) placeHeight = board.height[cellColumn]; else if (board.options[optionIndex].height == 2 && board.options[optionIndex].pieces[cellColumn + 4 - dropColumn] != chars.nothing && board.height[cellColumn] - 1 > placeHeight) placeHeight = board.height[cellColumn] - 1; }
							test = true;
							// Rejects a placement that stands too far above the lowest column,
							// that misses the lowest column while the lowest playable row has
							// fewer than 4 empty cells, or that would rise past row 11. Otherwise,
							// under the shape's bottom row every cell at the landing row must end
							// up filled exactly once and the cell below it must already be filled,
							// so no gap is left.
							if(placeHeight - getMinHeight() > limit || (freeCells < 4 && placeHeight != getMinHeight()) || placeHeight + board.options[optionIndex].height > 12) test = false;
							else for(cellColumn = 0; cellColumn < board.options[optionIndex].width; cellColumn++) { if(board.pieces[placeHeight * 12 + dropColumn + cellColumn] == chars.nothing && board.options[optionIndex].pieces[cellColumn] == chars.nothing) {test = false; break;} if(board.pieces[placeHeight * 12 + dropColumn + cellColumn] != chars.nothing && board.options[optionIndex].pieces[cellColumn] != chars.nothing) {test = false; break;} if(placeHeight > 0 && board.pieces[(placeHeight - 1) * 12 + dropColumn + cellColumn] == chars.nothing) {test = false; break;} }
							// Keeps the lowest landing row; a tie with a later column replaces it
							// 80% of the time.
							if(test && placeHeight < dropY) { dropY = placeHeight; dropX = dropColumn; }
							else if(test && placeHeight == dropY && Math.random() > 0.2) dropX = dropColumn;
						}
						// Both still 15 means no column passed.
						if(dropX <= 12 && dropY <= 12) {
							dropColumn = dropX;
							for(copyIndex = 0; copyIndex < 8; copyIndex++) board.aim.pieces[copyIndex] = board.options[optionIndex].pieces[copyIndex];
							board.aim.width = board.options[optionIndex].width;
							board.aim.height = board.options[optionIndex].height;
							// The aim starts at the column under the chosen shape's current screen
							// position, measured from Display.rects.blueBoard.left, and state 1
							// then slides it toward targetX.
							board.aim.x = Math.round((board.options[optionIndex].x - Display.rects.blueBoard.left) / display.tileWidth);
							if(board.aim.x < 0) board.aim.x = 0;
							if(board.aim.x > 12 - board.aim.width) board.aim.x = 12 - board.aim.width;
							board.aim.X = board.aim.x * display.tileWidth; board.aim.y = 0; cellColumn = board.aim.x + board.aim.width; for(shapeColumn = board.aim.x; shapeColumn < cellColumn; shapeColumn++) { if(board.aim.pieces[shapeColumn - board.aim.x] != chars.nothing && board.height[shapeColumn] > board.aim.y) board.aim.y = board.height[shapeColumn]; else if(board.aim.pieces[shapeColumn + 4 - board.aim.x] != chars.nothing && board.height[shapeColumn] - 1 > board.aim.y) board.aim.y = board.height[shapeColumn] - 1; } board.aim.Y = board.aim.y * display.tileWidth;
							targetX = dropColumn;
							state = 1;
							// The shape leaves the queue now that it is held.
							board.recycle(optionIndex);
							limit = board.height[0];
							for(scanIndex = 0; scanIndex < 12; scanIndex++) limit = Math.min(limit, board.height[scanIndex]);
							dropX = 15;
							dropY = 15;
							return;
						}
						// No valid column: loosen the limit and try again next tick, since the
						// timer is still 0.
						limit = Math.min(limit + limitDegrade, limitMax);
						return;
					}
				}
				// Every path through the pick branch above returns, so this runs only when the
				// roll skips the pick: wait pickRate ticks and loosen the limit without the cap.
				timer = pickRate;
				limit += limitDegrade;
			}
			else if(state == 1) {
				// Moves the pixel position speedMod units per tick toward the target and derives
				// the column from it.
				if(board.aim.x > targetX) board.aim.X -= display.unit * speedMod;
				if(board.aim.x < targetX) board.aim.X += display.unit * speedMod;
				board.aim.x = Math.round(board.aim.X / display.tileWidth);
				if(board.aim.x < 0) board.aim.x = 0; if(board.aim.x > 11) board.aim.x = 11;
				board.aim.y = 0; cellColumn = board.aim.x + board.aim.width; for(shapeColumn = board.aim.x; shapeColumn < cellColumn; shapeColumn++) { if(board.aim.pieces[shapeColumn - board.aim.x] != chars.nothing && board.height[shapeColumn] > board.aim.y) board.aim.y = board.height[shapeColumn]; else if(board.aim.pieces[shapeColumn + 4 - board.aim.x] != chars.nothing && board.height[shapeColumn] - 1 > board.aim.y) board.aim.y = board.height[shapeColumn] - 1; } board.aim.Y = board.aim.y * display.tileWidth;
				// On arrival it waits dropDelay ticks before the drop.
				if(board.aim.x == targetX) { state = 2; timer = dropDelay; }
			}
			else if(state == 2) {
				// Updates the landing row in case the board changed during the wait; cellColumn
				// still holds the end column set in state 1.
				for(shapeColumn = board.aim.x; shapeColumn < cellColumn; shapeColumn++) { if(board.aim.pieces[shapeColumn - board.aim.x] != chars.nothing && board.height[shapeColumn] > board.aim.y) board.aim.y = board.height[shapeColumn]; else if(board.aim.pieces[shapeColumn + 4 - board.aim.x] != chars.nothing && board.height[shapeColumn] - 1 > board.aim.y) board.aim.y = board.height[shapeColumn] - 1; }
				// Same fit rule as onRelease, but a shape that does not fit is discarded and the
				// board is not marked lost.
				if((board.aim.height == 1 && board.aim.y < 12) || board.aim.y < 11) {
					for(cellColumn = 0; cellColumn < board.aim.height; cellColumn++) for(optionIndex = 0; optionIndex < board.aim.width; optionIndex++) if(board.aim.pieces[cellColumn * 4 + optionIndex] != chars.nothing) { board.pieces[(board.aim.y + cellColumn) * 12 + board.aim.x + optionIndex] = board.aim.pieces[cellColumn * 4 + optionIndex]; board.shine[(board.aim.y + cellColumn) * 12 + board.aim.x + optionIndex] = chars.shine9; }
					board.refreshHeight();
				}
				board.aim.width = 0;
				state = 0; timer = pickDelay;
			}
		}

		/**
		 * Lowest column height on this AI's board.
		 */
		int getMinHeight() { getMinHeightR = board.height[0]; for(getMinHeightI = 0; getMinHeightI < 12; getMinHeightI++) { getMinHeightR = Math.min(getMinHeightR, board.height[getMinHeightI]); } return getMinHeightR; }

		/**
		 * Back to state 0 with no target and a wait of pickRate ticks; the difficulty values stay
		 * as they were.
		 */
		public void reset() {
			state =
			maxLoop =
			shapeColumn =
			dropColumn =
			cellColumn =
			optionIndex =
			timer = 0;

			limit = 0;
			dropX = dropY = 15;

			timer = pickRate;
		}

		/**
		 * Easy skips 60% of pick attempts, slides 1 unit a tick and may place up to 4 rows above
		 * the lowest column; the harder presets lower the skip chance and delays and raise the
		 * speed.
		 */
		public void setEasy() {
			pickChance = 60;

			pickDelay = 8;
			dropDelay = 15;
			speedMod = 1;

			tries = 100;
			limitMax = 4;
			limitDegrade = 0.02f;
		}

		public void setMedium() {
			pickChance = 30;

			pickDelay = 5;
			dropDelay = 10;
			speedMod = 2;

			tries = 100;
			limitMax = 3;
			limitDegrade = 0.02f;
		}

		public void setHard() {
			pickChance = 20;

			pickDelay = 3;
			dropDelay = 5;
			speedMod = 5;

			tries = 100;
			limitMax = 2;
			limitDegrade = 0.02f;
		}

		/**
		 * Never skips a pick and waits one tick between actions; the demo gives both AIs this
		 * preset.
		 */
		public void setInsane() {
			pickChance = 0;

			pickDelay = 1;
			dropDelay = 1;
			speedMod = 10;

			tries = 100;
			limitMax = 2;
			limitDegrade = 0.01f;
		}
	}

	/**
	 * Five groups: single cell and vertical pair, horizontal bars, 2 by 2 forms, 3-wide forms and
	 * 4-wide forms; reshape fills row 0 from its first four flags and row 1 from the last four. As
	 * addRandom picks a group first, each group-0 shape comes up 10% of the time and each 4-wide
	 * form about 2.2%.
	 */
	public Shape[][] shapesNormal = new Shape[][] {
			{new Shape(1, 1).reshape(1,0,0,0,	0,0,0,0),
					new Shape(1, 2).reshape(1,0,0,0,	1,0,0,0)},
			{new Shape(2, 1).reshape(1,1,0,0,	0,0,0,0),
					new Shape(3, 1).reshape(1,1,1,0,	0,0,0,0),
					new Shape(4, 1).reshape(1,1,1,1,	0,0,0,0)
			},
			{new Shape(2, 2).reshape(1,1,0,0,	1,1,0,0),
					new Shape(2, 2).reshape(1,1,0,0,	1,0,0,0),
					new Shape(2, 2).reshape(1,1,0,0,	1,0,0,0),
					new Shape(2, 2).reshape(1,1,0,0,	0,1,0,0),
					new Shape(2, 2).reshape(1,0,0,0,	1,1,0,0),
					new Shape(2, 2).reshape(0,1,0,0,	1,1,0,0)},
			{new Shape(3, 2).reshape(1,1,1,0,	1,0,0,0),
					new Shape(3, 2).reshape(1,1,1,0,	0,0,1,0),
					new Shape(3, 2).reshape(1,0,0,0,	1,1,1,0),
					new Shape(3, 2).reshape(0,0,1,0,	1,1,1,0),
					new Shape(3, 2).reshape(1,0,1,0,	1,1,1,0),
					new Shape(3, 2).reshape(1,1,1,0,	1,0,1,0),
					new Shape(3, 2).reshape(1,1,1,0,	0,1,0,0),
					new Shape(3, 2).reshape(0,1,0,0,	1,1,1,0),
					new Shape(1, 1).reshape(1,0,0,0,	0,0,0,0)},
			{new Shape(4, 2).reshape(1,1,1,1,	1,0,0,0),
					new Shape(4, 2).reshape(1,1,1,1,	0,0,0,1),
					new Shape(4, 2).reshape(1,0,0,0,	1,1,1,1),
					new Shape(4, 2).reshape(0,0,0,1,	1,1,1,1),
					new Shape(4, 2).reshape(1,0,0,1,	1,1,1,1),
					new Shape(4, 2).reshape(1,1,1,1,	1,0,0,1),
					new Shape(4, 2).reshape(0,1,0,0,	1,1,1,1),
					new Shape(4, 2).reshape(0,0,1,0,	1,1,1,1),
					new Shape(1, 2).reshape(1,0,0,0,	1,0,0,0)}
	};

	/**
	 * Horizontal bars only, width 1 to 4, each picked with equal chance since they share one
	 * group.
	 */
	public Shape[][] shapesQuickshot = new Shape[][] {
			{new Shape(1, 1).reshape(1,0,0,0,	0,0,0,0),
					new Shape(2, 1).reshape(1,1,0,0,	0,0,0,0),
					new Shape(3, 1).reshape(1,1,1,0,	0,0,0,0),
					new Shape(4, 1).reshape(1,1,1,1,	0,0,0,0)
			}
	};

	/**
	 * Template set in use: clean sets it back to shapesNormal, and startGame switches it for
	 * quickshot.
	 */
	public Shape[][] shapes = shapesNormal;

	/**
	 * Pointer id holding each board's drag, or -1 when that board has none.
	 */
	public int leftTouch = -1;
	public int rightTouch = -1;

	public Display display;

	public static core.Board leftBoard;
	public static core.Board rightBoard;

	/**
	 * redAI works on leftBoard and blueAI on rightBoard, as bound in loadResource.
	 */
	public AI redAI;
	public AI blueAI;

	public Resources res;

	public SoundPool SP;
	public MediaPlayer MP = null;

	/**
	 * -1 until init loads them; afterwards they hold SoundPool sample ids.
	 */
	public int soundPlace = -1;
	public int soundLine = -1;

	/**
	 * Button backgrounds: white at alpha 40 when idle and 80 when selected.
	 */
	static int menuColorButton = Color.argb(40, 255, 255, 255);
	static int menuColorButtonSelected = Color.argb(80, 255, 255, 255);

	/**
	 * Timer callback: it runs on the Timer's own thread and posts the tick to display.MainHandler,
	 * so step and the redraw request run on that handler's thread.
	 */
	class Step extends TimerTask {
		public void run() {
			display.MainHandler.post(new Runnable() {
				public void run() {
					game.step();
					display.postInvalidate();
				}
			});
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core);

		init();
	}

	/**
	 * Builds fresh boards and AIs, looks up every menu view, and decodes game bitmaps only into
	 * empty static slots, so those are decoded once per process; the menu bitmaps are decoded on
	 * every call.
	 */
	void loadResource() {
		res = getResources();

		// The left board's queue enters from the left; the reversed right board's enters from the
		// right.
		leftBoard = new Board(false);
		rightBoard = new Board(true);

		// Each AI changes only the board it is given here.
		if(redAI == null) redAI = new AI(leftBoard);
		if(blueAI == null) blueAI = new AI(rightBoard);

		if(animations.pulse == null) animations.pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);

		display = findViewById(R.id.display);

		views.linksFacebook = findViewById(R.id.menuLinksFacebook);
		views.linksTwitter = findViewById(R.id.menuLinksTwitter);
		views.linksGoogle = findViewById(R.id.menuLinksGoogle);
		views.linksPatreon = findViewById(R.id.menuLinksPatreon);
		views.linksRate = findViewById(R.id.menuLinksRate);
		views.linksOzzed = findViewById(R.id.menuLinksOzzed);

		views.menuMainPlayersOne = findViewById(R.id.menuMainPlayersOne);
		views.menuMainPlayersTwo = findViewById(R.id.menuMainPlayersTwo);
		views.menuMainDifficultyFrame = findViewById(R.id.menuMainDifficultyFrame);
		views.menuMainDifficultyEasy = findViewById(R.id.menuMainDifficultyEasy);
		views.menuMainDifficultyNormal = findViewById(R.id.menuMainDifficultyNormal);
		views.menuMainDifficultyHard = findViewById(R.id.menuMainDifficultyHard);
		views.menuMainDifficultyInsane = findViewById(R.id.menuMainDifficultyInsane);
		views.menuMainModeVersus = findViewById(R.id.menuMainModeVersus);
		views.menuMainModeSurvival = findViewById(R.id.menuMainModeSurvival);
		views.menuMainModeQuickshot = findViewById(R.id.menuMainModeQuickshot);
		views.menuMainModePush = findViewById(R.id.menuMainModePush);
		views.menu = findViewById(R.id.menu);
		views.menuMain = 	findViewById(R.id.menuMain);
		views.menuSub = findViewById(R.id.menuSub);

		views.menuMainStart = findViewById(R.id.menuMainStart);

		views.menuSound = findViewById(R.id.menuSound);
		views.menuMusic = findViewById(R.id.menuMusic);

		imageViews.menuSubCaption = findViewById(R.id.menuSubCaption);
		imageViews.menuSubPlay = findViewById(R.id.menuSubPlay);
		imageViews.menuSubQuit = findViewById(R.id.menuSubQuit);

		if(bitmaps.blocks[0] == null) bitmaps.blocks[0] = BitmapFactory.decodeResource(res, R.drawable.block_1);
		if(bitmaps.blocks[1] == null) bitmaps.blocks[1] = BitmapFactory.decodeResource(res, R.drawable.block_2);
		if(bitmaps.blocks[2] == null) bitmaps.blocks[2] = BitmapFactory.decodeResource(res, R.drawable.block_3);
		if(bitmaps.blocks[3] == null) bitmaps.blocks[3] = BitmapFactory.decodeResource(res, R.drawable.block_4);
		if(bitmaps.blocks[4] == null) bitmaps.blocks[4] = BitmapFactory.decodeResource(res, R.drawable.block_5);
		if(bitmaps.blocks[5] == null) bitmaps.blocks[5] = BitmapFactory.decodeResource(res, R.drawable.block_6);
		if(bitmaps.blocks[6] == null) bitmaps.blocks[6] = BitmapFactory.decodeResource(res, R.drawable.block_7);
		if(bitmaps.blocks[7] == null) bitmaps.blocks[7] = BitmapFactory.decodeResource(res, R.drawable.block_8);
		if(bitmaps.blocks[8] == null) bitmaps.blocks[8] = BitmapFactory.decodeResource(res, R.drawable.block_9);
		if(bitmaps.blocks[9] == null) bitmaps.blocks[9] = BitmapFactory.decodeResource(res, R.drawable.block_10);
		if(bitmaps.blocks[10] == null) bitmaps.blocks[10] = BitmapFactory.decodeResource(res, R.drawable.block_11);
		if(bitmaps.blocks[11] == null) bitmaps.blocks[11] = BitmapFactory.decodeResource(res, R.drawable.block_12);
		if(bitmaps.blocks[12] == null) bitmaps.blocks[12] = BitmapFactory.decodeResource(res, R.drawable.block_13);
		if(bitmaps.blocks[13] == null) bitmaps.blocks[13] = BitmapFactory.decodeResource(res, R.drawable.block_14);

		if(bitmaps.outline == null) bitmaps.outline = BitmapFactory.decodeResource(res, R.drawable.block_0);

		if(bitmaps.flash[1] == null) bitmaps.flash[1] = BitmapFactory.decodeResource(res, R.drawable.block_shine_1);
		if(bitmaps.flash[2] == null) bitmaps.flash[2] = BitmapFactory.decodeResource(res, R.drawable.block_shine_2);
		if(bitmaps.flash[3] == null) bitmaps.flash[3] = BitmapFactory.decodeResource(res, R.drawable.block_shine_3);
		if(bitmaps.flash[4] == null) bitmaps.flash[4] = BitmapFactory.decodeResource(res, R.drawable.block_shine_4);
		if(bitmaps.flash[5] == null) bitmaps.flash[5] = BitmapFactory.decodeResource(res, R.drawable.block_shine_5);
		if(bitmaps.flash[6] == null) bitmaps.flash[6] = BitmapFactory.decodeResource(res, R.drawable.block_shine_6);
		if(bitmaps.flash[7] == null) bitmaps.flash[7] = BitmapFactory.decodeResource(res, R.drawable.block_shine_7);
		if(bitmaps.flash[8] == null) bitmaps.flash[8] = BitmapFactory.decodeResource(res, R.drawable.block_shine_8);
		if(bitmaps.flash[9] == null) bitmaps.flash[9] = BitmapFactory.decodeResource(res, R.drawable.block_shine_9);

		if(bitmaps.danger == null) bitmaps.danger = BitmapFactory.decodeResource(res, R.drawable.game_danger);
		if(bitmaps.wall == null) bitmaps.wall = BitmapFactory.decodeResource(res, R.drawable.block_wall);
		if(bitmaps.redBoard == null) bitmaps.redBoard = BitmapFactory.decodeResource(res, R.drawable.game_board_red);
		if(bitmaps.blueBoard == null) bitmaps.blueBoard = BitmapFactory.decodeResource(res, R.drawable.game_board_blue);

		bitmaps.menuSubCaptionPause = BitmapFactory.decodeResource(res, R.drawable.menu_pause);
		bitmaps.menuSubCaptionResult[0] = BitmapFactory.decodeResource(res, R.drawable.menu_result_draw);
		bitmaps.menuSubCaptionResult[1] = BitmapFactory.decodeResource(res, R.drawable.menu_result_red);
		bitmaps.menuSubCaptionResult[2] = BitmapFactory.decodeResource(res, R.drawable.menu_result_blue);
		bitmaps.menuSubPlayResume = BitmapFactory.decodeResource(res, R.drawable.menu_pause_resume);
		bitmaps.menuSubPlayRematch = BitmapFactory.decodeResource(res, R.drawable.menu_result_again);
	}

	/**
	 * Runs after setContentView: creates the Game, loads boards, views and bitmaps, sets up sound
	 * and music, attaches the button and link listeners, starts the demo behind the main menu and
	 * loads the ads.
	 */
	void init() {
		game = new Game();

		loadResource();

		// Up to 10 effects can play at once.
		if(SP == null) SP = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		if(soundPlace == -1) soundPlace = SP.load(this, R.raw.place, 1);
		if(soundLine == -1) soundLine = SP.load(this, R.raw.line, 1);

		playMusic();

		views.menuMainPlayersOne.setOnClickListener(listeners.menuMainPlayersOne);
		views.menuMainPlayersTwo.setOnClickListener(listeners.menuMainPlayersTwo);
		views.menuMainDifficultyEasy.setOnClickListener(listeners.menuMainDifficultyEasy);
		views.menuMainDifficultyNormal.setOnClickListener(listeners.menuMainDifficultyNormal);
		views.menuMainDifficultyHard.setOnClickListener(listeners.menuMainDifficultyHard);
		views.menuMainDifficultyInsane.setOnClickListener(listeners.menuMainDifficultyInsane);
		views.menuMainModeVersus.setOnClickListener(listeners.menuMainModeVersus);
		views.menuMainModeSurvival.setOnClickListener(listeners.menuMainModeSurvival);
		views.menuMainModeQuickshot.setOnClickListener(listeners.menuMainModeQuickshot);
		views.menuMainModePush.setOnClickListener(listeners.menuMainModePush);

		views.menuMainStart.setOnClickListener(listeners.menuMainStart);

		imageViews.menuSubPlay.setOnClickListener(listeners.menuSubResume);
		imageViews.menuSubQuit.setOnClickListener(listeners.menuSubQuit);

		views.menuSound.setOnClickListener(listeners.menuSound);
		views.menuMusic.setOnClickListener(listeners.menuMusic);

		views.linksFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, uriShareFB));
			}
		});

		views.linksTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, uriShareT));
			}
		});

		views.linksGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, uriShareG));
			}
		});

		views.linksPatreon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, uriPatreon));
			}
		});

		views.linksOzzed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, uriOzzed));
			}
		});

		// A player who has rated sees no rate link.
		if(booleans._rated) {
			findViewById(R.id.menuLinksRate).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.menuLinksRate).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, uriRate));
				}
			});
		}

		display.c = this;
		display.render = true;
		reset();
		// Shows the main menu and starts the demo game behind it.
		setViewMenuMain();

		mAdView = findViewById(R.id.banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		lastAd = new Date();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Each closed interstitial starts loading the next one.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded() {
			}
		});
		AdRequest adRequestFull = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequestFull);
	}

	/**
	 * Shows an interstitial only if one is loaded and at least 100,000 ms (100 s) have passed
	 * since the last one shown; otherwise this chance is skipped, not saved for later.
	 */
	public void showAd() {
		nowAd = new Date();
		if(nowAd.getTime() - lastAd.getTime() >= 100000 && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			lastAd = nowAd;
		}
	}

	public void playSound(int sound) { if(booleans._sound) SP.play(sound, 1, 1, 1, 0, 1); }
	public void playSoundRate(int sound, float rate) { if(booleans._sound) SP.play(sound, 1, 1, 1, 0, rate); }
	/**
	 * Effects are silent during the demo, and the playback rate is random between 1.0 and 1.5 so
	 * repeated sounds vary.
	 */
	public void playSoundPlace() { if(booleans._sound && game.mode != -1) SP.play(soundPlace, 1, 1, 1, 0, (float) (1 + (Math.random() / 2))); }
	public void playSoundLine() { if(booleans._sound && game.mode != -1) SP.play(soundLine, 1, 1, 1, 0, (float) (1 + (Math.random() / 2))); }

	/**
	 * Creates a looping player at half volume for the raw music resource and starts it once
	 * asynchronous preparation ends. The playing flag is set right away, so calls made during
	 * preparation do not build a second player.
	 */
	public void playMusic() {
		if(booleans._music && !booleans._musicPlaying) {
			stopMusic();
			MP = new MediaPlayer();
			MP.setLooping(true);
			MP.setVolume(0.5f, 0.5f);
			// A failure here is only printed, and the player is still prepared.
			try { MP.setDataSource(this, Uri.parse("android.resource://com.elrevex.twintrix/raw/music")); }
			catch (IOException e) { e.printStackTrace(); }
			catch (IllegalArgumentException e) { e.printStackTrace(); }
			catch (SecurityException e) { e.printStackTrace(); }
			catch (IllegalStateException e) { e.printStackTrace(); }
			MP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			MP.prepareAsync();
			booleans._musicPlaying = true;
		}
	}

	/**
	 * Releases the player, so the next playMusic builds a new one.
	 */
	public void stopMusic() {
		if(MP != null) {
			if(MP.isPlaying()) MP.stop();
			MP.release();
			MP = null;
			booleans._musicPlaying = false;
		}
	}

	public Uri uriRate = Uri.parse("https://play.google.com/store/apps/details?id=com.elrevex.twintrix");
	public Uri uriShareFB = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https%3A//play.google.com/store/apps/details?id=com.elrevex.twintrix");
	public Uri uriShareT = Uri.parse("https://twitter.com/home?status=Check%20out%20this%20cool%20Android%20game%20for%201%20or%202%20players!%20https%3A//play.google.com/store/apps/details?id=com.elrevex.twintrix");
	public Uri uriShareG = Uri.parse("https://plus.google.com/share?url=https%3A//play.google.com/store/apps/details?id=com.elrevex.twintrix");
	public Uri uriPatreon = Uri.parse("https://www.patreon.com/examplecreator");
	public Uri uriOzzed = Uri.parse("http://music-artist.example/");



	/**
	 * Restores the button highlights from the stored choices, then runs the demo (mode -1) behind
	 * the menu; because startGame skips setViewGame for the demo, the menu stays visible.
	 */
	public void setViewMenuMain() {
		views.menuSub.setVisibility(View.GONE);
		views.menuMain.setVisibility(View.VISIBLE);

		views.menuMainPlayersOne.setBackgroundColor(ints._gamePlayers == 0 ? menuColorButtonSelected : menuColorButton);
		views.menuMainPlayersTwo.setBackgroundColor(ints._gamePlayers == 1 ? menuColorButtonSelected : menuColorButton);

		views.menuMainDifficultyEasy.setBackgroundColor(ints._gameDifficulty == 0 ? menuColorButtonSelected : menuColorButton);
		views.menuMainDifficultyNormal.setBackgroundColor(ints._gameDifficulty == 1 ? menuColorButtonSelected : menuColorButton);
		views.menuMainDifficultyHard.setBackgroundColor(ints._gameDifficulty == 2 ? menuColorButtonSelected : menuColorButton);
		views.menuMainDifficultyInsane.setBackgroundColor(ints._gameDifficulty == 3 ? menuColorButtonSelected : menuColorButton);

		views.menuMainModeVersus.setBackgroundColor(ints._gameMode == 0 ? menuColorButtonSelected : menuColorButton);
		views.menuMainModeSurvival.setBackgroundColor(ints._gameMode == 1 ? menuColorButtonSelected : menuColorButton);
		views.menuMainModeQuickshot.setBackgroundColor(ints._gameMode == 2 ? menuColorButtonSelected : menuColorButton);
		views.menuMainModePush.setBackgroundColor(ints._gameMode == 3 ? menuColorButtonSelected : menuColorButton);

		booleans._pause = false;
		game.mode = -1;
		game.startGame();

		views.menu.setVisibility(View.VISIBLE);
	}

	public void setViewMenuPause() {
		views.menuMain.setVisibility(View.GONE);
		views.menuSub.setVisibility(View.VISIBLE);

		imageViews.menuSubCaption.setImageBitmap(bitmaps.menuSubCaptionPause);
		imageViews.menuSubPlay.setImageBitmap(bitmaps.menuSubPlayResume);

		views.menu.setVisibility(View.VISIBLE);
	}

	public void setViewMenuResult() {
		views.menuMain.setVisibility(View.GONE);
		views.menuSub.setVisibility(View.VISIBLE);

		// Caption index: 0 if both boards are lost, 1 if only the right one is, otherwise 2.
		imageViews.menuSubCaption.setImageBitmap(bitmaps.menuSubCaptionResult[(!leftBoard.state && !rightBoard.state) ? 0 : (leftBoard.state && !rightBoard.state) ? 1 : 2]);
		imageViews.menuSubPlay.setImageBitmap(bitmaps.menuSubPlayRematch);

		views.menu.setVisibility(View.VISIBLE);

		// The result screen is the only place an interstitial may appear.
		showAd();
	}

	public void setViewGame() {
		views.menu.setVisibility(View.GONE);
	}

	/**
	 * Starts a drag only in a running game that is not the demo, and holds at most one drag per
	 * board by pointer id. Left of display.leftBarrier, or right of display.rightBarrier in
	 * two-player games, it moves the queued shape under x into aim and removes it from the queue.
	 */
	public void onTouch(int x, int y, int id) {
		if(!game.running || game.mode == -1) return;

		if(x < display.leftBarrier && leftTouch == -1) {
			leftTouch = id;

			// Half a tile of margin on each side: with tileWidth 40 and a width-2 option at x =
			// 100, touches from 80 up to but not including 200 pick it.
			for(onTouchI = 0; onTouchI < 8; onTouchI++) if(x >= (leftBoard.options[onTouchI].x - display.tileWidth * 0.5) && x < (leftBoard.options[onTouchI].x + (leftBoard.options[onTouchI].width + 0.5) * display.tileWidth)) { for(onTouchJ = 0; onTouchJ < 8; onTouchJ++) leftBoard.aim.pieces[onTouchJ] = leftBoard.options[onTouchI].pieces[onTouchJ]; leftBoard.aim.width = leftBoard.options[onTouchI].width; leftBoard.aim.height = leftBoard.options[onTouchI].height; leftBoard.recycle(onTouchI); break; }
			// If no option was hit and nothing was held, aim.width stays 0 and the next onMove on
			// this side frees the pointer.
			leftBoard.setAim(x);
		}

		if(ints._gamePlayers == 1 && x > display.rightBarrier && rightTouch == -1) {
			rightTouch = id;

			for(onTouchI = 0; onTouchI < 8; onTouchI++) if(x >= (rightBoard.options[onTouchI].x - display.tileWidth * 0.5) && x < (rightBoard.options[onTouchI].x + (rightBoard.options[onTouchI].width + 0.5) * display.tileWidth)) { for(onTouchJ = 0; onTouchJ < 8; onTouchJ++) rightBoard.aim.pieces[onTouchJ] = rightBoard.options[onTouchI].pieces[onTouchJ]; rightBoard.aim.width = rightBoard.options[onTouchI].width; rightBoard.aim.height = rightBoard.options[onTouchI].height; rightBoard.recycle(onTouchI); break; }
			rightBoard.setAim(x);
		}
	}
	int onTouchI, onTouchJ;

	/**
	 * The held shape follows the pointer; a move outside the board's side is ignored, so the shape
	 * stays at its last column.
	 */
	public void onMove(int x, int y, int id) {
		if(!game.running) { leftTouch = rightTouch = -1; return; }

		if(x < display.leftBarrier && id == leftTouch) {
			if(leftBoard.aim.width == 0) { leftTouch = -1; return; }
			else { leftBoard.setAim(x); }
		}

		if(ints._gamePlayers == 1 && x >= display.rightBarrier && id == rightTouch) {
			if(rightBoard.aim.width == 0) { rightTouch = -1; }
			else { rightBoard.setAim(x); }
		}
	}

	/**
	 * Places the held shape at the column under the release point; if the shape's top would pass
	 * row 11, the board is lost instead.
	 */
	public void onRelease(int x, int y, int id) {
		if(!game.running) { leftTouch = rightTouch = -1; return; }

		if(id == leftTouch && leftBoard.aim.width != 0) {
			leftBoard.setAim(x);
			// Fits when a one-row shape lands at row 11 or lower, or any shape lands at row 10 or
			// lower.
			if((leftBoard.aim.height == 1 && leftBoard.aim.y < 12) || leftBoard.aim.y < 11) {
				// Each placed cell gets shine9, the brightest flash, which step then fades.
				for(onReleaseJ = 0; onReleaseJ < leftBoard.aim.height; onReleaseJ++) for(onReleaseI = 0; onReleaseI < leftBoard.aim.width; onReleaseI++) if(leftBoard.aim.pieces[onReleaseJ * 4 + onReleaseI] != chars.nothing) { leftBoard.pieces[(leftBoard.aim.y + onReleaseJ) * 12 + leftBoard.aim.x + onReleaseI] = leftBoard.aim.pieces[onReleaseJ * 4 + onReleaseI]; leftBoard.shine[(leftBoard.aim.y + onReleaseJ) * 12 + leftBoard.aim.x + onReleaseI] = chars.shine9; }
				leftBoard.refreshHeight();
			}
			else leftBoard.state = false;
			leftBoard.aim.width = 0;
			playSoundPlace();
		}

		if(id == rightTouch && rightBoard.aim.width != 0) {
			rightBoard.setAim(x);
			if((rightBoard.aim.height == 1 && rightBoard.aim.y < 12) || rightBoard.aim.y < 11) {
				for(onReleaseJ = 0; onReleaseJ < rightBoard.aim.height; onReleaseJ++) for(onReleaseI = 0; onReleaseI < rightBoard.aim.width; onReleaseI++) if(rightBoard.aim.pieces[onReleaseJ * 4 + onReleaseI] != chars.nothing) { rightBoard.pieces[(rightBoard.aim.y + onReleaseJ) * 12 + rightBoard.aim.x + onReleaseI] = rightBoard.aim.pieces[onReleaseJ * 4 + onReleaseI]; rightBoard.shine[(rightBoard.aim.y + onReleaseJ) * 12 + rightBoard.aim.x + onReleaseI] = chars.shine9; }
				rightBoard.refreshHeight();
			}
			else rightBoard.state = false;
			rightBoard.aim.width = 0;
			playSoundPlace();
		}

		// The pointer is freed whether or not a shape was held.
		if(id == leftTouch) leftTouch = -1;
		if(id == rightTouch) rightTouch = -1;
	}
	int onReleaseI, onReleaseJ;

	/**
	 * Creates and schedules the Timer only when none exists, so repeated calls keep the running
	 * Timer.
	 */
	public void start() {
		if(loop == null) {
			display.render = true;
			loop = new Timer();
			loop.scheduleAtFixedRate(new Step(), 0, ints._refreshRate);
			reset();
		}
	}

	public void stop() {
		if(loop != null) {
			loop.cancel();
			loop = null;
		}
		reset();
	}

	/**
	 * Calls display.align and asks for a redraw; used around Timer start and stop, in init and in
	 * the lifecycle callbacks.
	 */
	public void reset() {
		display.align();
		display.postInvalidate();
	}

	/**
	 * Stops the Timer and the music; a real game in progress is marked paused and shows the pause
	 * menu, so onResume comes back to it.
	 */
	public void onPause() {
		super.onPause();
		reset();
		stop();
		if(game.running && game.mode != -1) { booleans._pause = true; setViewMenuPause(); }
		stopMusic();
	}

	/**
	 * Restarts the Timer even while paused; step returns early until the player resumes.
	 */
	public void onResume() {
		super.onResume();
		reset();
		start();
		if(booleans._pause) setViewMenuPause();
		playMusic();
	}

	public void onDestroy() {
		super.onDestroy();
		SP.release();
	}

	/**
	 * Back pauses a running game, resumes a paused one, returns from the result screen to the main
	 * menu, and otherwise stops the music and leaves.
	 */
	public void onBackPressed() {
		if(game.running && game.mode != -1 && !booleans._pause) { game.pause(); }
		else if(booleans._pause) { game.resume(); }
		else if(!game.running && !booleans._pause && views.menuMain.getVisibility() != View.VISIBLE) { setViewMenuMain(); }
		else {
			stopMusic();
			super.onBackPressed();
		}
	}
}

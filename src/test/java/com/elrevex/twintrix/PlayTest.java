/*
 * Plays games through the touch path and through direct edits of the board arrays. start stores
 * the menu choices and taps Start; touch builds multi-pointer MotionEvents and sends them to the
 * display's onTouchEvent; deal waits for an option and writes a shape into it; fill writes row
 * cells and row reads a row back as 12 characters. Boards are 12 cells wide and 12 rows high, with
 * '.' shown for empty cells, letters for blocks and 'X' for walls in the expected strings. column
 * turns a board column into the touch x that aims a shape there, and at gives an x inside the
 * first option. The tests check placed rows, clears, walls, aim, shine, sounds, the result menu
 * and the bitmaps onDraw sends to a canvas.
 */
package com.elrevex.twintrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlayTest extends TwintrixTest {

	/**
	 * The stored choices are set directly instead of by tapping, then Start is tapped so the game
	 * begins from them; players 0 means one player and 1 means two.
	 */
	void start(int players, int mode) {
		core.ints._gamePlayers = players;
		core.ints._gameMode = mode;
		view(R.id.menuMainStart).performClick();
	}

	// sends a touch event with pointers 0, 1, ... at the given x, the acting pointer being the last
	void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for(int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			// Every pointer sits at y 450, inside the 480 px screen height; tests steer by x
			// alone.
			coords[i].y = 450;
		}
		// The acting pointer's index goes into the action's index bits, so a pointer action refers
		// to the last pointer; with two xs, ACTION_POINTER_DOWN 5 becomes 5 | 1 << 8, which is
		// 261.
		if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) action |= (xs.length - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.display.onTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// steps until the board's first option scrolls into view, and gives it the shape (bottom row, top row)
	void deal(core.Board board, int width, String bottom, String top) {
		while(board.reverse ? board.options[0].x > activity.display.screenWidth - 4 * activity.display.tileWidth : board.options[0].x < 0) core.game.step();
		core.ShapeOption option = board.options[0];
		option.width = width;
		option.height = top.isEmpty() ? 1 : 2;
		// A shape holds 8 cells, 4 per row: cells 0 to 3 come from the bottom string and 4 to 7
		// from the top, each padded with "...." so short strings end in empty cells, and each '#'
		// becomes block 'a'; bottom ".#" with top "##" gives ".a..aa..".
		for(int cell = 0; cell < 8; cell++) option.pieces[cell] = ((cell < 4 ? bottom : top) + "....").charAt(cell % 4) == '#' ? 'a' : '.';
	}

	// where a touch aims a shape of this width at this column
	float column(core.Board board, int column, int width) {
		// This is the x of the shape's centre when its left edge is on the column, with the right
		// board offset by rightBarrier; column 3 with width 2 gives (3 + 1) * tileWidth on the
		// left board.
		return (board.reverse ? activity.display.rightBarrier : 0) + (column + width / 2f) * activity.display.tileWidth;
	}

	void fill(core.Board board, int row, String cells) {
		for(int cell = 0; cell < cells.length(); cell++) board.pieces[row * 12 + cell] = cells.charAt(cell);
		// Rows written straight into pieces bypass the game, so refreshHeight brings the board's
		// stack height in line with them.
		board.refreshHeight();
	}

	/**
	 * Row r is the 12 chars starting at index r * 12 of pieces.
	 */
	String row(core.Board board, int row) { return new String(board.pieces, row * 12, 12); }

	/**
	 * Half a tile past the first option's left edge puts the touch inside its first column.
	 */
	float at(core.Board board) { return board.options[0].x + activity.display.tileWidth / 2; }

	static final String FULL = "aaaaaaaaaaaa", WALL = "XXXXXXXXXXXX", EMPTY = "............";

	// JOBS 4: a picked shape leaves the scrolling row, follows the drag and drops at the height the stack allows;
	// a full row clears and shines; with 1 player touches on the right do nothing
	@Test
	public void touchPicksAimsAndDropsShape() {
		start(0, 0);
		// The right edge of the screen lies on the right board, and with one player rightTouch
		// stays -1, so no pointer is taken for it.
		touch(MotionEvent.ACTION_DOWN, activity.display.screenWidth - 1);
		assertEquals(-1, activity.rightTouch);
		touch(MotionEvent.ACTION_UP, activity.display.screenWidth - 1);

		// Row 0 has a gap at column 5, and row 1 has gaps at columns 5 and 11.
		fill(core.leftBoard, 0, "aaaaa.aaaaaa");
		fill(core.leftBoard, 1, "aaaaa.aaaaa.");
		deal(core.leftBoard, 2, ".#", "##");
		float next = core.leftBoard.options[1].x;
		touch(MotionEvent.ACTION_DOWN, at(core.leftBoard));
		assertEquals(2, core.leftBoard.aim.width);
		// Picking the first option moves the next one into its slot, at the x the second had
		// before.
		assertEquals(next, core.leftBoard.options[0].x, 0);
		touch(MotionEvent.ACTION_MOVE, column(core.leftBoard, 3, 2));
		assertEquals(3, core.leftBoard.aim.x);
		assertEquals(2, core.leftBoard.aim.y);
		// At column 3 the bottom block would sit on column 4, full in row 1, so the shape rests at
		// row 2; at column 4 the bottom block drops into the column 5 gap of row 1, while the top
		// row fills columns 4 and 5 of row 2, so aim.y is 1.
		touch(MotionEvent.ACTION_MOVE, column(core.leftBoard, 4, 2));
		assertEquals(4, core.leftBoard.aim.x);
		assertEquals(1, core.leftBoard.aim.y);
		touch(MotionEvent.ACTION_UP, column(core.leftBoard, 4, 2));
		assertEquals(0, core.leftBoard.aim.width);
		assertEquals("aaaaa.aaaaaa", row(core.leftBoard, 0));
		assertEquals("aaaaaaaaaaa.", row(core.leftBoard, 1));
		assertEquals("....aa......", row(core.leftBoard, 2));
		// SP is the activity's sound pool; the place sound must have played on the drop.
		assertTrue(shadowOf(activity.SP).wasResourcePlayed(R.raw.place));

		// One block dropped at column 11 fills row 1's last gap.
		deal(core.leftBoard, 1, "#", "");
		touch(MotionEvent.ACTION_DOWN, at(core.leftBoard));
		touch(MotionEvent.ACTION_UP, column(core.leftBoard, 11, 1));
		// The full row clears on this step, not on the drop, so the rows above move down one: row
		// 2 "....aa......" becomes row 1.
		core.game.step();
		assertEquals("aaaaa.aaaaaa", row(core.leftBoard, 0));
		assertEquals("....aa......", row(core.leftBoard, 1));
		assertEquals(EMPTY, row(core.leftBoard, 2));
		// Cells 12 to 23 are row 1, where the cleared row was, and each must shine at shine8.
		for(int cell = 12; cell < 24; cell++) assertEquals(core.chars.shine8, core.leftBoard.shine[cell]);
		assertTrue(shadowOf(activity.SP).wasResourcePlayed(R.raw.line));
	}

	// with 2 players each holds a shape at once; the blue one drops when its pointer lifts while red still holds
	@Test
	public void twoPlayersPlayBothBoardsAtOnce() {
		start(1, 0);
		deal(core.leftBoard, 1, "#", "");
		deal(core.rightBoard, 2, "##", "");
		float red = at(core.leftBoard), blue = at(core.rightBoard);
		touch(MotionEvent.ACTION_DOWN, red);
		// The second finger comes down on the blue option while the first still holds the red one.
		touch(MotionEvent.ACTION_POINTER_DOWN, red, blue);
		red = column(core.leftBoard, 2, 1);
		blue = column(core.rightBoard, 7, 2);
		touch(MotionEvent.ACTION_MOVE, red, blue);
		// With two xs this lifts pointer 1, so the blue shape drops at columns 7 and 8 while red
		// stays held with aim.width 1.
		touch(MotionEvent.ACTION_POINTER_UP, red, blue);
		assertEquals(".......aa...", row(core.rightBoard, 0));
		assertEquals(1, core.leftBoard.aim.width);
		touch(MotionEvent.ACTION_UP, red);
		assertEquals("..a.........", row(core.leftBoard, 0));

		// a finger that came down between the boards picks nothing when the other finger comes down
		deal(core.leftBoard, 1, "#", "");
		// With tileWidth 30.72, leftBarrier is 368.64 and rightBarrier 431.36, so x 400 falls
		// between the boards.
		touch(MotionEvent.ACTION_DOWN, activity.display.screenWidth / 2);
		// Moving that finger onto the left option afterwards still picks nothing; only the finger
		// that lands on the right option picks.
		touch(MotionEvent.ACTION_MOVE, at(core.leftBoard));
		touch(MotionEvent.ACTION_POINTER_DOWN, at(core.leftBoard), at(core.rightBoard));
		assertEquals(0, core.leftBoard.aim.width);
		assertTrue(core.rightBoard.aim.width != 0);
	}

	// JOBS 5: which rows clear (full ones, not wall rows; rows above close up) and where the walls go in each mode
	@Test
	public void versusAndQuickshotPushWallRowsOntoTheOtherBoard() {
		for(int mode : new int[] {0, 2}) {
			start(1, mode);
			// pushWall puts a wall row at row 0 under the rows written next, and it must stay
			// after the step although it is full.
			core.leftBoard.pushWall();
			fill(core.leftBoard, 1, FULL);
			fill(core.leftBoard, 2, "a.a");
			fill(core.leftBoard, 3, FULL);
			fill(core.leftBoard, 4, "..a");
			fill(core.rightBoard, 0, FULL);
			// One step settles both boards: the left board clears rows 1 and 3 and sends two wall
			// rows to the right, while the right board clears row 0 and sends one wall row to the
			// left, which goes under its stack; so the left reads wall, wall, "a.a", "..a".
			core.game.step();
			assertEquals(WALL, row(core.leftBoard, 0));
			assertEquals(WALL, row(core.leftBoard, 1));
			assertEquals("a.a.........", row(core.leftBoard, 2));
			assertEquals("..a.........", row(core.leftBoard, 3));
			assertEquals(EMPTY, row(core.leftBoard, 4));
			assertEquals(WALL, row(core.rightBoard, 0));
			assertEquals(WALL, row(core.rightBoard, 1));
			assertEquals(EMPTY, row(core.rightBoard, 2));
		}
	}

	@Test
	public void survivalPushesWallsOnATimerAndClearedRowsRemoveThem() {
		start(1, 1);
		// No wall appears in the first 499 steps, and both boards get one on step 500.
		steps(499);
		assertEquals(EMPTY, row(core.leftBoard, 0));
		core.game.step();
		assertEquals(WALL, row(core.leftBoard, 0));
		assertEquals(WALL, row(core.rightBoard, 0));
		fill(core.leftBoard, 1, FULL);
		// Clearing the full row 1 also removes the wall under it, and the right board gets no wall
		// from it.
		core.game.step();
		assertEquals(EMPTY, row(core.leftBoard, 0));
		assertEquals(WALL, row(core.rightBoard, 0));
		assertEquals(EMPTY, row(core.rightBoard, 1));
	}

	@Test
	public void pushMovesAWallRowFromTheClearerToTheOther() {
		start(1, 3);
		// Push mode begins with walls in rows 0 to 3, so row 4 is the first free row.
		fill(core.leftBoard, 4, FULL);
		// Clearing row 4 moves one wall row across: the left board keeps walls in rows 0 to 2, and
		// the right board has them in rows 0 to 4.
		core.game.step();
		assertEquals(WALL, row(core.leftBoard, 2));
		assertEquals(EMPTY, row(core.leftBoard, 3));
		assertEquals(WALL, row(core.rightBoard, 4));
		assertEquals(EMPTY, row(core.rightBoard, 5));
	}

	void assertResult(int caption) {
		assertFalse(core.game.running);
		// Caption 0 is the draw, 1 is the right board losing alone and 2 the left board losing
		// alone.
		assertCaption(core.bitmaps.menuSubCaptionResult[caption], core.bitmaps.menuSubPlayRematch);
	}

	// JOBS 6: boards pushed past their top lose (both at once: a draw); Rematch starts the same mode on clean boards
	@Test
	public void boardsPushedPastTheTopLoseAndRematchStartsAgain() {
		start(1, 1);
		fill(core.leftBoard, 11, "a");
		fill(core.rightBoard, 11, "a");
		// These 501 steps include the wall push of step 500, which lifts the row 11 block on both
		// boards past the top, so both lose together and caption 0 shows.
		steps(501);
		assertResult(0);

		// Rematch keeps mode 1, empties the boards and sets both states back to true.
		view(R.id.menuSubPlay).performClick();
		assertTrue(core.game.running);
		assertEquals(1, core.game.mode);
		assertEquals(View.GONE, view(R.id.menu).getVisibility());
		for(int cell = 0; cell < 144; cell++) assertEquals(core.chars.nothing, core.leftBoard.pieces[cell]);
		assertTrue(core.leftBoard.state && core.rightBoard.state);
	}

	// a two-row piece lifted over a stack of 11 can't fit and loses, a one-row piece there fits; Quit goes back to the main menu
	@Test
	public void pieceThatCannotFitLosesAndQuitReturnsToMenu() {
		start(1, 0);
		// Column 0 of both boards is filled in rows 0 to 10, a stack of 11.
		for(int row = 0; row < 11; row++) { fill(core.leftBoard, row, "a"); fill(core.rightBoard, row, "a"); }
		deal(core.leftBoard, 1, "#", "#");
		deal(core.rightBoard, 1, "#", "");
		touch(MotionEvent.ACTION_DOWN, at(core.leftBoard));
		touch(MotionEvent.ACTION_MOVE, column(core.leftBoard, 4, 1));
		// Released over column 0, the two-row piece would need rows 11 and 12 of a 12-row board,
		// so the drop sets the left board's state false at once, before any step.
		touch(MotionEvent.ACTION_UP, column(core.leftBoard, 0, 1));
		touch(MotionEvent.ACTION_DOWN, at(core.rightBoard));
		// The one-row piece fits into row 11, the last row, so the right board plays on.
		touch(MotionEvent.ACTION_UP, column(core.rightBoard, 0, 1));
		assertFalse(core.leftBoard.state);
		assertEquals("a...........", row(core.rightBoard, 11));
		core.game.step();
		assertResult(2);

		// Quit returns to the main menu and an attract game in mode -1 that is running.
		view(R.id.menuSubQuit).performClick();
		assertEquals(View.VISIBLE, view(R.id.menuMain).getVisibility());
		assertEquals(-1, core.game.mode);
		assertTrue(core.game.running);
	}

	// JOBS 10: sizes come from the screen; onDraw paints boards, blocks, aim outline, danger mark and shine where the boards say
	@Test
	public void drawsBoardsBlocksAimAndShine() {
		// On the 800 by 480 screen a tile is 480 * 1.6 / 25, that is 30.72, and each board is 12
		// tiles wide, one at each edge.
		assertEquals(480 * 1.6f / 25, activity.display.tileWidth, 0.001);
		assertEquals(12 * activity.display.tileWidth, activity.display.leftBarrier, 0.001);
		assertEquals(800 - 12 * activity.display.tileWidth, activity.display.rightBarrier, 0.001);

		start(1, 0);
		float tile = activity.display.tileWidth;
		fill(core.leftBoard, 2, "...c");
		// Column 0 of the right board is filled in all 12 rows, which is where the danger mark is
		// expected.
		for(int row = 0; row < 12; row++) fill(core.rightBoard, row, "n");
		deal(core.leftBoard, 1, "#", "");
		deal(core.rightBoard, 1, "#", "");
		// shine4 on cell 5 puts flash[4] at column 5 of row 0 of the right board.
		core.rightBoard.shine[5] = core.chars.shine4;
		// One ACTION_DOWN with two pointers picks both options.
		touch(MotionEvent.ACTION_DOWN, at(core.leftBoard), at(core.rightBoard));
		touch(MotionEvent.ACTION_MOVE, column(core.leftBoard, 5, 1), column(core.rightBoard, 0, 1));

		List<Object[]> drawn = new ArrayList<>();
		// Only drawBitmap with source and target rects is recorded, so draws made by other Canvas
		// methods are not seen; every recorded bitmap must be non-null.
		activity.display.onDraw(new Canvas() {
			@Override public void drawBitmap(Bitmap bitmap, Rect source, Rect target, Paint paint) {
				assertNotNull(bitmap);
				drawn.add(new Object[] {bitmap, target.left, target.top});
			}
		});
		assertDrawn(drawn, core.bitmaps.redBoard, 0, 0);
		// The expected positions mix Math.round and int casts; 800 - 12 * 30.72 is 431.36, which
		// gives 431 either way, while the block and flash positions are truncated.
		assertDrawn(drawn, core.bitmaps.blueBoard, Math.round(800 - 12 * tile), 0);
		// The block images go by the letter's distance from 'a', so 'c' uses blocks[2] and 'n'
		// blocks[13].
		assertDrawn(drawn, core.bitmaps.blocks[2], (int) (3 * tile), (int) (2 * tile));
		assertDrawn(drawn, core.bitmaps.blocks[13], (int) (800 - 12 * tile), (int) (11 * tile));
		assertDrawn(drawn, core.bitmaps.outline, Math.round(5 * tile), 0);
		assertDrawn(drawn, core.bitmaps.danger, (int) activity.display.rightBarrier, (int) (11 * tile));
		assertDrawn(drawn, core.bitmaps.flash[4], (int) (activity.display.rightBarrier + 5 * tile), 0);
	}

	void assertDrawn(List<Object[]> drawn, Bitmap bitmap, int left, int top) {
		// A call matches by the same bitmap object and the same left and top, in any order among
		// the draws.
		for(Object[] call : drawn) if(call[0] == bitmap && (int) call[1] == left && (int) call[2] == top) return;
		throw new AssertionError("not drawn at " + left + ", " + top);
	}
}

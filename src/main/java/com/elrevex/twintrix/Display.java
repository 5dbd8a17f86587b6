/*
 * Renders two 12-by-12 boards held by the core object c, one against the left screen edge and one
 * against the right. For each side it also draws a strip of piece options along the bottom, the
 * aim piece with a warning or outline marker, and laser flash overlays, and it forwards touches to
 * c. align() derives all tile geometry from the surface height when the surface is created or
 * resized and again on every touch. onDraw reads those fields and keeps requesting frames while
 * render is true. c must be set before the surface appears, because the surface callbacks call
 * c.playMusic(). The scratch fields target, ch, boardSide and the loop indices are shared by every
 * drawing loop.
 */
package com.elrevex.twintrix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Display extends SurfaceView
{

    /**
     * Every constructor runs init(), so the surface callback and transparency are set up whether
     * the view is created in code or inflated from layout.
     */
    public Display(Context context) {super(context); init();}
    public Display(Context context, AttributeSet attrs) {super(context, attrs); init();}
    public Display(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle); init();}

    final Handler MainHandler = new Handler();
    private SurfaceHolder holder;
    /**
     * Gates onDraw: while false nothing is drawn and no further redraw is requested from onDraw.
     */
    public boolean render = false;

    private void init()
    {
        holder = getHolder();
        // Both create and change recompute geometry from the view's measured size, so a rotation
        // or resize re-lays out the boards.
        holder.addCallback(new SurfaceHolder.Callback()
        {
            @Override public void surfaceCreated(SurfaceHolder holder)
            {
                // align() returns early while either dimension is 0, so it relies on these being
                // measured by the time the surface exists.
                screenWidth=getWidth();
                screenHeight=getHeight();
                align();
                invalidate();
                c.playMusic();
            }
            // Reads getWidth()/getHeight() rather than the width and height arguments, then
            // repeats the creation steps, including another c.playMusic() call on every change.
            @Override public void surfaceChanged (SurfaceHolder holder, int format, int width, int height){
                screenWidth=getWidth();
                screenHeight=getHeight();
                align();
                invalidate();
                c.playMusic();
            }
            @Override public void surfaceDestroyed (SurfaceHolder holder){

            }
        });
        // A surface placed above the window with a TRANSPARENT format lets anything not drawn here
        // show through.
        setZOrderOnTop(true);
        // SurfaceView skips onDraw by default, and all drawing in this class happens in onDraw, so
        // this must stay false.
        setWillNotDraw(false);
        holder.setFormat(PixelFormat.TRANSPARENT);

    }

    /**
     * Pixel geometry filled in by align(); all are 0 until the surface size is known.
     */
    int screenWidth, screenHeight, boardWidth, boardHeight, boardX, boardY;
    int unit;

    /**
     * Loop variable of the board-cell loop in onDraw: 0 for the left board, 1 for the right, and 2
     * once that loop finishes.
     */
    public int boardSide;
    public core c;
    public char ch;
    int rowIndex, colIndex, blockColorIndex, optionIndex;

    Paint black = new Paint(Color.BLACK);
    /**
     * Source region read from every tile bitmap; 32 by 48 has the same 2:3 ratio as tileWidth to
     * tileHeight.
     */
    Rect tile = new Rect(0,0,32,48);
    //rect used for drawing, its placement changes every call.
    Rect target = new Rect(0, 0, 1, 1);
    public Paint transparent = new Paint();

    /**
     * tileHeight is built from the truncated tileWidthPx, so heights stay a whole multiple of 1.5
     * of the pixel width.
     */
    float tileWidth;
    int tileWidthPx;
    float tileHeight;
    int tileHeightPx;
    /**
     * leftBarrier is the inner right edge of the left grid, and rightBarrier is the inner left
     * edge of the right grid.
     */
    float leftBarrier;
    float rightBarrier;

    public static class rects
    {
        /**
         * Static, so every Display instance shares these rects; redBoard and blueBoard are only
         * placeholders until align() sets them.
         */
        public static Rect boardSource = new Rect(0,0,384, 500); //source rect for resource image.
        public static Rect redBoard = new Rect(0,0,12,15);
        public static Rect blueBoard = new Rect(0,0,12,15);

    }
    public static class paints
    {
        /**
         * Its alpha is set to 50 out of 255 in align(), giving roughly 20% opacity for faded
         * options.
         */
        public static Paint transparent = new Paint();

    }

    /**
     * Example with screenHeight 1000 and screenWidth 1920: boardWidth 1600, tileWidth 64,
     * tileHeightPx 96, leftBarrier 768, rightBarrier 1152, unit 6.
     */
    public void align()
    {
        //does nothing while the screen size is still unknown.
        if(screenWidth==0 || screenHeight==0) return;
        boardHeight=screenHeight;
        // The 25 tile widths cover two 12-column grids plus one column, but the grids are anchored
        // to the screen edges, so the real gap between them depends on screenWidth.
        boardWidth=(int)(screenHeight*1.6f);
        tileWidth = boardWidth/25f;
        tileWidthPx = (int)tileWidth;
        tileHeight = tileWidthPx*1.5f ;
        tileHeightPx = (int)tileHeight;
        boardX = (int)((screenWidth-boardWidth)/2f);
        boardX =0;
        // Always 0 here because boardHeight equals screenHeight, but every vertical position is
        // still offset by it.
        boardY = (int)((screenHeight-boardHeight)/2f);

        leftBarrier = tileWidth*12f;
        rightBarrier = screenWidth - tileWidth*12f;
        // About a tenth of a tile, rounded: 64 / 10 = 6.4 gives 6.
        unit = Math.round(tileWidth/10f);

        //setup rectangles which will be used for the background.
        rects.redBoard.set(0,0, Math.round(tileWidth*12f), (boardHeight));
        // The right background spans the last 12 tile widths up to the screen's right edge, e.g.
        // 1152 to 1920.
        rects.blueBoard.set(Math.round(screenWidth-tileWidth*12f),0,(screenWidth), (boardHeight));
        // Sized only here; onDraw moves it with offsetTo, which keeps this width and height.
        target.set(0, 0, Math.round(tileWidth), Math.round(tileHeight));
        paints.transparent.setAlpha(50);
    }



    @Override
    protected void onDraw(Canvas screen) {
        if(!render) return;
        // Invalidating during the draw schedules the next frame, which keeps animation running
        // until render becomes false.
        invalidate(0,0,screenWidth, screenHeight);
        screen.drawBitmap(core.bitmaps.redBoard, rects.boardSource, rects.redBoard, null); //drawn first so the blocks go over it
        screen.drawBitmap(core.bitmaps.blueBoard, rects.boardSource, rects.blueBoard, null);

        // Cells are stored row-major at y*12+x. On the right board, x=0 lands at
        // screenWidth-12*tileWidth (rightBarrier) and x=11 at screenWidth-tileWidth.
        for (int x=0; x<12; x++)
            for(int y=0; y<12;y++)
                for(boardSide=0; boardSide<2;boardSide++)
                {
                    if(boardSide==0) ch = c.leftBoard.pieces[y * 12 + x];
                    else ch = c.rightBoard.pieces[y * 12 + x];
                    if(ch==core.chars.nothing) continue;
                    // Rows are spaced tileWidth apart while target is tileHeight tall, so each
                    // tile overhangs half a width into the row below. Within a column, lower rows
                    // are drawn later and cover that overhang.
                    target.offsetTo(boardSide==0? (int)(x * tileWidth):(int) (screenWidth-(12-x) * tileWidth), (int)(boardY + y * tileWidth));
                    if(ch==core.chars.wall)
                        screen.drawBitmap(core.bitmaps.wall, tile, target, null);
                    else
                    for(blockColorIndex=0; blockColorIndex<14; blockColorIndex++)
                        if(ch==c.colors[blockColorIndex])
                            screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, null);

                }

        //draw options.
        //these draw over the rectangle plan.
        if(c.leftBoard.aim.width >0) { //if faded
            // When the aim has a width, the options are drawn faded and the aim is drawn opaque
            // over them; otherwise the options are drawn opaque.
            for(optionIndex=0; optionIndex<8;optionIndex++) {
                if(c.leftBoard.options[optionIndex].width==0) continue;
                //draw options faded
                for (rowIndex = 0; rowIndex < c.leftBoard.options[optionIndex].height; rowIndex++)
                    for (colIndex = 0; colIndex < 4; colIndex++) {
                        // Pieces are stored in rows four wide, so columns at or beyond the
                        // option's width are skipped.
                        if (colIndex >= c.leftBoard.options[optionIndex].width) continue;
                        ch = c.leftBoard.options[optionIndex].pieces[rowIndex * 4 + colIndex];
                        if (ch == core.chars.nothing) continue;
                        // Row 1 sits at the bottom (boardY+boardHeight-tileHeight) and row 0 one
                        // tileWidth higher. With height 1000, tileWidth 64 and tileHeight 96 that
                        // gives 904 and 840.
                        target.offsetTo((int) (c.leftBoard.options[optionIndex].x + colIndex * tileWidthPx),
                                (int) (rowIndex == 1 ? boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                        for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                            if (ch == c.colors[blockColorIndex]) {
                                screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, paints.transparent);
                                break;
                            }

                    }


            }
            //draw aim opaque
            for (rowIndex = 0; rowIndex < c.leftBoard.aim.height; rowIndex++)
                for (colIndex = 0; colIndex < 4; colIndex++) {
                    if (colIndex >= c.leftBoard.aim.width) continue;
                    ch = c.leftBoard.aim.pieces[rowIndex * 4 + colIndex];
                    if(ch==core.chars.nothing) continue;
                    // The left aim's horizontal start comes from aim.X as a pixel value, stepping
                    // by the truncated tile width.
                    target.offsetTo((int) (c.leftBoard.aim.X + colIndex * tileWidthPx),
                            (int)(rowIndex==1? boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                    for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                        if (ch == c.colors[blockColorIndex]) {
                            screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, null);
                            break;
                        }

                    //draw Warning if the aim is on the border.
                    if((c.leftBoard.aim.height==2 && c.leftBoard.aim.y==11) || c.leftBoard.aim.y==12)
                    {
                        // In the border case, one danger marker goes on grid row 11 for each
                        // occupied column: at row 0, or at row 1 only when row 0 of that column is
                        // empty.
                        if(rowIndex==0 || c.leftBoard.aim.pieces[colIndex]==core.chars.nothing)
                        {
                            target.offsetTo((int) (c.leftBoard.aim.X + colIndex * tileWidth), (int) (boardY+11f*tileWidth));
                            screen.drawBitmap(core.bitmaps.danger, tile,target , null);
                        }
                    }
                        else
                        {
                            // Otherwise an outline is drawn over the grid at aim.Y pixels down,
                            // one tile width per aim row.
                            target.offsetTo((int) (c.leftBoard.aim.X + colIndex * tileWidth), (int) (boardY + c.leftBoard.aim.Y + rowIndex * tileWidth));
                            screen.drawBitmap(core.bitmaps.outline, tile,target , null);

                    }


                }

        }
        else
        {
            for(optionIndex=0; optionIndex<8;optionIndex++) {
                if(c.leftBoard.options[optionIndex].width==0) continue;
                //draw options opaque.
                for (rowIndex = 0; rowIndex < c.leftBoard.options[optionIndex].height; rowIndex++)
                    for (colIndex = 0; colIndex < 4; colIndex++) {
                        if (colIndex >= c.leftBoard.options[optionIndex].width) continue;
                        ch = c.leftBoard.options[optionIndex].pieces[rowIndex * 4 + colIndex];
                        if (ch == core.chars.nothing) continue;
                        target.offsetTo((int) (c.leftBoard.options[optionIndex].x + colIndex * tileWidthPx),
                                (int) (rowIndex == 1 ?  boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                        for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                            if (ch == c.colors[blockColorIndex]) {
                                screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, null);
                                break;
                            }

                    }


            }

        }

        //repeat for right side.
        if(c.rightBoard.aim.width >0) //if transparent
        {
            for(optionIndex=0; optionIndex<8;optionIndex++) {
                if(c.rightBoard.options[optionIndex].width==0) continue;
                //draw options transparent.
                for (rowIndex = 0; rowIndex < c.rightBoard.options[optionIndex].height; rowIndex++)
                    for (colIndex = 0; colIndex < 4; colIndex++) {
                        if (colIndex >= c.rightBoard.options[optionIndex].width) continue;
                        ch = c.rightBoard.options[optionIndex].pieces[rowIndex * 4 + colIndex];
                        if (ch == core.chars.nothing) continue;
                        // Right-side options step by the float tileWidth, while left-side options
                        // step by tileWidthPx.
                        target.offsetTo((int) (c.rightBoard.options[optionIndex].x + colIndex * tileWidth),
                                (int) (rowIndex == 1 ? boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                        for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                            if (ch == c.colors[blockColorIndex]) {
                                screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, paints.transparent);
                                break;
                            }

                    }


            }
            //draw aim opaque
            for (rowIndex = 0; rowIndex < c.rightBoard.aim.height; rowIndex++)
                for (colIndex = 0; colIndex < 4; colIndex++) {
                    if (colIndex >= c.rightBoard.aim.width) continue;
                    ch = c.rightBoard.aim.pieces[rowIndex * 4 + colIndex];
                    if (ch == core.chars.nothing) continue;
                    // The right aim's x is in grid columns from rightBarrier. For example,
                    // rightBarrier 1152, aim.x 3 and column 1 give 1152+4*64 = 1408.
                    target.offsetTo((int) (rightBarrier + (c.rightBoard.aim.x + colIndex) * tileWidth),
                            (int)(rowIndex==1? boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                    for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                        if (ch == c.colors[blockColorIndex]) {
                            screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, null);
                            break;
                        }
                    //draw Warning if the aim is on the border.
                    if((c.rightBoard.aim.height==2 && c.rightBoard.aim.y==11) || c.rightBoard.aim.y==12)
                    {
                        // Same one-marker-per-occupied-column rule as on the left, on grid row 11
                        // of the right board.
                        if(rowIndex==0 || c.rightBoard.aim.pieces[colIndex]==core.chars.nothing)
                        {
                            target.offsetTo((int) (rightBarrier + (c.rightBoard.aim.x + colIndex) * tileWidth), (int) (boardY+11f*tileWidth));
                            screen.drawBitmap(core.bitmaps.danger, tile,target , null);
                        }
                    }
                    else
                    {
                        // Vertical placement uses aim.Y in pixels, as on the left side.
                        target.offsetTo((int) (rightBarrier + (c.rightBoard.aim.x + colIndex) * tileWidth), (int) (boardY + c.rightBoard.aim.Y + rowIndex * tileWidth));
                        screen.drawBitmap(core.bitmaps.outline, tile,target , null);

                    }


                }

        }
        else
        {
            for(optionIndex=0; optionIndex<8;optionIndex++) {
                if(c.rightBoard.options[optionIndex].width==0) continue;
                //draw options opaque.
                for (rowIndex = 0; rowIndex < c.rightBoard.options[optionIndex].height; rowIndex++)
                    for (colIndex = 0; colIndex < 4; colIndex++) {
                        if (colIndex >= c.rightBoard.options[optionIndex].width) continue;
                        ch = c.rightBoard.options[optionIndex].pieces[rowIndex * 4 + colIndex];
                        if (ch == core.chars.nothing) continue;
                        target.offsetTo((int) (c.rightBoard.options[optionIndex].x + colIndex * tileWidth),
                                (int) (rowIndex == 1 ? boardY + boardHeight - tileHeight : boardY + boardHeight - tileHeight - tileWidth));

                        for (blockColorIndex = 0; blockColorIndex < 14; blockColorIndex++)
                            if (ch == c.colors[blockColorIndex]) {
                                screen.drawBitmap(core.bitmaps.blocks[blockColorIndex], tile, target, null);
                                break;
                            }

                    }


            }

        }

        //draw lasers

        for (rowIndex = 0; rowIndex < 12; rowIndex++)
            for (colIndex = 0; colIndex < 12; colIndex++) {

                // In the laser loops rowIndex walks columns and colIndex walks rows, so
                // colIndex*12+rowIndex is the same row-major index used for pieces.
                target.offsetTo((int) (rowIndex * tileWidth), (int)(boardY+colIndex*tileWidth));
                ch = c.leftBoard.shine[colIndex*12 + rowIndex];
                // shine0 means no flash. shine1 to shine9 draw flash[1] to flash[9], flash[0] is
                // never drawn, and any other char draws nothing.
                if(ch==core.chars.shine0) continue;
                else if(ch==core.chars.shine1) screen.drawBitmap(core.bitmaps.flash[1], tile, target, null);
                else if(ch==core.chars.shine2) screen.drawBitmap(core.bitmaps.flash[2], tile, target, null);
                else if(ch==core.chars.shine3) screen.drawBitmap(core.bitmaps.flash[3], tile, target, null);
                else if(ch==core.chars.shine4) screen.drawBitmap(core.bitmaps.flash[4], tile, target, null);
                else if(ch==core.chars.shine5) screen.drawBitmap(core.bitmaps.flash[5], tile, target, null);
                else if(ch==core.chars.shine6) screen.drawBitmap(core.bitmaps.flash[6], tile, target, null);
                else if(ch==core.chars.shine7) screen.drawBitmap(core.bitmaps.flash[7], tile, target, null);
                else if(ch==core.chars.shine8) screen.drawBitmap(core.bitmaps.flash[8], tile, target, null);
                else if(ch==core.chars.shine9) screen.drawBitmap(core.bitmaps.flash[9], tile, target, null);

            }

        for (rowIndex = 0; rowIndex < 12; rowIndex++)
            for (colIndex = 0; colIndex < 12; colIndex++) {

                // The right laser grid starts at rightBarrier rather than at
                // screenWidth-(12-x)*tileWidth, which gives the same x for each column.
                target.offsetTo((int) (rightBarrier + rowIndex * tileWidth), (int)(boardY+colIndex*tileWidth));
                if(render)
                {
                    ch = c.rightBoard.shine[colIndex*12 + rowIndex];
                    if(ch==core.chars.shine0) continue;
                    else if(ch==core.chars.shine1) screen.drawBitmap(core.bitmaps.flash[1], tile, target, null);
                    else if(ch==core.chars.shine2) screen.drawBitmap(core.bitmaps.flash[2], tile, target, null);
                    else if(ch==core.chars.shine3) screen.drawBitmap(core.bitmaps.flash[3], tile, target, null);
                    else if(ch==core.chars.shine4) screen.drawBitmap(core.bitmaps.flash[4], tile, target, null);
                    else if(ch==core.chars.shine5) screen.drawBitmap(core.bitmaps.flash[5], tile, target, null);
                    else if(ch==core.chars.shine6) screen.drawBitmap(core.bitmaps.flash[6], tile, target, null);
                    else if(ch==core.chars.shine7) screen.drawBitmap(core.bitmaps.flash[7], tile, target, null);
                    else if(ch==core.chars.shine8) screen.drawBitmap(core.bitmaps.flash[8], tile, target, null);
                    else if(ch==core.chars.shine9) screen.drawBitmap(core.bitmaps.flash[9], tile, target, null);

                }
            }

    }

    /**
     * Coordinates and id of the pointer most recently passed to c.
     */
    int inputX, inputY, inputID;

    @Override public boolean	onTouchEvent(MotionEvent event)
    {
        align(); //re-measure in case the surface size was not known yet.

        // Requests a redraw so the result of this touch is shown even when no frame is pending.
        postInvalidate();
        // getActionMasked strips the pointer-index bits, so POINTER_DOWN and POINTER_UP compare
        // equal regardless of which finger changed.
        int action = event.getActionMasked();
        int pc = event.getPointerCount();
        // Only pointer indices 0 and 1 are handled, so a third finger is ignored until lifting
        // others moves it into one of those indices.
        for (int i = 0; i < pc && i < 2; i++)
        {
            inputX = Math.round(event.getX(i));
            inputY = Math.round(event.getY(i));
            inputID = event.getPointerId(i);

            // A MOVE event carries the positions of every pointer, so each of the first two is
            // reported to onMove.
            if (action == MotionEvent.ACTION_MOVE) c.onMove(inputX, inputY, inputID);
            // A secondary press reports only the pointer whose index matches getActionIndex(), so
            // fingers already down are not touched again.
            if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_POINTER_DOWN && i == event.getActionIndex()))
                c.onTouch(inputX, inputY, inputID);
            if (action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()))
                c.onRelease(inputX, inputY, inputID);


        }

        // Returning true claims the gesture, so the following MOVE and UP events keep arriving
        // here.
        return true;
    }


}

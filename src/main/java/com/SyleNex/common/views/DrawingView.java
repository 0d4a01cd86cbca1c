/*
 * A finger-painting surface: touch events build a Path that shows live over an off-screen bitmap
 * and, on finger lift, is drawn into that bitmap through drawCanvas. After each stroke, a copy of
 * the bitmap joins a snapshot list of at most ten entries. Undo and redo move stateIndex through
 * that list, restore a copy as the new canvas, and tell the hosting DrawingActivity to toggle its
 * buttons. The bitmap is first created in onSizeChanged, so drawing and saving need layout first.
 * The image is written as PNG to Drawing/image.png in the app's files directory, or deleted from
 * there.
 */
package com.SyleNex.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.dictionary.DrawingActivity;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DrawingView extends View
{
	//drawing path
	public Path path;
	//drawing and canvas paint
	public Paint paint, bitmapPaint;
	//initial color
	public int color = 0xFF660000;
	//canvas - holding pen, thickness and color
	public Canvas drawCanvas;
	//canvas bitmap
	public Bitmap canvasBitmap;
	public Activity activity;

	public float brushSize, lastBrushSize;

	public boolean erasing=false;

	/**
	 * Snapshots of the committed bitmap, oldest first. Entry 0 is a blank base until the cap
	 * pushes it out.
	 */
	public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

	/**
	 * One-based position of the current snapshot, so get(stateIndex - 1) is what the canvas shows.
	 * 0 means no snapshot is shown, as after startNew or after undoing to the base.
	 */
	public int stateIndex = 0;

	public DrawingView(Context context, AttributeSet attrs){
		super(context, attrs);
		// The context must be an Activity or this cast throws ClassCastException. Touch, undo and
		// redo further cast it to DrawingActivity.
		activity = (Activity) context;
		setupDrawing();
	}

	public void deleteDrawing(){
		try {
			File file = new File(activity.getFilesDir().getPath() + "/Drawing/image.png");
			file.delete();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public void getCanvas() {

	}

	public float getLastBrushSize() {
		return lastBrushSize;
	}

	//view assigned size
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change replaces the bitmap with a fresh white one, so earlier strokes are not
		// carried over, while stored snapshots keep their old size.
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvasBitmap.eraseColor(Color.WHITE);
		drawCanvas = new Canvas(canvasBitmap);
	}

	//draw view
	@Override
	public void onDraw(Canvas canvas) {
		//draw the view with the necessary paint components one defined
		canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
		// The in-progress stroke is drawn over the committed bitmap, so it shows while dragging,
		// before ACTION_UP draws it into the bitmap.
		canvas.drawPath(path, paint);
	}

	//respond to touch interaction
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//detect user touch
		float touchX = event.getX();
		float touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(touchX, touchY);
				((DrawingActivity)(activity)).hidePlateConatiner();
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(touchX, touchY);
				break;

			case MotionEvent.ACTION_UP:

				path.lineTo(touchX, touchY);
				// Commits the stroke to the bitmap. reset then stops onDraw from drawing it a
				// second time, and saveState snapshots the result.
				drawCanvas.drawPath(path, paint);
				path.reset();
				saveState();
				break;
			default:
				return false;
		}
		//redraw
		invalidate();
		return true;
	}

	//setup drawing
	public void setupDrawing(){
		//prepare for drawing and setup paint stroke properties
		lastBrushSize = brushSize = getResources().getInteger(R.integer.medium_size);;
		path = new Path();
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(brushSize);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	public void redo(){
		System.out.println("samuell redo:"+stateIndex);
		// Example: with 3 snapshots and stateIndex 2, stateIndex moves to 3 and get(2) is
		// restored. At 3 the test fails and redo is switched off.
		if(bitmapArrayList.size() > 0 && bitmapArrayList.size() > stateIndex){
			stateIndex++;
			// A mutable copy is restored so that later strokes do not alter the stored snapshot.
			canvasBitmap = bitmapArrayList.get(stateIndex-1).copy(bitmapArrayList.get(stateIndex-1).getConfig(),true);
			drawCanvas = new Canvas(canvasBitmap);
			invalidate();
			((DrawingActivity)(activity)).toggleRedo(true);
		}
		else{
			((DrawingActivity)(activity)).toggleRedo(false);
		}

		if(stateIndex >= 2){
			((DrawingActivity)(activity)).toggleUndo(true);
		}
	}

	public void saveBitmap() {
		String savePath = activity.getFilesDir().getPath() + "/Drawing/image.png";
		if (canvasBitmap == null) {
			return;
		} //end if
		try
		{
			File file = new File(savePath);

			// The old file is removed and the Drawing directory is created first, because
			// FileOutputStream fails when the parent directory is missing.
			file.delete();

			file.getParentFile().mkdirs();

			FileOutputStream out = new FileOutputStream(file);

			canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		}

		catch (Throwable e) {
			e.printStackTrace();
			if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
		}
	}

	public void saveState(){
		// A new stroke discards every snapshot after the current position, which ends any redo.
		while(bitmapArrayList.size() > stateIndex){
			bitmapArrayList.remove(bitmapArrayList.size()-1);
		}
		// The first save adds a blank bitmap of the same size, so undo can return to an empty
		// canvas.
		if(bitmapArrayList.size() == 0){
			Bitmap b = Bitmap.createBitmap(canvasBitmap.getWidth(),canvasBitmap.getHeight(),Bitmap.Config.ARGB_8888);
			bitmapArrayList.add(b);
			stateIndex = 1;
		}
		// For now stateIndex is the index of the snapshot being added; the assignment below moves
		// it to the newest one.
		stateIndex = bitmapArrayList.size();
		System.out.println("samuell saveState:"+stateIndex + "/" +bitmapArrayList.size());
			bitmapArrayList.add(canvasBitmap.copy(canvasBitmap.getConfig(),true));

		// Example: the first stroke gives [blank, s1] and stateIndex 2. With 10 stored, an
		// eleventh add drops entry 0 and stateIndex stays 10.
		if(bitmapArrayList.size() > 10){
			bitmapArrayList.remove(0);
		}
		// Points stateIndex at the last snapshot.
		stateIndex = Math.min(10,bitmapArrayList.size());
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	//update the size of the chosen brush
	public void setBrushSize(float newSize){
		// Converts dp to pixels, so 10 dp at density 2.0 gives a 20 px stroke. lastBrushSize is
		// left unchanged.
		float pixelAmount = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,newSize, getResources().getDisplayMetrics());
		brushSize = pixelAmount;
		paint.setStrokeWidth(brushSize);
	}

	//update color
	public void setColor(String newColor){
		invalidate();
		color = Color.parseColor(newColor);
		paint.setColor(color);

	}

	//set erase true or false
	public void setErase(boolean isErase){
		erasing=isErase;
		// CLEAR makes strokes wipe bitmap pixels to transparent instead of painting. null restores
		// normal painting.
		if(erasing) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		else paint.setXfermode(null);
	}

	public void setLastBrushSize(float lastSize){
		lastBrushSize=lastSize;
	}

	public void startNew(){

		// Clears to transparent, not white. Emptying the history makes the next saveState start
		// again from a blank base.
		drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

		invalidate();
		bitmapArrayList = new ArrayList<>();
		stateIndex = 0;
	}

	public void storeImage()
	{
		File storePath = new File(activity.getFilesDir().getPath() + "/Drawing/image.png");;
		try
		{
			FileOutputStream out = new FileOutputStream(storePath);
			try {
				// The canvas is drawn over white, so transparent areas such as erased ones come
				// out white in this PNG, unlike in saveBitmap.
				Bitmap bitmap = Bitmap.createBitmap(canvasBitmap.getWidth(),canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(canvasBitmap, 0, 0, paint);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void undo(){
		System.out.println("samuell undo:"+stateIndex);
		// Example: with 3 snapshots, stateIndex 3 drops to 2 and get(1) is restored. At 1, the
		// next branch restores the base, sets 0 and disables undo.
		if(stateIndex >= 2){
			stateIndex--;
			canvasBitmap = bitmapArrayList.get(stateIndex-1).copy(bitmapArrayList.get(stateIndex-1).getConfig(),true);
			drawCanvas = new Canvas(canvasBitmap);
			invalidate();
			((DrawingActivity)(activity)).toggleUndo(true);
		}
		else if(stateIndex == 1){
			canvasBitmap = bitmapArrayList.get(stateIndex-1).copy(bitmapArrayList.get(stateIndex-1).getConfig(),true);
			drawCanvas = new Canvas(canvasBitmap);
			invalidate();
			stateIndex = 0;
			((DrawingActivity)(activity)).toggleUndo(false);
		}

		if(bitmapArrayList.size() > 0 && bitmapArrayList.size() > stateIndex){
			((DrawingActivity)(activity)).toggleRedo(true);
		}

	}

}

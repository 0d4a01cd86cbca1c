/*
 * Turns raw touches on a view into four swipe callbacks. onTouch passes every event to a
 * GestureDetector, whose inner listener sorts each fling by its main axis and calls one of the
 * empty onSwipe hooks, which subclasses override.
 */
package com.SyleNex.startup.screen;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener{
	
	public final GestureDetector gestureDetector;
	
	public OnSwipeTouchListener() {
		this.gestureDetector = new GestureDetector(new SwipeGestureListener());
	}
	
	public void onSwipeRight(){

	}
	
	public void onSwipeLeft(){

	}

	public void onSwipeTop(){

	}

	public void onSwipeBottom(){

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return gestureDetector.onTouchEvent(event);
	}
	
	public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here makes onTouch return true for the down event, so the view keeps
			// sending the later events that a fling needs.
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Horizontal wins only when strictly larger, so equal offsets go to the vertical
				// branch. For example, dx=150, dy=-80 and velocityX=300 calls onSwipeRight.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else {
					if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
						if (diffY > 0) {
							onSwipeBottom();
						} else {
							onSwipeTop();
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return false;
		}
	}
}

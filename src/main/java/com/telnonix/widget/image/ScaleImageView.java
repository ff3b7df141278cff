package com.telnonix.widget.image;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An image the user can pinch to zoom (1x to 4x). While zoomed, one finger moves the image; at 1x
 * the touches go on to the parent, so a Gallery still swipes between images.
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX;
	private float lastY;

	public ScaleImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The scale builds up across pinch steps: each step multiplies the current
						// scale, then clamps it.
						zoom(scale * detector.getScaleFactor());
						return true;
					}
				});
	}

	private void zoom(float newScale) {
		// Clamped to 1–4: scale 3.5 with a factor of 1.5 would be 5.25 and becomes 4.
		scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		setScaleX(scale);
		setScaleY(scale);
		// Clamps the offset again so that zooming out leaves no gap at an edge.
		move(getTranslationX(), getTranslationY());
	}

	/** Keeps the zoomed image over the whole view: at 1x it sits still. */
	private void move(float x, float y) {
		// Scaled about its centre, the image reaches (scale − 1) / 2 of the view's size past each
		// side: a width of 400 at 2x allows moving 200 px either way.
		float maxX = getWidth() * (scale - 1f) / 2f;
		float maxY = getHeight() * (scale - 1f) / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Raw coordinates, because scaling and moving this view change its local ones.
		float x = event.getRawX();
		float y = event.getRawY();
		// During a pinch the last point is still tracked, so the next one-finger move starts from
		// where the fingers are now and the image does not jump.
		if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
			lastX = x;
			lastY = y;
			return true;
		}
		if (scale > 1f) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				move(getTranslationX() + x - lastX, getTranslationY() + y - lastY);
			}
			lastX = x;
			lastY = y;
			return true;
		}
		lastX = x;
		lastY = y;
		// Not zoomed: the parent (a Gallery) gets the touch in its own coordinates.
		if (getParent() instanceof View) {
			MotionEvent parentEvent = MotionEvent.obtain(event);
			// Shifting by this view's left and top puts the copy in the parent's coordinates.
			parentEvent.offsetLocation(getLeft(), getTop());
			((View) getParent()).onTouchEvent(parentEvent);
			parentEvent.recycle();
		}
		return true;
	}

}

/*
 * Draws its picture through an image matrix: fit sets a centred, fitted base, and pinch, drag,
 * fling and double tap change it through zoomBy and moveBy, each followed by keepInside. Touches
 * reach an outside listener first, then a scale detector and a gesture detector. A fling is an
 * Animation stepped on the UI thread about every 16 ms by the _frame runnable; a touch-down or a
 * newer animation ends it.
 */
package com.obrabex.libs.common.imgZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted into it and can be zoomed with two fingers (up to 4x),
 * moved with one while zoomed, flung, and zoomed in or back with a double tap. A touch listener
 * set from outside runs before the view's own handling.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final long FRAME_MS = 16;

	private Matrix _matrix = new Matrix();
	/**
	 * Base scale that fits the whole picture; _scale is the zoom on top of it, held between 1 and
	 * MAX_SCALE, so the full scale is _fitScale × _scale.
	 */
	private float _fitScale = 1f;
	private float _scale = 1f;
	private ScaleGestureDetector _scaleDetector;
	private GestureDetector _gestureDetector;
	private OnTouchListener _outerTouchListener;
	private Animation _animation;
	private long _lastFrame;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the old position minus the new, so they are negated
				// to move the picture with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float x, float y) {
						moveBy(x, y);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Above zoom 1 the factor 1/_scale returns to 1; at 1 the zoom doubles around the
				// tap.
				zoomBy(_scale > 1.01f ? 1f / _scale : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// Kept instead of registered, so onTouchEvent can run it first and skip the view's own
		// gestures when it returns true.
		_outerTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_outerTouchListener != null && _outerTouchListener.onTouch(this, event)) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Dropping the animation here stops a running fling at its next frame.
			_animation = null;
		}
		_scaleDetector.onTouchEvent(event);
		_gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the picture into the view, centred, at zoom 1. */
	private void fit() {
		Drawable d = getDrawable();
		// Skipped until the view is laid out and the picture has a size; a picture set before
		// layout is fitted later by onSizeChanged.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits both sides: a 1000×500 picture in a 500×500 view gives min(0.5,
		// 1) = 0.5, leaving 125 pixels above and below.
		_fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		_scale = 1f;
		_matrix.reset();
		_matrix.postScale(_fitScale, _fitScale);
		_matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * _fitScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * _fitScale) / 2);
		setImageMatrix(_matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, _scale * factor));
		// Recomputed from the clamped target: at zoom 3.5 a pinch of 1.5 targets 5.25, is held at
		// 4 and applies only 4 / 3.5 ≈ 1.14.
		factor = target / _scale;
		_scale = target;
		_matrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	private void moveBy(float dx, float dy) {
		_matrix.postTranslate(dx, dy);
		keepInside();
	}

	/** Keeps the picture over the view: centred on an axis where it is smaller, edge to edge where larger. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		_matrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		// For example, a picture 800 wide in a 500-wide view with its left edge at 40 moves by
		// -40, while one 300 wide at left 0 moves by 100 to centre.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		_matrix.postTranslate(dx, dy);
		setImageMatrix(_matrix);
	}

	/** Runs an animation frame by frame until it ends or a touch stops it. */
	private void animationStart(Animation animation) {
		_animation = animation;
		_lastFrame = System.currentTimeMillis();
		postDelayed(_frame, FRAME_MS);
	}

	private Runnable _frame = new Runnable() {
		@Override
		public void run() {
			Animation animation = _animation;
			if (animation == null) {
				return;
			}
			long now = System.currentTimeMillis();
			// Steps by the real time since the last frame, since a posted frame can run later than
			// 16 ms.
			boolean next = animation.update(GestureImageView.this, now - _lastFrame);
			_lastFrame = now;
			// Re-posts only while the animation goes on and is still current; a newer animation or
			// a touch-down has replaced or cleared _animation, ending this chain.
			if (next && _animation == animation) {
				postDelayed(this, FRAME_MS);
			} else if (_animation == animation) {
				_animation = null;
			}
		}
	};
}

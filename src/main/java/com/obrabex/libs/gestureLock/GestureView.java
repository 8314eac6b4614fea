/*
 * Draws a 3x3 lock grid and turns a finger path across it into a pattern number for the CallBack.
 * init must run first: without a config the view measures like a plain View, draws nothing and
 * ignores touches. Touches build _path, onDraw draws lines along _path and from its last node to
 * the finger, and lifting the finger encodes _path, clears it and passes the number on.
 * showGesture fills _path from a number instead.
 */
package com.obrabex.libs.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of nodes to draw an unlock pattern on. A finished pattern is handed over as a
 * number whose digits, from the highest of nine places down, are the nodes in the order drawn
 * (nodes 1..9 row by row): 1-2-3-6 gives 123600000. Fewer than four nodes leave the last six
 * places 0.
 */
public class GestureView extends View {

	public interface CallBack {
		void onActionOver(int value);
	}

	/**
	 * Nine digits of distinct nodes peak at 987654321, which still fits in an int.
	 */
	private static final int PLACES = 9;

	private CallBack _callback;
	private GestureViewConfig _config;
	private Drawable _nodeNormal;
	private Drawable _nodeSelected;
	/**
	 * Nodes 1..9 in touch order with no repeats; onDraw also reads it to mark selected nodes.
	 */
	private List<Integer> _path = new ArrayList<Integer>();
	private float _touchX = -1;
	private float _touchY = -1;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(CallBack callback, GestureViewConfig config) {
		_callback = callback;
		_config = config;
		// A resource id of 0 leaves the picture null, so onDraw paints circles instead.
		_nodeNormal = config.nodeNormalRes != 0 ? getResources().getDrawable(config.nodeNormalRes, null) : null;
		_nodeSelected = config.nodeSelectedRes != 0 ? getResources().getDrawable(config.nodeSelectedRes, null) : null;
		_path.clear();
		requestLayout();
		invalidate();
	}

	/** Shows the pattern of a value (0: none) without touch. */
	public void showGesture(int value) {
		_path = decode(value);
		invalidate();
	}

	/** The pattern number of nodes 1..9 drawn in this order. */
	static int encode(List<Integer> nodes) {
		int value = 0;
		for (int i = 0; i < PLACES; i++) {
			// Each step shifts the digits left and appends the next node, or 0 past the end:
			// [1,2,3,6] gives 1, 12, 123, 1236, then five zeros for 123600000. An empty path gives
			// 0.
			value = value * 10 + (i < nodes.size() ? nodes.get(i) : 0);
		}
		return value;
	}

	static List<Integer> decode(int value) {
		List<Integer> nodes = new ArrayList<Integer>();
		String digits = String.valueOf(value);
		if (value <= 0 || digits.length() > PLACES) {
			return nodes;
		}
		while (digits.length() < PLACES) {
			digits = "0" + digits;
		}
		// Every 0 digit is skipped, so the result is the non-zero digits in order: 123600000 gives
		// [1,2,3,6].
		for (char c : digits.toCharArray()) {
			if (c != '0') {
				nodes.add(c - '0');
			}
		}
		return nodes;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (_config == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(_config.sizePx, _config.sizePx);
	}

	private float cell() {
		// The grid spans gridRatio of the width, split in three: width 300 at 0.8 gives 80.
		return getWidth() * (float) _config.gridRatio / 3;
	}

	private float centerX(int node) {
		float margin = getWidth() * (1 - (float) _config.gridRatio) / 2;
		// Margin plus the column (node-1)%3: width 300, ratio 0.8, node 5 gives 30 + 80 * 1.5 =
		// 150.
		return margin + cell() * ((node - 1) % 3 + 0.5f);
	}

	private float centerY(int node) {
		float margin = getHeight() * (1 - (float) _config.gridRatio) / 2;
		// Cell size comes from the width, so rows line up with columns only on the square view
		// onMeasure sets.
		return margin + cell() * ((node - 1) / 3 + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_config == null) {
			return;
		}
		float radius = cell() * (float) _config.nodeRatio / 2;
		_paint.setColor(_config.lineColor);
		_paint.setStrokeWidth(Math.max(1f, radius * 2 * (float) _config.lineWidthRatio));
		for (int i = 1; i < _path.size(); i++) {
			canvas.drawLine(centerX(_path.get(i - 1)), centerY(_path.get(i - 1)), centerX(_path.get(i)), centerY(_path.get(i)), _paint);
		}
		if (!_path.isEmpty() && _touchX >= 0) {
			int last = _path.get(_path.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), _touchX, _touchY, _paint);
		}
		for (int node = 1; node <= 9; node++) {
			boolean selected = _path.contains(node);
			float cx = centerX(node);
			float cy = centerY(node);
			Drawable d = selected ? _nodeSelected : _nodeNormal;
			if (d != null) {
				d.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
				d.draw(canvas);
				continue;
			}
			// Without a picture, a ring is drawn, in lineColor when selected, and a selected node
			// also gets a filled dot whose radius is dotRatio times the node diameter.
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(Math.max(1f, radius * 2 * (float) _config.ringRatio));
			_paint.setColor(selected ? _config.lineColor : 0xFFCCCCCC);
			canvas.drawCircle(cx, cy, radius, _paint);
			_paint.setStyle(Paint.Style.FILL);
			if (selected) {
				canvas.drawCircle(cx, cy, radius * (float) _config.dotRatio * 2, _paint);
			}
			// _paint is shared, so the line stroke and colour are restored for the next node.
			_paint.setStrokeWidth(Math.max(1f, radius * 2 * (float) _config.lineWidthRatio));
			_paint.setColor(_config.lineColor);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_config == null || _callback == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a fresh path, then falls into the move case to take the node
			// under the finger.
			_path.clear();
			// fall through
		case MotionEvent.ACTION_MOVE:
			_touchX = event.getX();
			_touchY = event.getY();
			int node = nodeAt(_touchX, _touchY);
			// Nodes are taken only at reported touch points, never filled in between them.
			if (node > 0 && !_path.contains(node)) {
				_path.add(node);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_touchX = -1;
			// Encoded before clearing, so the grid empties on lift; a cancel clears without
			// calling back.
			int value = encode(_path);
			_path.clear();
			invalidate();
			if (_callback != null && event.getAction() == MotionEvent.ACTION_UP) {
				_callback.onActionOver(value);
			}
			return true;
		default:
			return false;
		}
	}

	private int nodeAt(float x, float y) {
		float radius = cell() * (float) _config.nodeRatio / 2;
		for (int node = 1; node <= 9; node++) {
			float dx = x - centerX(node);
			float dy = y - centerY(node);
			// First node whose drawn circle holds the point, or 0 when there is none.
			if (dx * dx + dy * dy <= radius * radius) {
				return node;
			}
		}
		return 0;
	}
}

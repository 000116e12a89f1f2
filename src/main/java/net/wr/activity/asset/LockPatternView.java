/*
 * Draws a 3x3 grid of circles and records the order in which a finger passes through them. Touch
 * events go to addCell, which maps a point to a grid cell and accepts it only inside that cell's
 * central circle and only once; accepted cells are appended to pattern and flagged in added, and
 * the two are kept in step. onDraw fills added circles, joins consecutive cells, and while a
 * gesture is in progress draws a line to the finger. A listener hears start, clear, each added
 * cell and, on lift, a copy of the finished pattern.
 */
package net.wr.activity.asset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势控件
 */
public class LockPatternView extends View {

	/**
	 * Rows and columns run from 0 to 2; equals is not overridden, so compare cells by getRow and
	 * getColumn.
	 */
	public static class Cell {
		private int row, column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		/**
		 * Receives the live list rather than a copy, so it reflects later additions and clears.
		 */
		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	private List<Cell> pattern = new ArrayList<Cell>();// 已连接的点
	/**
	 * Mirrors pattern as [row][column] flags so duplicate checks need no list scan; clearPattern
	 * replaces it with a fresh array.
	 */
	private boolean[][] added = new boolean[3][3];
	private boolean inProgress;
	private float touchX, touchY;// 手指位置
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/**
	 * Also fires onPatternCleared, including at the start of every new gesture.
	 */
	public void clearPattern() {
		pattern.clear();
		added = new boolean[3][3];
		inProgress = false;
		if (listener != null) {
			listener.onPatternCleared();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The position is stored on every event so onDraw can draw the line to the finger.
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch discards the previous pattern first, so the listener hears cleared
			// before start.
			clearPattern();
			inProgress = true;
			if (listener != null) {
				listener.onPatternStart();
			}
			addCell(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				addCell(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				inProgress = false;
				// The lift point is tested as well, then inProgress is already false, so onDraw
				// stops drawing the trailing line.
				addCell(touchX, touchY);
				// A gesture that never entered a circle reports nothing.
				if (listener != null && !pattern.isEmpty()) {
					// A copy is passed so a later clearPattern cannot empty the reported list.
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			break;
		}
		invalidate();
		// Returning true for every event claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	// 手指落在某格中心圆内则加入该点
	private void addCell(float x, float y) {
		// Only sampled points are tested; cells crossed between two samples are not added.
		// Example: in a 300x300 view w = h = 100, and a touch at (160,40) gives column 1, row 0,
		// centre (150,50), r about 33.3, dx = 10, dy = -10, and 200 <= 1111 accepts cell (0,1); at
		// (190,40) dx = 40 gives 1700, so it is rejected.
		float w = getWidth() / 3f, h = getHeight() / 3f;
		int column = (int) (x / w), row = (int) (y / h);
		// Negative coordinates need their own test because the int cast truncates toward zero (x =
		// -50 gives column 0); short-circuit order ensures added is indexed only when row and
		// column are within 0 to 2.
		if (x < 0 || y < 0 || column > 2 || row > 2 || added[row][column]) {
			return;
		}
		float dx = x - (column + 0.5f) * w, dy = y - (row + 0.5f) * h, r = Math.min(w, h) / 3;
		if (dx * dx + dy * dy <= r * r) {
			added[row][column] = true;
			pattern.add(new Cell(row, column));
			if (listener != null) {
				listener.onPatternCellAdded(pattern);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the same cell size and radius as addCell, so drawn circles match the hit areas.
		float w = getWidth() / 3f, h = getHeight() / 3f, r = Math.min(w, h) / 3;
		paint.setStrokeWidth(4);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Added cells use one color and a fill, others use another color and an outline.
				paint.setColor(added[row][column] ? 0xFFD83A34 : 0xFFB0B0B0);
				paint.setStyle(added[row][column] ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle((column + 0.5f) * w, (row + 0.5f) * h, r, paint);
			}
		}
		paint.setColor(0xFFD83A34);
		// One segment per consecutive pair, so n cells give n - 1 lines.
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine((a.column + 0.5f) * w, (a.row + 0.5f) * h, (b.column + 0.5f) * w, (b.row + 0.5f) * h, paint);
		}
		// The trailing line to the finger is drawn only while the finger is down.
		if (inProgress && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine((last.column + 0.5f) * w, (last.row + 0.5f) * h, touchX, touchY, paint);
		}
	}
}

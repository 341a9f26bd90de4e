/*
 * Draws a column of strings with the current item in a centre band between two grey lines. Drags
 * from the GestureDetector feed doScroll directly. Flings drive a Scroller whose positions a
 * self-reposting runnable feeds to doScroll. doScroll builds up a pixel offset and steps
 * currentItem through setCurrentItem each time the offset passes half an item; setCurrentItem
 * wraps in cyclic mode and notifies listeners. justify clears the leftover offset when a gesture
 * or fling ends.
 */
package widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：显示当前项和上下相邻的项，拖动或快速滑动时逐项移动，
 * 当前项每次改变都通知所有监听器
 */
public class WheelView extends View {
	/**
	 * Three rows fit in the measured height, but onDraw paints one extra row beyond each edge so
	 * that partly scrolled items still show.
	 */
	private static final int VISIBLE_ITEMS = 3;
	/** 文字大小（像素） */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * The pixel shift of the rows from their rest position, where positive moves them down. After
	 * doScroll it lies within half an item height either side of zero.
	 */
	private int scrollingOffset = 0;
	/**
	 * The Scroller position already applied during a fling, so each frame scrolls only by the
	 * difference.
	 */
	private int lastScrollY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling so the finger takes over at once.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so it is negated:
				// moving the finger down gives a positive delta and shifts the rows down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// A fling may travel at most the height of the whole list either way; for example,
				// 10 items of 48 px allow ±480 px.
				int range = getItemHeight() * (adapter == null ? 0 : adapter.getItemsCount());
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -range, range);
				// The runnable reposts itself until the Scroller finishes, so each fling frame
				// runs on the UI thread.
				post(flingRunnable);
				return true;
			}
		});
		linePaint.setColor(Color.GRAY);
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Applies only the movement since the last frame, and hands over to justify once the
			// Scroller stops.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				post(this);
			} else {
				justify();
			}
		}
	};

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the current item to the last index of the new array; with an empty array it
		// becomes -1.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 设置当前项，项改变时通知监听器
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Indexes out of range wrap only in cyclic mode. The double modulo keeps negative
			// values positive: -1 with 3 items gives ((-1 % 3) + 3) % 3 = 2.
			index = ((index % count) + count) % count;
		}
		// Setting the same item again notifies no one.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Listeners are called on a copy of the list, so a listener that adds another listener
		// does not disturb the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		// Each row is twice the text size high, 48 px at the default of 24. Measuring, drawing,
		// scrolling and the fling range all rely on this value.
		return TEXT_SIZE * 2;
	}

	// 按手指移动的距离滚动，每越过半项就移到相邻的项
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// A positive offset past half an item means the previous item has reached the centre. For
		// example, with height 48 an offset of 30 is greater than 24, so the offset becomes -18
		// and the current item goes down by one.
		while (scrollingOffset > itemHeight / 2) {
			// Without wrapping, the first item is a hard stop: the offset is dropped and any fling
			// is halted.
			if (!isCyclic && currentItem == 0) {
				scrollingOffset = 0;
				scroller.forceFinished(true);
				break;
			}
			scrollingOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		// The mirror case for upward movement steps to the next item, and stops at the last item
		// when not cyclic.
		while (scrollingOffset < -itemHeight / 2) {
			if (!isCyclic && currentItem == adapter.getItemsCount() - 1) {
				scrollingOffset = 0;
				scroller.forceFinished(true);
				break;
			}
			scrollingOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		invalidate();
	}

	private void justify() {
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when ignoring input, so the view still consumes the touch.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over vertical drags meant for the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// When the lift was not consumed by the detector as a fling and no fling is running, the
		// partial offset is cleared so the rows snap to rest.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three rows of height plus padding, 3 × 48 = 144 px at the default text size,
		// and a width of three text sizes. resolveSize then fits both to the parent's constraints.
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = resolveSize(TEXT_SIZE * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		int count = adapter.getItemsCount();
		// With three visible rows, i runs from -2 to 2: the centre row, its two neighbours, and
		// one row beyond each edge that scrolling can pull into view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			// Cyclic wheels wrap neighbours around the ends; otherwise rows outside the list are
			// left blank.
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits i item heights from the centre, moved by the scroll offset. Subtracting
			// half of ascent plus descent centres the glyphs vertically on that line.
			float y = centerY + i * itemHeight + scrollingOffset - (textPaint.ascent() + textPaint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, textPaint);
		}
	}
}

/*
 * A ScrollView whose one child stacks a pull-down header, two columns of rows and a footer.
 * Adapter rows are wrapped in FrameLayout cells and placed under the shorter column; a
 * DataSetObserver adds new rows, or rebuilds all of them when the adapter shrinks.
 * dispatchTouchEvent drags the header while the view is at its top, and setHeaderHeight turns the
 * arrow and hint. checkMore asks the listener for the next page when the footer scrolls into view,
 * once until setHasMore or closeFooter clears footRefresh.
 */
package com.telnonix.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.widget.waterfall.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流：the adapter's rows in two columns, each new row under the shorter column, with the pull-down
 * header and the footer of RefreshListView. Rows are added as the adapter grows; when it shrinks
 * (clear) all rows are laid out again.
 */
public class WaterfallListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Full header height in dp; at density 2 this is 144 px.
	 */
	private static final int HEADER_HEIGHT_DP = 72;
	private static final int CELL_MARGIN_DP = 4;

	private View mHeaderView = null;
	private ImageView mArrow = null;
	private TextView mText = null;
	private int mHeaderHeight = 0;
	/**
	 * Y of the ACTION_DOWN that began the current gesture; pull distance is measured from it.
	 */
	private float mY = 0;
	private boolean mPulling = false;
	/**
	 * True while the header is pulled past its full height, so letting go will refresh.
	 */
	private boolean mArrowUp = false;
	private boolean mIsRefreshing = false;

	private LinearLayout[] columns = new LinearLayout[2];
	/**
	 * Cells in adapter order, so a cell's index is its adapter position.
	 */
	private List<FrameLayout> cells = new ArrayList<FrameLayout>();
	private int cellMargin = 0;
	/**
	 * Drawable resource for the pressed look; 0 means none.
	 */
	private int selector = 0;

	private LinearLayout mFooterView = null;
	private TextView mFooterTextView = null;
	private boolean mHasMore = false;
	/**
	 * True once onMore has been asked for the current page, which stops repeat requests while the
	 * footer stays on screen.
	 */
	private boolean footRefresh = false;

	private OnRefreshActionListener onRefreshActionListener = null;

	private ListAdapter adapter = null;

	/**
	 * onChanged only appends rows for positions not yet shown; rows already shown keep their views
	 * even if their data changed, unless the count drops.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			removeItems();
			layoutItems();
		}
	};

	private View.OnClickListener cellClick = new View.OnClickListener() {
		@Override
		public void onClick(View cell) {
			// indexOf finds the position because cells are appended in position order and all
			// rebuilt when the count drops.
			int position = cells.indexOf(cell);
			// Child 0 of the cell is the adapter's own row view, so listeners get that view and
			// not the wrapper.
			performItemClick(((FrameLayout) cell).getChildAt(0), position,
					adapter.getItemId(position));
		}
	};

	public WaterfallListView(Context context) {
		super(context);
		initialize();
	}

	public WaterfallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public WaterfallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * The one child of the scroller: header, the two columns, footer.
	 */
	private void initialize() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		float density = getContext().getResources().getDisplayMetrics().density;
		// dp to px: 72 dp at density 2 is 144 px and 4 dp is 8 px, truncated by the int cast.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
		cellMargin = (int) (CELL_MARGIN_DP * density);

		LinearLayout body = new LinearLayout(getContext());
		body.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.telnonix___list_header, body, false);
		mHeaderView = header.findViewById(R.id.refreshable_list_header);
		mArrow = (ImageView) header.findViewById(R.id.refreshable_list_arrow);
		mText = (TextView) header.findViewById(R.id.refreshable_list_text);
		body.addView(header);

		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The row's padding plus each cell's margin on both sides gives an outer gap of 2 ×
		// cellMargin, the same as the gap between the two columns.
		row.setPadding(cellMargin, 0, cellMargin, 0);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(getContext());
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 splits the row into equal columns.
			row.addView(columns[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		body.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mFooterView = (LinearLayout) inflater.inflate(R.layout.telnonix___list_footer, body, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.refreshable_list_text);
		body.addView(mFooterView);

		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setHeaderHeight(0);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Drops the old adapter's observer so its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Rows made by the old adapter are cleared before the new one's are laid out.
		removeItems();
		layoutItems();
	}

	/**
	 * Pressed look of the rows, a drawable drawn over each row.
	 */
	public void setSelector(int resId) {
		this.selector = resId;
		for (FrameLayout cell : cells) {
			cell.setForeground(getResources().getDrawable(resId));
		}
	}

	private void removeItems() {
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		cells.clear();
	}

	/**
	 * Adds the rows the adapter has beyond those shown, each under the shorter column.
	 */
	private void layoutItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		// If fewer items remain than cells shown, as after ItemAdapter.clear, all rows are laid
		// out again from position 0.
		if (count < cells.size()) {
			removeItems();
		}
		// Column heights are summed from the heights measured when each cell was added, plus its
		// top and bottom margins, so they are right before any layout pass.
		int[] heights = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			for (int j = 0; j < columns[i].getChildCount(); j++) {
				heights[i] += columns[i].getChildAt(j).getMeasuredHeight() + 2 * cellMargin;
			}
		}
		// Before the first layout getWidth() is 0, so the screen width stands in.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// Example: width 1080 and cellMargin 8 give (1080 − 16) / 2 − 16 = 516 px, the room left
		// inside one column's margins.
		int cellWidth = (width - 2 * cellMargin) / columns.length - 2 * cellMargin;
		for (int position = cells.size(); position < count; position++) {
			FrameLayout cell = new FrameLayout(getContext());
			// No view is recycled: every row gets a fresh view from the adapter.
			View item = adapter.getView(position, null, cell);
			cell.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			if (selector != 0) {
				cell.setForeground(getResources().getDrawable(selector));
			}
			cell.setOnClickListener(cellClick);
			// Measured at the exact cell width with free height, so its height is known at once
			// for choosing the next column.
			cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Strict less-than sends ties to the left column: heights {300, 300} pick column 0,
			// {300, 200} pick column 1.
			int column = 0;
			for (int i = 1; i < columns.length; i++) {
				if (heights[i] < heights[column]) {
					column = i;
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
			columns[column].addView(cell, params);
			heights[column] += cell.getMeasuredHeight() + 2 * cellMargin;
			cells.add(cell);
		}
	}

	/**
	 * 刷新完成
	 */
	public void completeRefreshing() {
		// Cleared before setHeaderHeight(0) so the arrow and hint logic runs. mArrowUp was still
		// true from the pull, so the hint returns to the pull text and the arrow turns back.
		mIsRefreshing = false;
		mArrow.setVisibility(View.VISIBLE);
		setHeaderHeight(0);
	}

	/**
	 * Lets the end of the list ask for the page again, as after a failed request.
	 */
	public void closeFooter() {
		// Also called by setHasMore, which sets the footer text too.
		footRefresh = false;
	}

	public void setHasMore(boolean hasMore) {
		this.mHasMore = hasMore;
		// Cleared either way, so the next time the end shows asks for the next page once.
		footRefresh = false;
		if (!mHasMore) {
			mFooterTextView.setText("没有更多了。");
		} else {
			mFooterTextView.setText("加载更多中...");
		}
	}

	public void setOnRefreshActionListener(OnRefreshActionListener onRefreshActionListener) {
		this.onRefreshActionListener = onRefreshActionListener;
	}

	/**
	 * Pulling down while at the top opens the header by half the finger's way; letting go past
	 * its full height refreshes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger has moved down from where it touched.
			float distance = ev.getY() - mY;
			// Pulling starts only at the top of the scroller and only when not already refreshing.
			// After a downward move past the touch slop, it goes on for the rest of the gesture,
			// even when the finger moves back up.
			if (!mIsRefreshing && getScrollY() == 0
					&& (mPulling || distance > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
				if (!mPulling) {
					mPulling = true;
					// The rows and the scroller drop the gesture, so no row is clicked.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// Half the drag, never below 0: a 200 px drag opens 100 px of header. With a 144
				// px header the drag must pass 288 px to arm the refresh.
				setHeaderHeight(Math.max((int) distance / 2, 0));
				// Consumed, so the ScrollView does not scroll while the header is dragged.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the header either opens fully and refreshes, if it was pulled past full
			// height, or closes again.
			if (mPulling) {
				mPulling = false;
				if (mArrowUp) {
					startRefreshing();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		boolean result = super.dispatchTouchEvent(ev);
		// Checked on release as well because a list shorter than the view never scrolls, so
		// onScrollChanged would never ask for more.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			checkMore();
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkMore();
	}

	/**
	 * Asks for the next page once the footer shows, once per page.
	 */
	private void checkMore() {
		// Example: scrollY 1000 and height 800 reach 1800, past a footer top of 1700, so the next
		// page is asked for.
		if (mHasMore && !footRefresh && getScrollY() + getHeight() > mFooterView.getTop()) {
			footRefresh = true;
			if (onRefreshActionListener != null) {
				onRefreshActionListener.onMore();
			}
		}
	}

	private void startRefreshing() {
		mIsRefreshing = true;
		mArrow.setVisibility(View.INVISIBLE);
		mText.setText("正在刷新中...");
		// Full height gives a top margin of 0, so the header stays fully open while refreshing.
		setHeaderHeight(mHeaderHeight);
		if (onRefreshActionListener != null) {
			onRefreshActionListener.onRefresh();
		}
	}

	/**
	 * 0 hides the header behind a negative margin, mHeaderHeight shows it whole. Crossing the full
	 * height turns the arrow and the hint.
	 */
	private void setHeaderHeight(int height) {
		// At 0 or 1 px the header is also hidden, so no sliver shows.
		mHeaderView.setVisibility(height <= 1 ? View.GONE : View.VISIBLE);
		LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Example: height 100 with a 144 px header gives a margin of −44, leaving 100 px of header
		// in view.
		headerLp.topMargin = height - mHeaderHeight;
		mHeaderView.setLayoutParams(headerLp);
		// While refreshing, the text and arrow keep their refreshing look.
		if (!mIsRefreshing) {
			// Armed only strictly past full height; exactly 144 of 144 is not enough.
			boolean up = height > mHeaderHeight;
			// The text changes and the arrow animates only when the armed state flips, not on
			// every move.
			if (up != mArrowUp) {
				mArrowUp = up;
				mText.setText(up ? "松开以刷新..." : "下拉可以刷新");
				mArrow.setRotation(up ? 180 : 0);
				mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.telnonix___refresh_arrow_rotate_));
			}
		}
	}

}

/*
 * Extends ListView with three behaviours. Pulling down at the top reveals a header that can
 * trigger a refresh, stopping at the bottom asks for the next page, and a PinnedAdapter's section
 * view stays pinned over the rows. The touch methods turn finger travel into a header height,
 * which setHeaderHeight applies, flipping the arrow once the full height is passed. On release,
 * messages to mHandler animate the height toward either the full header height or zero. Refresh
 * and paging are reported through OnRefreshActionListener, and callers end them with
 * completeRefreshing and with setHasMore or closeFooter. onScroll reruns the section logic so the
 * pinned view follows the first visible row.
 */
package com.telnonix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.R;
import com.telnonix.widget.adapter.PinnedAdapter;

/**
 * 可刷新的ListView
 * 
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Message kinds for mHandler: REFRESH animates the header toward its full height, and NORMAL
	 * animates it toward zero.
	 */
	private static final int REFRESH = 0;
	private static final int NORMAL = 1;
	/**
	 * Full header height in dp, which initialize converts to pixels in mHeaderHeight.
	 */
	private static final int HEADER_HEIGHT_DP = 72;

	private LinearLayout mHeaderContainer = null;
	private View mHeaderView = null;
	private ImageView mArrow = null;
	private TextView mText = null;

	/**
	 * Finger y at ACTION_DOWN; every drag height is measured from it.
	 */
	private float mY = 0;
	/**
	 * Finger y at the previous move event, used only to tell whether the finger is now moving down
	 * or up.
	 */
	private float mHistoricalY = 0;
	private int mHistoricalTop = 0;
	/**
	 * Header height shown when the gesture began, so a new drag continues from a partly open
	 * header.
	 */
	private int mInitialHeight = 0;
	/**
	 * Set once an upward push has been turned into ACTION_DOWN, so the list gets one synthetic
	 * down per gesture; cleared on release and on each downward step.
	 */
	private boolean mFlag = false;
	/**
	 * True while the header is pulled past its full height and the arrow points up; a release in
	 * this state starts a refresh.
	 */
	private boolean mArrowUp = false;
	private boolean mIsRefreshing = false;
	private int mHeaderHeight = 0;

	private LinearLayout mFooterView = null;
	private TextView mFooterTextView = null;

	private OnRefreshActionListener onRefreshActionListener = null;

	private boolean mHasMore = false;

	private PinnedAdapter<Object, Object> adapter;
	private View sectionView;
	private int sectionViewWidth;
	private int sectionViewHeight;
	/**
	 * Index into the adapter's section lists of the section the pinned view currently shows.
	 */
	private int currentSection = 0;
	private boolean isSectionMove = false;
	private boolean isSectionViewShow = false;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int limit = 0;
			switch (msg.what) {
			case REFRESH:
				limit = mHeaderHeight;
				break;
			case NORMAL:
				limit = 0;
				break;
			}

			// Each step sets the height to arg1 and queues the next step, cutting arg1 by a tenth
			// of its distance to the limit, or by 1 once that distance is under 10. With limit 144
			// and arg1 200 the steps run 200, 195, 190, and so on, then single steps down to 144.
			// At that point 143 fails the check, so the header stays at exactly the limit. An arg1
			// already below the limit does nothing.
			if (msg.arg1 >= limit) {
				RefreshListView.this.setHeaderHeight(msg.arg1);
				int displacement = (msg.arg1 - limit) / 10;
				if (displacement == 0) {
					mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - displacement, 0));
				}
			}
		}

	};

	public RefreshListView(Context context) {
		super(context);
		initialize();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * True from the call to onMore until closeFooter or setHasMore clears it, so one stop at the
	 * bottom asks for one page.
	 */
	private boolean footRefresh = false;

	public void closeFooter() {
		footRefresh = false;
	}

	/**
	 * 刷新完成
	 */
	public void completeRefreshing() {
		// Collapses the header from full height to zero. The message is only queued, so
		// mIsRefreshing is already false when the animation runs, and setHeaderHeight flips the
		// arrow back and resets the text as the height drops below full.
		mArrow.setVisibility(View.VISIBLE);
		mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
		mIsRefreshing = false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The pinned section view is not a child of the list, so it is drawn by hand after the
		// rows, on top of them.
		super.dispatchDraw(canvas);

		if (sectionView != null && isSectionViewShow) {
			drawChild(canvas, sectionView, getDrawingTime());
		}
	}

	private boolean disAllow = false;

	/**
	 * While the first row is at the top, vertical travel past the touch slop becomes a header
	 * height of half the travel added to the starting height. For example, starting closed and
	 * moving 300 px down gives 150. This is skipped while a child has asked not to be intercepted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0 && !disAllow) {

			float direction = ev.getY() - mHistoricalY; // 当前移动的距离
			int height = (int) (ev.getY() - mY) / 2 + mInitialHeight; // 设置HeaderView当前高度

			height = (height < 0) ? 0 : height;

			float deltaY = Math.abs(mY - ev.getY());
			ViewConfiguration config = ViewConfiguration.get(getContext());
			if (deltaY > config.getScaledTouchSlop()) {
				if (direction > 0) { // 向下拉
					if (getChildAt(0).getTop() == 0) {
						setHeaderHeight(height);
						// Cancelling the event keeps the list from scrolling or pressing a row
						// while the header is being pulled.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						mFlag = false;
					}
				} else if (direction < 0) { // 向上推
					if (getChildAt(0).getTop() == 0) {
						setHeaderHeight(height);
						if (getChildAt(1) != null) {
							// Once the next row reaches the top (the header is nearly closed), the
							// push is handed to the list as a fresh ACTION_DOWN so it starts
							// scrolling from here.
							if (getChildAt(1).getTop() <= 1) {
								if (!mFlag) {
									ev.setAction(MotionEvent.ACTION_DOWN);
									mFlag = true;
								}
							}
						}
					}
				}
			}
			mHistoricalY = ev.getY();
		}

		boolean result = false;
		// Any exception thrown while the list handles the event is dropped, and the event is then
		// reported as not handled.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disAllow) {
		// Recording the child's request lets dispatchTouchEvent leave the header alone while a
		// child handles the gesture.
		this.disAllow = disAllow;
		super.requestDisallowInterceptTouchEvent(disAllow);
	}

	/**
	 * 某些属性的初始化工作
	 */
	private void initialize() {

		// The view registers as its own scroll listener below, so another setOnScrollListener call
		// would replace it and stop both pinning and paging.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.telnonix___list_header, null);
		mHeaderView = mHeaderContainer.findViewById(R.id.refreshable_list_header);
		mArrow = (ImageView) mHeaderContainer.findViewById(R.id.refreshable_list_arrow);
		mText = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_text);

		addHeaderView(mHeaderContainer);
		// 72 dp in pixels, for example 144 at density 2; the header starts hidden at height 0.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
		setHeaderHeight(0);

		setmFooterView((LinearLayout) inflater.inflate(R.layout.telnonix___list_footer, null));
		mFooterTextView = (TextView) (getmFooterView().findViewById(R.id.refreshable_list_text));
		addFooterView(getmFooterView());
		setOnScrollListener(this);
	}

	/**
	 * 按下时记录起始位置和头部初始高度
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Dropping queued animation steps stops the header where it is, so the new gesture
			// starts from that height.
			mHandler.removeMessages(REFRESH);
			mHandler.removeMessages(NORMAL);
			mY = mHistoricalY = ev.getY();
			if (mHeaderContainer.getLayoutParams() != null) {
				// setHeaderHeight keeps the shown height in the top margin.
				mInitialHeight = ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin + mHeaderHeight;
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (sectionView != null) {
			// The list does not measure the pinned view, so it is measured here;
			// checkSectionViewState and setHeaderHeight use its size to lay it out.
			measureChild(sectionView, widthMeasureSpec, heightMeasureSpec);
			sectionViewWidth = sectionView.getMeasuredWidth();
			sectionViewHeight = sectionView.getMeasuredHeight();
		}
	}

	/**
	 * 检查标签状态
	 */
	private void checkSectionViewState() {
		if (adapter == null || adapter.getSections() == null || adapter.getSections().size() == 0) {
			return;
		}
		// Subtracting one for the pull header gives the adapter position of the first visible row,
		// on the same scale as the section indexes.
		int firstVisibleItem = getFirstVisiblePosition() - 1;
		// New data may hold fewer sections, and a fling or a jump may pass several section
		// starts at once: the section is first brought next to the first visible row.
		int shownSection = currentSection;
		currentSection = Math.min(currentSection, adapter.getSectionIndexs().length - 1);
		while (currentSection + 1 < adapter.getSectionIndexs().length && adapter.getSectionIndexs()[currentSection + 1] < firstVisibleItem)
			currentSection++;
		while (currentSection > 0 && adapter.getSectionIndexs()[currentSection] > firstVisibleItem + 1)
			currentSection--;
		if (currentSection != shownSection)
			adapter.dataForSection(sectionView, adapter.getSections().get(currentSection), 0);
		int sectionPosition = adapter.getSectionIndexs()[currentSection];
		int nextSectionPosition = -1;
		if (currentSection + 1 < adapter.getSectionIndexs().length) {
			nextSectionPosition = adapter.getSectionIndexs()[currentSection + 1];
		}
		isSectionMove = false;
		isSectionViewShow = true;
		if (currentSection == -1) {
			isSectionViewShow = false;
		}

		// A section that starts at row 0 is rebound and pinned flush with the top.
		if (sectionPosition == 0) {
			adapter.dataForSection(sectionView, adapter.getSections().get(currentSection), 0);
			if (sectionView.getTop() != 0) {
				sectionView.layout(0, 0, sectionViewWidth, sectionViewHeight);
			}
		}

		// When the next section starts at the first visible row, it becomes current and is pinned
		// at the top.
		if (nextSectionPosition > -1 && nextSectionPosition == firstVisibleItem) {
			currentSection++;
			adapter.dataForSection(sectionView, adapter.getSections().get(currentSection), 0);
			if (sectionView.getTop() != 0) {
				sectionView.layout(0, 0, sectionViewWidth, sectionViewHeight);
			}
		}
		// When the next section starts at the second visible row, the pinned view has to be pushed
		// up by that row.
		if (nextSectionPosition == firstVisibleItem + 1) {
			// 被移动
			isSectionMove = true;
		}

		// When the current section starts at the second visible row, the first row belongs to the
		// previous section, which is shown and pushed up instead; before section 0 nothing is
		// shown.
		if (sectionPosition == firstVisibleItem + 1) {
			// 被移动
			currentSection--;
			if (currentSection < 0) {
				currentSection = 0;
				isSectionViewShow = false;
			}
			adapter.dataForSection(sectionView, adapter.getSections().get(currentSection), 0);
			isSectionMove = true;
		}
		// 处理移动位置
		if (isSectionMove) {
			// Offsets the pinned view so its bottom meets the first row's bottom once that bottom
			// rises above the view's height. For example, bottom 30 and height 48 give y = -18.
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = sectionView.getHeight();
			int y = 0;
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
			}
			if (sectionView.getTop() != y) {
				sectionView.layout(0, y, sectionViewWidth, sectionViewHeight + y);
			}
		}
	}

	/**
	 * 滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedAdapter sets a section view, so other adapters skip the pinning work.
		if (sectionView != null) {
			checkSectionViewState();
		}
	}

	/**
	 * 滚动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The adapter returned here includes the header and footer, so the last position is the
		// footer. The next page is asked for when scrolling stops with the footer in view, more
		// data exists and no request is pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getAdapter().getCount() - 1 && mHasMore && !footRefresh) {
			// 滑到底啦，加载下一页
			footRefresh = true;
			if (onRefreshActionListener != null){
				onRefreshActionListener.onMore();
			}
		}
	}

	/**
	 * 手势事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// The release height uses the same half-travel formula. Past full height, a refresh starts
		// and the header settles at full height; short of it, the header collapses to zero. During
		// a refresh it settles back at full height.
		case MotionEvent.ACTION_UP:
			if (!mIsRefreshing) {
				if (mArrowUp) {
					startRefreshing();
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
				} else { // scroll up to initial state if not refreshing
					if (getChildAt(0).getTop() == 0) {
						mHandler.sendMessage(mHandler.obtainMessage(NORMAL, (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
					}
				}
			} else { // scroll up to refreshing state if refreshing
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (ev.getY() - mY) / 2 + mInitialHeight, 0));
			}
			mFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mHistoricalTop = getChildAt(0).getTop();
			break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {

		// Taps on the pull header or the footer are consumed. Other positions are passed on less
		// the header count, so position 3 with one header reaches the listener as 2.
		if (position < getHeaderViewsCount() || position == getAdapter().getCount() - 1) {
			return true;
		} else {
			return super.performItemClick(view, position - getHeaderViewsCount(), id);
		}
	}

	/**
	 * 转动小箭头
	 */
	private void rotateArrow() {

		// Draws the arrow image rotated 180 degrees about its centre into a new bitmap and shows
		// that, so each call flips the arrow's direction.
		Drawable drawable = mArrow.getDrawable();
		Bitmap rotatedBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.save();
		canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		canvas.restore();
		mArrow.setImageBitmap(rotatedBitmap);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only a PinnedAdapter supplies a section view; the layout request makes onMeasure size it
		// before it is drawn.
		if (adapter instanceof PinnedAdapter) {
			this.adapter = (PinnedAdapter<Object, Object>) adapter;
			sectionView = this.adapter.getSectionView(this);
			requestLayout();
		}
		super.setAdapter(adapter);
	}

	public void setHasMore(boolean hasMore) {
		this.mHasMore = hasMore;
		// Both branches clear a pending page request, so the next stop at the footer may ask
		// again.
		if (!mHasMore) {
			mFooterTextView.setText("没有更多了。");
			footRefresh = false;
		} else {
			footRefresh = false;
			mFooterTextView.setText("加载更多中...");
		}
	}

	/**
	 * 设置立即高度
	 * 
	 * @param height
	 */
	private void setHeaderHeight(int height) {
		// At 1 px or less the header is hidden and the pinned view is put back at the top.
		if (height <= 1) {
			mHeaderView.setVisibility(View.GONE);
			if (sectionView != null) {
				sectionView.layout(0, 0, sectionViewWidth, sectionViewHeight);
			}
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
		}
		LinearLayout.LayoutParams headerLp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		if (headerLp == null) {
			headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The header keeps its full size and is shifted by a negative top margin. With a 144 px
		// header, height 50 gives -94 so only its bottom 50 px show, and height 200 gives 56 px of
		// extra space above it.
		headerLp.topMargin = -mHeaderHeight + height;
		mHeaderView.setLayoutParams(headerLp);

		// The arrow and text change only when the height crosses the full header height, once per
		// crossing in each direction, and never while refreshing.
		if (mIsRefreshing == false) {
			if (height > mHeaderHeight && mArrowUp == false) {
				mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.telnonix___refresh_arrow_rotate_));
				mText.setText("松开以刷新...");
				rotateArrow();
				mArrowUp = true;
			} else if (height < mHeaderHeight && mArrowUp == true) {
				mArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.telnonix___refresh_arrow_rotate_));
				mText.setText("下拉可以刷新");
				rotateArrow();
				mArrowUp = false;
			}
		}
	}

	public void setOnRefreshActionListener(OnRefreshActionListener onRefreshActionListener) {
		this.onRefreshActionListener = onRefreshActionListener;
	}

	/**
	 * 开始刷新
	 */
	private void startRefreshing() {
		// mIsRefreshing is set before onRefresh so that releases during the refresh keep the
		// header open; completeRefreshing must follow to close it.
		mArrow.setVisibility(View.INVISIBLE);
		mText.setText("正在刷新中...");
		mIsRefreshing = true;
		if (onRefreshActionListener != null)
			onRefreshActionListener.onRefresh();
	}

	public LinearLayout getmFooterView() {
		return mFooterView;
	}

	public void setmFooterView(LinearLayout mFooterView) {
		this.mFooterView = mFooterView;
	}

}

/*
 * Lays out a horizontal strip of adapter views, all taken to be as wide as item 0, and adds only
 * those that overlap the visible width. mScrollX is the state that gestures, setSelection and
 * layout share. Drags and setSelection only change it (or mPendingSelection) and request a layout.
 * onLayout clamps it, moves every child into mRecycled and rebuilds the visible children starting
 * at mFirstPosition. A tap is matched to a child by x and reported with its adapter position.
 */
package com.welnonia.keypad.lockscreen;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of same-width items: only the items in view are laid out, dragging scrolls
 * and a tap on an item calls performItemClick. Items keep the layout params their adapter sets.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels from item 0's left edge to the view's left edge; onLayout keeps it between 0 and
	 * count * mItemWidth - width.
	 */
	private int mScrollX = 0;
	/**
	 * 0 means not measured yet, and the next layout then measures item 0.
	 */
	private int mItemWidth = 0;
	/** The adapter position of the first child. */
	private int mFirstPosition = 0;
	/** The item that setSelection asked for, scrolled into view at the next layout; -1 for none. */
	private int mPendingSelection = -1;
	/**
	 * Views removed at the start of onLayout and handed to the adapter as convertView; emptied at
	 * the end of each layout.
	 */
	private final List<View> mRecycled = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A relayout asks the adapter again for every visible view, so changed data shows.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector get the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// items slide left.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is tested; a tap right of the last child or in an empty list reports
					// nothing.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children are added left to right from mFirstPosition, so child i is item
						// mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The new adapter must not be null, since it is registered at once.
		mAdapter.registerDataSetObserver(mObserver);
		mScrollX = 0;
		// Reset so the next layout measures item 0 of the new adapter.
		mItemWidth = 0;
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selected view is tracked; setSelection only scrolls.
		return null;
	}

	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		// Every layout starts from no children; the views collected above are reused through
		// addAndMeasure.
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int width = right - left;
		int height = bottom - top;
		if (mItemWidth == 0) {
			View first = addAndMeasure(0, height);
			// The floor of 1 keeps the divisions by mItemWidth below from dividing by zero when
			// item 0 measures 0 wide.
			mItemWidth = Math.max(1, first.getMeasuredWidth());
			removeViewInLayout(first);
			mRecycled.add(first);
		}
		if (mPendingSelection >= 0) {
			// Scrolls just far enough that the selected item is fully in view.
			int itemLeft = mPendingSelection * mItemWidth;
			// With width 300, mItemWidth 100 and selection 5, itemLeft is 500. From mScrollX 0:
			// max(min(0, 500), 300) = 300, so item 5 ends at the right edge. From 700: max(500,
			// 300) = 500, so it starts at the left edge.
			mScrollX = Math.max(Math.min(mScrollX, itemLeft), itemLeft + mItemWidth - width);
			mPendingSelection = -1;
		}
		// When all items fit, the upper bound is negative and the outer max pins the offset to 0;
		// e.g. 2 items of 100 in width 300 give min(x, -100), then 0.
		mScrollX = Math.max(0, Math.min(mScrollX, mAdapter.getCount() * mItemWidth - width));
		// With mScrollX 250 and mItemWidth 100, the first item laid out is 2, placed at x = -50.
		mFirstPosition = mScrollX / mItemWidth;
		// Stops after the last item or at the first one whose left edge reaches the right edge.
		for (int position = mFirstPosition; position < mAdapter.getCount()
				&& position * mItemWidth - mScrollX < width; position++) {
			View child = addAndMeasure(position, height);
			int childLeft = position * mItemWidth - mScrollX;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Views not reused this pass are dropped.
		mRecycled.clear();
	}

	private View addAndMeasure(int position, int height) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(0);
		View child = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Adds without requesting another layout, since this already runs inside one.
		addViewInLayout(child, -1, params, true);
		// The width spec is UNSPECIFIED so an item takes its own width unless its params fix one.
		// The height follows the list height: exact for MATCH_PARENT, at most it for WRAP_CONTENT.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
		return child;
	}
}

package com.bellafen.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView for a StickyGridHeadersSimpleAdapter: each section starts on a new row with its header
 * drawn across the whole row, followed by the section's items. Any other adapter is shown as a
 * plain grid.
 * <p>
 * The adapter is wrapped: a header takes the first cell of its row (drawn over the row's width)
 * and empty cells fill the rest of that row and the last row of each section.
 */
public class StickyGridHeadersGridView extends GridView {

	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context) {
		super(context);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A header cell is one column wide but draws over the whole row.
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeadersAdapter != null) {
			mHeadersAdapter.release();
			mHeadersAdapter = null;
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			int numColumns = getNumColumns() > 0 ? getNumColumns() : 1;
			mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, numColumns);
			super.setAdapter(mHeadersAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only once the grid is measured; the rows are laid out again
		// when it differs from the one the sections were padded for.
		int numColumns = getNumColumns();
		if (mHeadersAdapter != null && numColumns > 0 && numColumns != mHeadersAdapter.numColumns) {
			mHeadersAdapter.setNumColumns(numColumns);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Lays the wrapped adapter's items out in cells: item cells, header cells and empty cells.
	 */
	private class HeadersAdapter extends BaseAdapter {

		private static final int CELL_ITEM = 0;
		private static final int CELL_HEADER = 1;
		private static final int CELL_EMPTY = 2;

		private final StickyGridHeadersSimpleAdapter delegate;
		private int numColumns;
		/** Kind of each cell. */
		private int[] cellKinds = new int[0];
		/** Item position of each item cell; for a header cell, the first item of its section. */
		private int[] cellPositions = new int[0];
		/** The cell handed out last. */
		private View lastCell;

		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				buildCells();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				buildCells();
				notifyDataSetInvalidated();
			}
		};

		HeadersAdapter(StickyGridHeadersSimpleAdapter delegate, int numColumns) {
			this.delegate = delegate;
			this.numColumns = numColumns;
			delegate.registerDataSetObserver(observer);
			buildCells();
		}

		void release() {
			delegate.unregisterDataSetObserver(observer);
		}

		void setNumColumns(int numColumns) {
			this.numColumns = numColumns;
			buildCells();
			notifyDataSetChanged();
		}

		/**
		 * One pass counts the cells, the second fills them: per section a header row (header
		 * cell plus numColumns - 1 empty cells), then the items, the last row padded with empty
		 * cells.
		 */
		private void buildCells() {
			int count = delegate.getCount();
			int cells = 0;
			int sectionSize = 0;
			for (int i = 0; i < count; i++) {
				if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
					cells += rowsCells(sectionSize) + numColumns;
					sectionSize = 0;
				}
				sectionSize++;
			}
			cells += rowsCells(sectionSize);

			int[] kinds = new int[cells];
			int[] positions = new int[cells];
			int cell = 0;
			int sectionStart = 0;
			for (int i = 0; i <= count; i++) {
				boolean newSection = i < count
						&& (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1));
				if (i == count || newSection) {
					// pad the last row of the section that ends here
					int sectionItems = i - sectionStart;
					for (int k = sectionItems; k < rowsCells(sectionItems); k++) {
						kinds[cell] = CELL_EMPTY;
						positions[cell++] = -1;
					}
				}
				if (i == count) {
					break;
				}
				if (newSection) {
					sectionStart = i;
					kinds[cell] = CELL_HEADER;
					positions[cell++] = i;
					for (int k = 1; k < numColumns; k++) {
						kinds[cell] = CELL_EMPTY;
						positions[cell++] = -1;
					}
				}
				kinds[cell] = CELL_ITEM;
				positions[cell++] = i;
			}
			cellKinds = kinds;
			cellPositions = positions;
		}

		/** Cells taken by n items once the last row is filled up. */
		private int rowsCells(int n) {
			return (n + numColumns - 1) / numColumns * numColumns;
		}

		@Override
		public int getCount() {
			return cellKinds.length;
		}

		@Override
		public Object getItem(int position) {
			return cellKinds[position] == CELL_ITEM ? delegate.getItem(cellPositions[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return cellKinds[position] == CELL_ITEM ? delegate.getItemId(cellPositions[position]) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return cellKinds[position] == CELL_ITEM && delegate.isEnabled(cellPositions[position]);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			switch (cellKinds[position]) {
			case CELL_HEADER:
				return delegate.getViewTypeCount();
			case CELL_EMPTY:
				return delegate.getViewTypeCount() + 1;
			default:
				return delegate.getItemViewType(cellPositions[position]);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			switch (cellKinds[position]) {
			case CELL_HEADER:
				HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(getContext());
				View oldHeader = headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null;
				View header = delegate.getHeaderView(cellPositions[position], oldHeader, headerCell);
				if (header != oldHeader) {
					headerCell.removeAllViews();
					headerCell.addView(header);
				}
				view = headerCell;
				break;
			case CELL_EMPTY:
				EmptyCell emptyCell = convertView instanceof EmptyCell ? (EmptyCell) convertView
						: new EmptyCell(getContext());
				// GridView builds a row from left to right and starts the next row below the
				// row's last cell, so an empty cell takes the height of the cell before it.
				emptyCell.heightSource = lastCell;
				emptyCell.forceLayout();
				view = emptyCell;
				break;
			default:
				view = delegate.getView(cellPositions[position], convertView, parent);
				break;
			}
			lastCell = view;
			return view;
		}
	}

	/**
	 * An empty cell, as tall as the cell before it in its row.
	 */
	private static class EmptyCell extends View {

		View heightSource;

		EmptyCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = heightSource != null ? heightSource.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * The header's cell: one column wide in the grid, its header measured and laid out at the
	 * grid's full inner width.
	 */
	private class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
			View header = getChildCount() > 0 ? getChildAt(0) : null;
			if (header == null) {
				setMeasuredDimension(cellWidth, 0);
				return;
			}
			StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
			int rowWidth = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (rowWidth <= 0) {
				// not laid out yet
				rowWidth = cellWidth * Math.max(1, grid.getNumColumns());
			}
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			int heightSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			header.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY), heightSpec);
			setMeasuredDimension(cellWidth, header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			}
		}
	}
}

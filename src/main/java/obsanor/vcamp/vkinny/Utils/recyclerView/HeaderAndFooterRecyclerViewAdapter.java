/*
 * Presents a wrapped adapter's rows shifted down by the number of header views, followed by footer
 * views, and forwards the wrapped adapter's change events with the same shift through a registered
 * observer. Each header and footer gets its own view type, which onCreateViewHolder maps back to
 * the stored view, while every other type goes to the wrapped adapter. In a grid, headers and
 * footers take a full row. The empty view's visibility follows the wrapped adapter's count.
 */
package obsanor.vcamp.vkinny.Utils.recyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a list adapter with header views before its rows and footer views after them. The empty
 * view shows while the wrapped adapter has no rows.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types of headers and footers lie far below those of the wrapped adapter
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * Header n gets type MIN_VALUE + n and footer n gets MIN_VALUE / 2 + n, so the wrapped adapter
     * must not use types in these ranges.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private RecyclerView.Adapter mInnerAdapter;
    private View mEmptyView;
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFooterViews = new ArrayList<>();

    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Wrapped positions move down by the header count: with 2 headers, its row 0 is row 2
            // here. A change keeps the count, so the empty view is not rechecked.
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is sent as a full refresh rather than shifting both positions.
            notifyDataSetChanged();
        }
    };

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, View emptyView) {
        mInnerAdapter = innerAdapter;
        mEmptyView = emptyView;
        // Registering here means changes the wrapped adapter makes after wrapping reach the list.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
        checkEmpty();
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    private int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    private void checkEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mInnerAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isHeaderOrFooter(int position) {
        return position < mHeaderViews.size() || position >= mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = mInnerAdapter.getItemCount();
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER + position;
        } else if (position < mHeaderViews.size() + innerCount) {
            return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
        } else {
            // Example: with 2 headers and 5 rows, position 8 is footer 1, type MIN_VALUE / 2 + 1.
            return TYPE_FOOTER + position - mHeaderViews.size() - innerCount;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
            view = mHeaderViews.get(viewType - TYPE_HEADER);
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
            view = mFooterViews.get(viewType - TYPE_FOOTER);
        }

        if (view == null) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        // a header or footer fills the width of the list
        if (view.getLayoutParams() == null) {
            // Only views with no layout params get full width and wrapped height; params already
            // set are kept.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The stored view itself becomes the holder's item view, so each header or footer view
        // exists once and is shown in one place.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeaderOrFooter(position)) {
            // Headers and footers are not rebound; wrapped rows get their own index back by
            // removing the header count.
            mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // headers and footers take a whole row of a grid
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Wrapped rows take one span each; this replaces any span lookup set on the
                    // grid before, and GridSpacingItemDecoration reads the same lookup for its row
                    // numbers.
                    return isHeaderOrFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}

/*
 * Computes per-cell offsets so the columns of a GridLayoutManager grid end up equally wide, from
 * each view's span index and size and its row in the span lookup. With includeEdge the outer sides
 * and the first row's top get full spacing as well, and every row gets spacing below.
 */
package obsanor.vcamp.vkinny.Utils.recyclerView;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid. Without the edge, spanCount columns get spanCount - 1
 * gaps of spacing px between them and none at the sides or above the first row.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int firstColumn = lp.getSpanIndex();
        int lastColumn = firstColumn + lp.getSpanSize();
        int row = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanGroupIndex(position, spanCount);

        if (includeEdge) {
            // Example, 3 columns, spacing 30, with edge: column 0 gets 30 left and 10 right,
            // column 1 20 and 20, column 2 10 and 30, so each gap is 30 and each cell loses 40.
            outRect.left = spacing - firstColumn * spacing / spanCount;
            outRect.right = lastColumn * spacing / spanCount;
            outRect.top = row == 0 ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            // Without the edge, the same grid gives 0/20, 10/10 and 20/0, and a full-width row
            // gets 0 on both sides.
            outRect.left = firstColumn * spacing / spanCount;
            outRect.right = spacing - lastColumn * spacing / spanCount;
            outRect.top = row > 0 ? spacing : 0;
        }
    }
}

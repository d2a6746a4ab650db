package pellevio.montirid.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that never scrolls by itself, for a grid nested in a scrolling list: the outer list
 * scrolls instead.
 */
public class UnscrollableGridLayoutManager extends GridLayoutManager {

    public UnscrollableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

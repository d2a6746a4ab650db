package pellevio.montirid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A LinearLayout showing one child view per adapter item, for short lists that live inside other
 * lists. Without android:orientation it stacks the items vertically.
 *
 * A tap on a child selects its item and reports it to the OnItemSelectedListener. With
 * clickThrough set (before setAdapter), the children take no taps at all, so a tap reaches
 * whatever holds the repeater.
 */
public class LinearRepeater extends LinearLayout {

    public boolean clickThrough = false;

    private Adapter<?> mAdapter;
    private OnItemSelectedListener mListener;
    private int mSelectedPosition = -1;

    public LinearRepeater(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearRepeater(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultOrientation(attrs);
    }

    public LinearRepeater(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultOrientation(attrs);
    }

    private void setDefaultOrientation(AttributeSet attrs) {
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /**
     * Replaces every child with a new view per item. The selection is cleared.
     */
    public void setAdapter(Adapter<?> adapter) {
        mAdapter = adapter;
        mSelectedPosition = -1;
        removeAllViews();

        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.inflateView(i, false);
            if (child == null) {
                continue;
            }
            if (!clickThrough) {
                final int position = i;
                child.setOnClickListener(v -> selectItem(position));
            }
            addView(child);
        }
    }

    public Adapter<?> getAdapter() {
        return mAdapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * The previously selected child and the newly selected one are updated through
     * updateViewForItem before the listener hears of the item.
     */
    private void selectItem(int position) {
        if (clickThrough || mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }

        int previous = mSelectedPosition;
        mSelectedPosition = position;

        if (previous != position) {
            if (previous >= 0 && previous < mAdapter.getCount() && previous < getChildCount()) {
                mAdapter.updateView(getChildAt(previous), previous, false);
            }
            if (position < getChildCount()) {
                mAdapter.updateView(getChildAt(position), position, true);
            }
        }

        if (mListener != null) {
            mListener.onItemSelected(mAdapter.getItem(position));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Object item);
    }

    /**
     * Makes and refreshes the child view of each item. The list is read, never copied.
     */
    public static abstract class Adapter<T> {
        private final ArrayList<T> mItems;

        public Adapter(ArrayList<T> items) {
            mItems = items != null ? items : new ArrayList<T>();
        }

        public int getCount() {
            return mItems.size();
        }

        public T getItem(int position) {
            return mItems.get(position);
        }

        public abstract View inflateViewForItem(T item, boolean selected);

        public abstract void updateViewForItem(View view, T item, boolean selected);

        View inflateView(int position, boolean selected) {
            return inflateViewForItem(getItem(position), selected);
        }

        void updateView(View view, int position, boolean selected) {
            updateViewForItem(view, getItem(position), selected);
        }
    }
}

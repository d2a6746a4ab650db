package pellevio.montirid.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A spinner that selects nothing when it gets an adapter: it shows its prompt (android:prompt)
 * until an item is chosen, by the user or with setSelection. A plain Spinner selects and reports
 * item 0 as soon as it has an adapter.
 *
 * Positions are the adapter's own, so the listener's position indexes the caller's list.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After the usual setAdapter, the selection AbsSpinner made (item 0) is taken back to none. As
     * nothing was selected before either, no selection change is reported.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter != null ? new PromptAdapter(adapter) : null);
        if (adapter != null) {
            clearSelection();
        }
    }

    /**
     * A negative position (as from indexOf on a missing value) selects nothing and shows the
     * prompt again.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0) {
            clearSelection();
            requestLayout();
            invalidate();
            return;
        }
        super.setSelection(position);
    }

    /**
     * The selection setters are package-private in AdapterView, hence the reflection.
     */
    private void clearSelection() {
        try {
            Method setNextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            setNextSelectedPositionInt.setAccessible(true);
            setNextSelectedPositionInt.invoke(this, AdapterView.INVALID_POSITION);

            Method setSelectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            setSelectedPositionInt.setAccessible(true);
            setSelectedPositionInt.invoke(this, AdapterView.INVALID_POSITION);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Cannot clear the spinner's selection", e);
        }
    }

    /**
     * With nothing selected AbsSpinner measures no item, so the prompt's height is added here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        SpinnerAdapter adapter = getAdapter();
        if (getSelectedItemPosition() >= 0 || adapter == null || adapter.getCount() == 0
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }

        View prompt = makePromptView(adapter, this);
        if (prompt.getLayoutParams() == null) {
            prompt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        prompt.measure(unspecified, unspecified);

        int height = resolveSize(prompt.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (height > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * The prompt is shown in an item view of the caller's adapter when it is a TextView, so it
     * looks like the items; otherwise in the platform's spinner item.
     */
    private View makePromptView(SpinnerAdapter adapter, ViewGroup parent) {
        CharSequence prompt = getPrompt();
        View view = adapter.getCount() > 0 ? adapter.getView(0, null, parent) : null;
        if (!(view instanceof TextView)) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) view).setText(prompt != null ? prompt : "");
        return view;
    }

    /**
     * Passes everything to the caller's adapter, except the view for "no selection" (position
     * -1), which shows the prompt.
     */
    private class PromptAdapter implements SpinnerAdapter, ListAdapter {
        private final SpinnerAdapter mAdapter;

        PromptAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 0) {
                return makePromptView(mAdapter, parent);
            }
            return mAdapter.getView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < 0 ? null : mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position < 0 ? AdapterView.INVALID_ROW_ID : mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return position < 0 ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return !(mAdapter instanceof ListAdapter) || ((ListAdapter) mAdapter).areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return !(mAdapter instanceof ListAdapter) || ((ListAdapter) mAdapter).isEnabled(position);
        }
    }
}

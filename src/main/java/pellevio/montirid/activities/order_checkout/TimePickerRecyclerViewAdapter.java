/*
 * Shows a list of time slots as rows, each with a radio-button image, the slot's hour and minute,
 * and a status label. A slot with a non-null remark counts as unavailable: it is greyed out,
 * struck through and cannot be tapped. Tapping an available slot only reports it to the listener.
 * The selection shown changes only when the caller passes a slot to updateSelection, which
 * repaints the rows currently on screen. Selection is matched by object identity against the
 * stored slot.
 */
package pellevio.montirid.activities.order_checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.model.TimeSlot;

public class TimePickerRecyclerViewAdapter extends RecyclerView.Adapter<TimePickerRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final OnSelectTimeSlotListener mListener;
    /**
     * Holders currently attached to the window, kept in step by the attach and detach callbacks so
     * updateSelection can repaint visible rows without rebinding them.
     */
    private final ArrayList<ViewHolder> mViewHolders = new ArrayList<>();
    private final ArrayList<TimeSlot> mTimeSlots;
    /**
     * Compared with == rather than equals, so it must be the same instance held in mTimeSlots for
     * its row to show as checked.
     */
    private TimeSlot mSelectedTimeSlot;

    private static final TimeZone JAKARTA_TIMEZONE = TimeZone.getTimeZone("GMT+7:00");

    public TimePickerRecyclerViewAdapter(Context context, OnSelectTimeSlotListener listener, ArrayList<TimeSlot> timeSlots, TimeSlot selected) {
        mContext = context;
        mListener = listener;
        mTimeSlots = timeSlots;
        mSelectedTimeSlot = selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_time_slot, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Out-of-range positions are ignored, which leaves the holder showing whatever it was last
        // bound to.
        if (position < 0 || position >= mTimeSlots.size()) return;

        holder.bindTimeSlot(mTimeSlots.get(position));
    }

    @Override
    public int getItemCount() {
        return mTimeSlots.size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The contains check stops a holder being added twice if it is attached again without a
        // detach in between.
        if (!mViewHolders.contains(holder))
            mViewHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (mViewHolders.contains(holder))
            mViewHolders.remove(holder);
    }

    /**
     * Repaints only attached holders; detached ones pick up the new selection when bindTimeSlot
     * next runs, since it reads mSelectedTimeSlot. No notify call is made here.
     */
    public void updateSelection(TimeSlot selected) {
        mSelectedTimeSlot = selected;
        for (ViewHolder holder : mViewHolders)
            holder.updateSelection();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private ImageView mRadioButton;
        private TextView mText;
        private TextView mStatusText;
        private View mTextStrike;
        private TimeSlot mTimeSlot;

        public ViewHolder(View view) {
            super(view);

            mItemView = view;
            mRadioButton = (ImageView) view.findViewById(R.id.radio_button);
            mText = (TextView) view.findViewById(R.id.text);
            mStatusText = (TextView) view.findViewById(R.id.status_text);
            mTextStrike = view.findViewById(R.id.text_strike);
        }

        public void bindTimeSlot(TimeSlot timeSlot) {
            mTimeSlot = timeSlot;

            // Calendar.getInstance uses the device's default time zone, so the label depends on
            // it: a slot at 03:00 UTC shows as 10:00 on a device set to UTC+7.
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(timeSlot.time);
            mText.setText(String.format(LOCALE.INDONESIA, "%02d:%02d",
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));

            // Any non-null remark disables the slot, including remark text not named in the switch
            // below.
            if (timeSlot.remark != null) {
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setText(timeSlot.remark);

                // Only "Closed" gets its own colours; "Full" and every other remark share the same
                // styling.
                switch (timeSlot.remark) {
                    case "Closed":
                        mStatusText.setTextColor(0xffffffff);
                        mStatusText.setBackgroundColor(0xffee0000);
                        break;
                    case "Full":
                        mStatusText.setTextColor(0xffbbbbbb);
                        mStatusText.setBackgroundColor(0x00000000);
                        break;
                    default:
                        mStatusText.setTextColor(0xffbbbbbb);
                        mStatusText.setBackgroundColor(0x00000000);
                        break;
                }

                mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_lightgray);
                mText.setTextColor(0xffbbbbbb);
                mTextStrike.setVisibility(View.VISIBLE);
                mTextStrike.setBackgroundColor(0xffbbbbbb);

                // Holders are recycled, so a listener set by an earlier bind to an available slot
                // must be cleared here, or tapping this disabled row would still report a slot.
                mItemView.setOnClickListener(null);
            } else {
                if (timeSlot == mSelectedTimeSlot)
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_checked);
                else
                    mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_gray);

                // INVISIBLE keeps the label's space in the layout, while the strike uses GONE and
                // takes up no space.
                mStatusText.setVisibility(View.INVISIBLE);
                mText.setTextColor(0xff000000);
                mTextStrike.setVisibility(View.GONE);

                mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mTimeSlot when the tap happens, so it reports the slot currently
                        // bound to this holder.
                        mListener.onSelectTimeSlot(mTimeSlot);
                    }
                });
            }
        }

        /**
         * Repeats the radio-button choice from bindTimeSlot and changes nothing else, relying on
         * mTimeSlot having been set by an earlier bind.
         */
        public void updateSelection() {
            if (mTimeSlot.remark != null)
                mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_lightgray);
            else if (mTimeSlot == mSelectedTimeSlot)
                mRadioButton.setImageResource(R.drawable.ic_radio_button_checked);
            else
                mRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_gray);
        }
    }

    /**
     * Receives taps on available slots only; the adapter does not change its own selection in
     * response.
     */
    public interface OnSelectTimeSlotListener {
        void onSelectTimeSlot(TimeSlot timeSlot);
    }
}

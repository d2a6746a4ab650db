/*
 * Lists the time slots of the currently chosen booking date and lets the user pick one, then
 * leaves through SEGUE.unwindSegue with OK, CANCEL or BACK. The list comes from
 * TIMESLOTS.getSelectedBookingDateSlot() and is handed to TimePickerV2RecyclerViewAdapter, which
 * calls onSelectTimeSlot when an available row is tapped. Each tap stores the slot in
 * mSelectedTimeSlot and in TIMESLOTS, then redraws the radio icons. The OK button passes the same
 * slot to TIMESLOTS again and closes the screen only once a slot has been picked.
 */
package pellevio.montirid.activities.order_v2_checkout;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.TIMESLOTS;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.BookingDateSlot;
import pellevio.montirid.model.BookingTimeSlot;

public class TimePickerV2Activity extends AppCompatActivity implements TimePickerV2RecyclerViewAdapter.OnSelectTimeSlotListener {

    private Button mOkButton;
    private Button mCancelButton;
    private RecyclerView mRecyclerView;

    /**
     * Starts null and is set only by a row tap, so OK is ignored until the user picks a slot.
     */
    private BookingTimeSlot mSelectedTimeSlot = null;
    private TimePickerV2RecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and getString, so it takes effect before any layout or title
        // string of this screen is loaded.
        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_time_picker_v2);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Must come before getSupportActionBar below, which otherwise would not return the action
        // bar backed by this toolbar.
        setSupportActionBar(toolbar);

        setTitle(getString(R.string.title_pick_time));

        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEGUE.unwindSegue(TimePickerV2Activity.this, RESULT.BACK);
                }
            });
        }

        mRecyclerView = (RecyclerView)findViewById(R.id.list);

        if (mRecyclerView != null) {
            // The layout manager is set before the adapter, so the list can lay out rows as soon
            // as it has data.
            mRecyclerView.setLayoutManager(
                    new LinearLayoutManager(this));
            bindRecyclerView();
        }

        mOkButton = (Button)findViewById(R.id.ok);
        mCancelButton = (Button)findViewById(R.id.cancel);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedTimeSlot != null) {
                    TIMESLOTS.setSelectedBookingTimeSlot(mSelectedTimeSlot);
                    SEGUE.unwindSegue(TimePickerV2Activity.this, RESULT.OK);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEGUE.unwindSegue(TimePickerV2Activity.this, RESULT.CANCEL);
            }
        });
    }

    @Override
    public void onSelectTimeSlot(BookingTimeSlot timeSlot) {
        mSelectedTimeSlot = timeSlot;
        // The slot is handed to TIMESLOTS on each tap, not only on OK, so it is already stored
        // there even if the user then cancels or goes back.
        TIMESLOTS.setSelectedBookingTimeSlot(mSelectedTimeSlot);

        mRecyclerViewAdapter.updateSelection(mSelectedTimeSlot);
    }

    private void bindRecyclerView() {
        // Without a chosen date the adapter gets an empty list and the screen shows no rows.
        // mSelectedTimeSlot is still null at this point, so no row starts checked.
        BookingDateSlot mBookingDateSlot = TIMESLOTS.getSelectedBookingDateSlot();
        if (mBookingDateSlot != null) {
            mRecyclerViewAdapter =
                    new TimePickerV2RecyclerViewAdapter(this, this, mBookingDateSlot.getBookingTimeSlots(), mSelectedTimeSlot);
        } else {
            mRecyclerViewAdapter =
                    new TimePickerV2RecyclerViewAdapter(this, this, new ArrayList<BookingTimeSlot>(), mSelectedTimeSlot);
        }

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }


}

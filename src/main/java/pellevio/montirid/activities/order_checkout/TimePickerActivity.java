/*
 * Lets the customer pick one time slot from the date slot already stored in TIMESLOTS. The adapter
 * reports taps through onSelectTimeSlot, which keeps the slot and asks the adapter to show it as
 * selected. Pressing OK saves that slot back into TIMESLOTS before unwinding with RESULT.OK, so
 * the caller can read it there. Cancel unwinds with RESULT.CANCEL and the toolbar's up arrow with
 * RESULT.BACK, neither of them saving anything.
 */
package pellevio.montirid.activities.order_checkout;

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
import pellevio.montirid.model.DateSlot;
import pellevio.montirid.model.TimeSlot;

public class TimePickerActivity extends AppCompatActivity implements TimePickerRecyclerViewAdapter.OnSelectTimeSlotListener {
    private Button mOkButton;
    private Button mCancelButton;
    /**
     * Null until the adapter reports a tap; it stays the picked slot for the OK button to save.
     */
    private TimeSlot mSelectedTimeSlot = null;
    private RecyclerView mRecyclerView;
    private TimePickerRecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_time_picker);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final String toolbarTitle = getString(R.string.title_pick_time);
        setTitle(toolbarTitle);


        if(toolbar != null) {
            final ActionBar supportActionBar = getSupportActionBar();
            if(supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
            }

            // Navigating up unwinds with RESULT.BACK
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(TimePickerActivity.this, RESULT.BACK);
                }
            });
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        if(mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            bindRecyclerView();
        }

        mOkButton = (Button) findViewById(R.id.ok);
        mCancelButton = (Button) findViewById(R.id.cancel);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no slot picked, OK does nothing and the screen stays open.
                if(mSelectedTimeSlot != null) {
                    // Stored before unwinding so the value is in place when the caller resumes.
                    TIMESLOTS.setSelectedTimeSlot(mSelectedTimeSlot);

                    SEGUE.unwindSegue(TimePickerActivity.this, RESULT.OK);
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEGUE.unwindSegue(TimePickerActivity.this, RESULT.CANCEL);
            }
        });
    }

    @Override
    public void onSelectTimeSlot(TimeSlot timeSlot) {
        // The adapter receives the same slot so its rows can show the current choice.
        mSelectedTimeSlot = timeSlot;

        mRecyclerViewAdapter.updateSelection(mSelectedTimeSlot);
    }

    private void bindRecyclerView() {
        // Figure out what should be presented in the recyclerview.
        final DateSlot dateSlot = TIMESLOTS.getSelectedDateSlot();
        if(dateSlot != null) {
            // mSelectedTimeSlot is still null when this runs from onCreate, so the list starts
            // with nothing selected.
            mRecyclerViewAdapter = new TimePickerRecyclerViewAdapter(this, this, dateSlot.timeSlots, mSelectedTimeSlot);
        } else {
            // Without a selected date slot, the adapter gets an empty list and no rows are shown.
            mRecyclerViewAdapter = new TimePickerRecyclerViewAdapter(this, this, new ArrayList<TimeSlot>(), mSelectedTimeSlot);
        }

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }
}

/*
 * Shows the terms a customer must accept before ordering, built from the job kind keys passed in
 * the launching intent's "jobKinds" extra. onCreate sets the heading message from those keys, then
 * bindRecyclerView turns them into a list of notice strings for AgreementsRecyclerViewAdapter to
 * display. Both methods read the same mJobKinds list, so the extra must be present before either
 * runs. The toolbar's up arrow, the agree button and the disagree button each end the screen
 * through SEGUE.unwindSegue, with RESULT.BACK, RESULT.OK and RESULT.CANCEL, so the caller can tell
 * the three exits apart.
 */
package pellevio.montirid.activities.order_checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Job;

public class AgreementsActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Job kind keys from the intent; a key may appear more than once without changing the notices
     * shown, since each key only raises flags.
     */
    private ArrayList<String> mJobKinds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_agreements);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final String toolbarTitle = getString(R.string.title_terms_and_conditions);
        setTitle(toolbarTitle);


        // The action bar and up listener are only configured when the layout has a toolbar view.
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
                    SEGUE.unwindSegue(AgreementsActivity.this, RESULT.BACK);
                }
            });
        }

        final Intent intent = getIntent();
        mJobKinds = intent.getStringArrayListExtra("jobKinds");

        final TextView textMessageView = (TextView) findViewById(R.id.message);
        if(textMessageView != null) {
            final String addendum;
            // A single job kind gets a message naming that job; any other count, including zero,
            // gets the generic multi-job message.
            if(mJobKinds.size() == 1) {
                final String jobKind = mJobKinds.get(0);
                // Vinyl wrapping kinds use one fixed label instead of the per-kind name from
                // Job.getName.
                if(Job.isVinylWrapping(jobKind)) {
                    addendum = getString(R.string.job_vinyl_wrap);
                } else {
                    addendum = Job.getName(this, jobKind);
                }
                // The you_must_agree string takes the job label as its one format argument.
                textMessageView.setText(String.format(LOCALE.INDONESIA, getString(R.string.you_must_agree), addendum));
            } else {
                textMessageView.setText(getString(R.string.you_must_agree_multiple));
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        if(mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The list is only bound when the layout has the list view, because bindRecyclerView
            // writes to mRecyclerView.
            bindRecyclerView();
        }

        final Button buttonAgreed = (Button) findViewById(R.id.agree);
        final Button buttonDisagreed = (Button) findViewById(R.id.disagree);

        // Agreeing unwinds with RESULT.OK and disagreeing with RESULT.CANCEL.
        buttonAgreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEGUE.unwindSegue(AgreementsActivity.this, RESULT.OK);
            }
        });
        buttonDisagreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEGUE.unwindSegue(AgreementsActivity.this, RESULT.CANCEL);
            }
        });
    }

    /**
     * Works in two passes: the loop sets category flags from the job kinds, then a fixed chain of
     * checks appends one notice string per flag combination. Because the second pass runs in a
     * fixed order, the notice order never depends on the order of the job kinds. For example,
     * ["goldpackage.detailing"] raises car wash, waterless wash, no moving assist and window
     * treatment, giving four notices: faucet and hose, parking ticket, no moving assist, no direct
     * sunlight.
     */
    private void bindRecyclerView() {
        final ArrayList<String> items = new ArrayList<>();

        boolean containsCarWash = false;            // car wash, packages and car detailing
        boolean containsCarDetailing = false;       // exterior, interior, engine room, full and nanoceramic detailing
        boolean containsVinylWrapping = false;      // Job.isVinylWrapping
        boolean containsWaterlessWash = false;      // waterless wash, window treatment, engine cleaning and packages
        boolean containsNoMovingAssist = false;     // car wash, waterless wash, window treatment, engine cleaning and packages
        boolean containsWindowTreatment = false;    // window treatment and packages
        boolean containsBatteryReplacement = false; // aki.ganti
        boolean containsEmergencyTowing = false;    // towing.emergency
        boolean containsSpareTireRental = false;    // sparetire.emergency
        boolean containsTireRepair = false;         // tirerepair.emergency

        // Flags only ever switch from false to true, so one match anywhere in the list is enough
        // to show that category's notices.
        for(String jobKind: mJobKinds) {
            if(jobKind.equals("carwash.detailing") ||
                    jobKind.equals("goldpackage.detailing") ||
                    jobKind.equals("silverpackage.detailing") ||
                    jobKind.equals("window.silverpackage.detailing") ||
                    jobKind.equals("engine.silverpackage.detailing"))
            {
                containsCarWash = true;
            }

            // Detailing kinds count as car wash too, so they also get the faucet and hose notice.
            if(jobKind.equals("small.exterior.detailing") ||
                    jobKind.equals("medium.exterior.detailing") ||
                    jobKind.equals("large.exterior.detailing") ||
                    jobKind.equals("small.interior.detailing") ||
                    jobKind.equals("medium.interior.detailing") ||
                    jobKind.equals("large.interior.detailing") ||
                    jobKind.equals("engineroom.detailing") ||
                    jobKind.equals("small.full.detailing") ||
                    jobKind.equals("medium.full.detailing") ||
                    jobKind.equals("large.full.detailing") ||
                    jobKind.equals("small.nanoceramic.detailing") ||
                    jobKind.equals("medium.nanoceramic.detailing") ||
                    jobKind.equals("large.nanoceramic.detailing"))
            {
                containsCarWash = true;
                containsCarDetailing = true;
            }

            if(Job.isVinylWrapping(jobKind)) {
                containsVinylWrapping = true;
            }

            // The package kinds appear in several of these checks, so one package key raises up to
            // four flags at once.
            if(jobKind.equals("waterlesscarwash.detailing") ||
                    jobKind.equals("windowtreatment.detailing") ||
                    jobKind.equals("enginecleaning.detailing") ||
                    jobKind.equals("goldpackage.detailing") ||
                    jobKind.equals("silverpackage.detailing") ||
                    jobKind.equals("window.silverpackage.detailing") ||
                    jobKind.equals("engine.silverpackage.detailing"))
            {
                containsWaterlessWash = true;
            }

            if(jobKind.equals("carwash.detailing") ||
                    jobKind.equals("waterlesscarwash.detailing") ||
                    jobKind.equals("windowtreatment.detailing") ||
                    jobKind.equals("enginecleaning.detailing") ||
                    jobKind.equals("goldpackage.detailing") ||
                    jobKind.equals("silverpackage.detailing") ||
                    jobKind.equals("window.silverpackage.detailing") ||
                    jobKind.equals("engine.silverpackage.detailing"))
            {
                containsNoMovingAssist = true;
            }

            if(jobKind.equals("windowtreatment.detailing") ||
                    jobKind.equals("goldpackage.detailing") ||
                    jobKind.equals("silverpackage.detailing") ||
                    jobKind.equals("window.silverpackage.detailing") ||
                    jobKind.equals("engine.silverpackage.detailing"))
            {
                containsWindowTreatment = true;
            }

            if(jobKind.equals("aki.ganti")) {
                containsBatteryReplacement = true;
            }

            if(jobKind.equals("towing.emergency")) {
                containsEmergencyTowing = true;
            }

            if(jobKind.equals("sparetire.emergency")) {
                containsSpareTireRental = true;
            }

            if(jobKind.equals("tirerepair.emergency")) {
                containsTireRepair = true;
            }
        }

        // Every notice below is added at most once, whatever the number of matching job kinds.
        if(containsCarWash) {
            items.add(getString(R.string.tnc_needs_faucet_and_hose));
        }

        // The canopy notice and the weather notice share a condition but are added as two separate
        // list rows.
        if(containsCarDetailing || containsVinylWrapping) {
            items.add(getString(R.string.tnc_needs_canopy_and_electrical_outlet));
        }

        if(containsCarDetailing || containsVinylWrapping) {
            items.add(getString(R.string.tnc_weather_and_dust_disclaimer));
        }

        if(containsWaterlessWash) {
            items.add(getString(R.string.tnc_parking_ticket));
        }

        if(containsCarDetailing) {
            items.add(getString(R.string.tnc_cancelation_fee));
        }

        if(containsVinylWrapping) {
            items.add(getString(R.string.tnc_customer_service_will_confirm_color));
        }

        if(containsNoMovingAssist) {
            items.add(getString(R.string.tnc_no_moving_assist));
        }

        // The toll road notice is replaced by the towing one when towing is ordered too.
        if((containsSpareTireRental || containsTireRepair) && !containsEmergencyTowing) {
            items.add(getString(R.string.tnc_no_toll_road));
        }

        if(containsTireRepair) {
            items.add(getString(R.string.tnc_price_not_final));
        }

        if(containsTireRepair) {
            items.add(getString(R.string.tnc_additional_cost_per_hole));
        }

        // Towing adds three rows in a row, in this fixed order.
        if(containsEmergencyTowing) {
            items.add(getString(R.string.tnc_jabodetabek_only));
            items.add(getString(R.string.tnc_additional_charge_outside_jakarta));
            items.add(getString(R.string.tnc_cant_pickup_in_toll_road));
        }

        if(containsSpareTireRental) {
            items.add(getString(R.string.tnc_ensure_spare_tire_is_good));
            items.add(getString(R.string.tnc_additional_cost_per_tire));
        }

        // The receipt warranty row is shared: it appears once even when both spare tire rental and
        // tire repair are ordered.
        if(containsSpareTireRental || containsTireRepair) {
            items.add(getString(R.string.tnc_receipt_warranty));
        }

        if(containsBatteryReplacement) {
            items.add(getString(R.string.tnc_battery_discount));
        }

        if(containsWindowTreatment) {
            items.add(getString(R.string.tnc_no_direct_sunlight));
        }

        // An empty job list reaches here with no notices, so the adapter shows an empty list.
        final AgreementsRecyclerViewAdapter adapter = new AgreementsRecyclerViewAdapter(this, items);
        mRecyclerView.setAdapter(adapter);
    }
}

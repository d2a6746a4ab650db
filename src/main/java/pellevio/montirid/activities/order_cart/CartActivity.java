/*
 * Lists the products of the stored booking and shows the cart total in a bottom bar whose button
 * starts checkout. Data is read from CART each time it is needed: the list from the booking's
 * products, the bar from the cart groups and total, and checkout from the groups' jobs. Checkout
 * goes through an agreements screen when any job kind needs one, and onActivityResult reads that
 * screen's result to decide whether checkout follows. Deleting a product through the adapter
 * callback, or coming back from another screen, rebuilds the adapter and refreshes the bar.
 */
package pellevio.montirid.activities.order_cart;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.CART;
import pellevio.montirid.data.LOCALE;
import pellevio.montirid.helpers.Device;
import pellevio.montirid.intents.REQUEST;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.Job;
import pellevio.montirid.model.OrderGroup;
import pellevio.montirid.model.OrderJob;
import pellevio.montirid.model.ProductPayload;
import pellevio.montirid.widget.DividerItemDecoration;

public class CartActivity extends AppCompatActivity implements CartRecyclerViewAdapter.CartListener
{
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private View mSnackbarShadow;
    private FrameLayout mSnackbar;
    private TextView mSnackbarText;

    private CartRecyclerViewAdapter mRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and setTitle, so any language change it makes is in place
        // before this screen reads its resources.
        MontirApplication.updateLanguage(this);

        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_cart);

        if (toolbar != null)
        {
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null)
            {
                actionbar.setBackgroundDrawable(new ColorDrawable(0xff408deb));
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Up leaves through SEGUE.unwindSegue with RESULT.BACK rather than the default
                    // up navigation.
                    SEGUE.unwindSegue(CartActivity.this, RESULT.BACK);
                }
            });
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mSnackbarShadow = findViewById(R.id.snackbar_shadow);
        mSnackbar = (FrameLayout) findViewById(R.id.snackbar);
        mSnackbarText = (TextView) findViewById(R.id.snackbar_text);

        if (mRecyclerView != null)
        {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this));

            // The list is filled from the booking's products, while the bar reads cart groups and
            // the total, both through CART. The empty message shows only when there are no
            // products.
            ArrayList<ProductPayload> products = CART.getBooking(this).products;
            mRecyclerViewAdapter = new CartRecyclerViewAdapter(this, products, this);
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            if (products.size() > 0)
            {
                mEmptyText.setVisibility(View.GONE);
            }
            else
            {
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }

        Button actionButton = (Button) findViewById(R.id.snackbar_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                proceedToCheckout();
            }
        });

        // Sets the bar's position and total for the cart as it is at launch.
        updateSnackbar();
    }

    /**
     * Collects the kinds listed below from every job in every cart group, skipping entries with no
     * Job. If any kind is found, the agreements screen opens with them and checkout waits for its
     * result in onActivityResult. Otherwise checkout opens at once.
     */
    public void proceedToCheckout()
    {
        ArrayList<OrderGroup> groups = CART.getCart(getApplicationContext()).getGroups();
        ArrayList<String> agreements = new ArrayList<>();
        for (OrderGroup group : groups)
        {
            for (OrderJob orderJob : group.getOrderJobs())
            {
                Job job = orderJob.getJob();
                if (job != null)
                {
                    // Job kinds that require the user to accept an agreement before checkout
                    switch (job.kind)
                    {
                        case "carwash.detailing":
                        case "waterlesscarwash.detailing":
                        case "forcarwash.handwax.detailing":
                        case "forwaterlesscarwash.handwax.detailing":
                        case "windowtreatment.detailing":
                        case "small.exterior.detailing":
                        case "medium.exterior.detailing":
                        case "large.exterior.detailing":
                        case "small.interior.detailing":
                        case "medium.interior.detailing":
                        case "large.interior.detailing":
                        case "engineroom.detailing":
                        case "small.full.detailing":
                        case "medium.full.detailing":
                        case "large.full.detailing":
                        case "small.nanoceramic.detailing":
                        case "medium.nanoceramic.detailing":
                        case "large.nanoceramic.detailing":
                        case "small.gloss.fullbody.vinylwrap.detailing":
                        case "medium.gloss.fullbody.vinylwrap.detailing":
                        case "large.gloss.fullbody.vinylwrap.detailing":
                        case "small.matte.fullbody.vinylwrap.detailing":
                        case "medium.matte.fullbody.vinylwrap.detailing":
                        case "large.matte.fullbody.vinylwrap.detailing":
                        case "small.premiumgloss.fullbody.vinylwrap.detailing":
                        case "medium.premiumgloss.fullbody.vinylwrap.detailing":
                        case "large.premiumgloss.fullbody.vinylwrap.detailing":
                        case "small.premiummatte.fullbody.vinylwrap.detailing":
                        case "medium.premiummatte.fullbody.vinylwrap.detailing":
                        case "large.premiummatte.fullbody.vinylwrap.detailing":
                        case "small.supermatte.fullbody.vinylwrap.detailing":
                        case "medium.supermatte.fullbody.vinylwrap.detailing":
                        case "large.supermatte.fullbody.vinylwrap.detailing":
                        case "small.gloss.shift.fullbody.vinylwrap.detailing":
                        case "medium.gloss.shift.fullbody.vinylwrap.detailing":
                        case "large.gloss.shift.fullbody.vinylwrap.detailing":
                        case "small.matte.shift.fullbody.vinylwrap.detailing":
                        case "medium.matte.shift.fullbody.vinylwrap.detailing":
                        case "large.matte.shift.fullbody.vinylwrap.detailing":
                        case "roof.vinylwrap.detailing":
                        case "hood.vinylwrap.detailing":
                        case "wingmirror.vinylwrap.detailing":
                        case "aki.ganti":
                        case "towing.emergency":
                        case "sparetire.emergency":
                        case "tirerepair.emergency":
                        case "goldpackage.detailing":
                        case "silverpackage.detailing":
                        case "window.silverpackage.detailing":
                        case "engine.silverpackage.detailing":
                        case "enginecleaning.detailing":
                        {
                            // Adds one entry per matching job, so two jobs of the same kind add it
                            // twice. Kinds not listed add nothing, because the switch has no
                            // default.
                            agreements.add(job.kind);
                        }
                        break;
                    }
                }
            }
        }

        if (agreements.size() > 0)
        {
            SEGUE.performDisplayAgreementsSegue(this, agreements);
        }
        else
        {
            SEGUE.performCheckoutSegue(this);
        }
    }

    public void updateSnackbar()
    {
        // Converts 55dp to pixels for this screen's density. An empty cart shifts the shadow and
        // bar down by that distance, and a non-empty one puts them back at zero.
        float pixels = Device.dpToPixels(this, 55.0f);
        if (CART.getGroups(this).isEmpty())
        {
            mSnackbarShadow.setTranslationY(pixels);
            mSnackbar.setTranslationY(pixels);
        }
        else
        {
            // Runs only when at least one group exists. The total is grouped with the
            // LOCALE.INDONESIA number format and inserted into total_rp.
            Long total = CART.getTotal(this);
            mSnackbarText.setText(String.format(getString(R.string.total_rp), NumberFormat.getInstance(LOCALE.INDONESIA).format(total)));
            mSnackbarShadow.setTranslationY(0);
            mSnackbar.setTranslationY(0);
        }
    }

    /**
     * Builds a new adapter from the booking's current products instead of notifying the old one,
     * and the empty message follows the new size.
     */
    public void updateList()
    {
        ArrayList<ProductPayload> products = CART.getBooking(this).products;
        mRecyclerViewAdapter = new CartRecyclerViewAdapter(this, products, this);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        if (products.size() > 0)
        {
            mEmptyText.setVisibility(View.GONE);
        }
        else
        {
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeleteOrderProduct(ProductPayload payload)
    {
        // The product leaves CART first, so updateList and updateSnackbar read the updated
        // contents.
        CART.removeProduct(this, payload);
        updateList();
        updateSnackbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An OK from the agreements screen continues to checkout, and any other agreements result
        // falls through to the refresh. For any other request, GOTO_CONFIRMATION unwinds this
        // screen with the same result and returns without refreshing.
        if (requestCode == REQUEST.AGREEMENTS.CODE)
        {
            if (resultCode == RESULT.OK.CODE)
            {
                SEGUE.performCheckoutSegue(this);
            }
        }
        else if (resultCode == RESULT.GOTO_CONFIRMATION.CODE)
        {
            SEGUE.unwindSegue(this, RESULT.GOTO_CONFIRMATION);
            return;
        }
        // Refreshes after each result that does not unwind, since another screen may have changed
        // CART.
        updateList();
        updateSnackbar();
    }
}

/*
 * Shows a modal dialog where the user gives the order held as unrated in HISTORY a rating of one
 * to five stars, adds optional feedback and submits it. Each star click goes through
 * onRatingClick, which fills or empties stars one after another with animations and then pops up a
 * caption naming the rating. On the first pick only, it also fades in the feedback field and the
 * submit button. Submitting locks the inputs and sends an OrderRating through OrderAPI; success
 * clears the unrated order, tells the registered listener and dismisses, while an error unlocks
 * the inputs again. mRating is the state shared between the click handler and the submit handler.
 */
package pellevio.montirid.activities.order;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.api.API;
import pellevio.montirid.api.OrderAPI;
import pellevio.montirid.api.ServiceResponse;
import pellevio.montirid.data.HISTORY;
import pellevio.montirid.model.Order;
import pellevio.montirid.model.OrderRating;

public class RatingDialogFragment extends DialogFragment {
    private OnSetRatingListener mOnSetRatingListener;

    private ArrayList<Button> stars = new ArrayList<>();
    private TextView mRatingCaption;
    private LinearLayout mCollapsiblePart;
    private EditText mFeedback;
    private Button mSubmitButton;
    /**
     * Count of filled stars: 0 until the first click, then 1 to 5. It is the value sent on submit
     * and the starting point for the next star animation.
     */
    private int mRating = 0;
    private Dialog mDialog;

    //--------------
    // Factory
    //--------------
    public static RatingDialogFragment newInstance() {
        RatingDialogFragment ratingDialogFragment = new RatingDialogFragment();
        ratingDialogFragment.setArguments(new Bundle());

        return ratingDialogFragment;
    }

    //------------
    // Life cycle
    //------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        MontirApplication.updateLanguage(getActivity().getApplicationContext());

        // Read once, when the dialog is built; the submit handler later sends this order's id with
        // the rating.
        final Order order = HISTORY.getUnratedOrder();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = View.inflate(getActivity(), R.layout.fragment_rating, null);

        Button star1 = rootView.findViewById(R.id.star1);
        Button star2 = rootView.findViewById(R.id.star2);
        Button star3 = rootView.findViewById(R.id.star3);
        Button star4 = rootView.findViewById(R.id.star4);
        Button star5 = rootView.findViewById(R.id.star5);

        mRatingCaption = rootView.findViewById(R.id.rating_caption);
        mCollapsiblePart = rootView.findViewById(R.id.collapsible_part);

        mFeedback = rootView.findViewById(R.id.feedback);
        mSubmitButton = rootView.findViewById(R.id.submit_button);

        stars.add(star1);
        stars.add(star2);
        stars.add(star3);
        stars.add(star4);
        stars.add(star5);

        for (final Button star : stars) {
            // Zero-based position of the star, so star1 gives 0 and star5 gives 4; onRatingClick
            // turns it into the rating 1 to 5.
            final int starIndex = stars.indexOf(star);

            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRatingClick(starIndex);
                }
            });
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Greys out and disables every input while the request is pending, so the rating
                // can't be changed and the request can't be sent a second time.
                for (Button button : stars) {
                    button.setAlpha(0.4f);
                    button.setEnabled(false);
                }

                mFeedback.setEnabled(false);
                mSubmitButton.setEnabled(false);
                mSubmitButton.setBackgroundColor(Color.LTGRAY);

                API.ServiceCallbackListener serviceCallbackListener = new API.ServiceCallbackListener() {
                    @Override
                    public void onSuccess(ServiceResponse response) {
                        // The unrated order is cleared before the listener runs, so the listener
                        // already sees no pending order.
                        HISTORY.setUnratedOrder(null);
                        if (mOnSetRatingListener != null) {
                            mOnSetRatingListener.OnSetRating();
                        }

                        dismiss();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure every input is unlocked, so the user can retry with the same
                        // rating and feedback.
                        for (Button button : stars) {
                            button.setAlpha(1.0f);
                            button.setEnabled(true);
                        }

                        mFeedback.setEnabled(true);
                        mSubmitButton.setEnabled(true);
                        mSubmitButton.setBackgroundColor(Color.rgb(0xf0, 0x60, 0x00));
                    }
                };

                OrderRating orderRating = new OrderRating(order.id, mRating, mFeedback.getText().toString());

                OrderAPI.setOrderRatingAsync(getContext(), orderRating, serviceCallbackListener);
            }
        });

        builder.setView(rootView);

        mDialog = builder.create();
        // A tap outside the dialog does not close it.
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    //---------------
    // Event Handler
    //---------------
    private void onRatingClick(final int position) {
        // Maps the click position to a rating, e.g. the third star, position 2, gives rating 3.
        final int newRating = position + 1;
        int duration;

        if (newRating > mRating) {
            // Raising the rating fills only the stars between the old and new values, e.g. going
            // from 2 to 5 animates indexes 2, 3 and 4.
            for (int i = mRating; i < newRating; i++) {
                Button star = stars.get(i);

                Animation animation = star.getAnimation();

                // Any animation still running on the star is cancelled first, so the new one
                // replaces it instead of mixing with it.
                if (animation != null) {
                    animation.cancel();
                }

                animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The filled image is swapped in after 20% of the 300 ms run.
                        if (interpolatedTime > 0.2f) {
                            star.setBackgroundResource(R.drawable.ic_star_rate);
                        }

                        // The curve gives 1.8 at t=0, peaks near 2.03 at about t=0.32 and returns
                        // to exactly 1.0 at t=1, so the star pops and then settles back to its
                        // normal size.
                        float scale = (-2.25f * interpolatedTime * interpolatedTime + 1.45f * interpolatedTime + 1.8f);

                        // At time 0 the curve would give 1.8, so the scale is pinned to 1 there; a
                        // star waiting for its start offset keeps its normal size.
                        if (interpolatedTime <= 0) {
                            scale = 1;
                        }

                        star.setScaleX(scale);
                        star.setScaleY(scale);
                    }
                };

                // The stars start 70 ms apart: going from 2 to 5, the offsets are 0, 70 and 140
                // ms.
                animation.setStartOffset((i - mRating) * 70);
                animation.setDuration(300);
                animation.setFillAfter(true);

                star.startAnimation(animation);
            }

            // Delay before the caption animates, growing 70 ms per extra star: going from 2 to 5
            // gives 60 + 2*70 = 200 ms.
            duration = 60 + ((newRating - mRating - 1) * 70);
        } else {
            if (newRating < mRating) {
                // Lowering the rating empties stars from the highest filled one down to index
                // newRating, e.g. going from 5 to 2 empties indexes 4, 3 and 2 in that order.
                for (int i = mRating - 1; i >= newRating; i--) {
                    final Button star = stars.get(i);

                    Animation animation = star.getAnimation();

                    if (animation != null) {
                        animation.cancel();
                    }

                    animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            if (interpolatedTime > 0.5f) {
                                star.setBackgroundResource(R.drawable.ic_star_rate_lightgray);
                            }

                            // The scale works out to 2t² - 2t + 1: 1 at t=0, 0.5 at the midpoint
                            // and 1 again at t=1. Only X is scaled, so the star looks like a flip,
                            // and the grey image is swapped in at the narrowest point.
                            float scale = 2 * interpolatedTime;
                            scale = interpolatedTime * scale - scale + 1;

                            star.setScaleX(scale);
                            star.setScaleY(1);
                        }
                    };

                    // The top star starts at once and each lower one 70 ms later, e.g. from 5 down
                    // to 2, index 4 starts at 0 ms and index 3 at 70 ms.
                    animation.setStartOffset((mRating - i - 1) * 70);
                    animation.setDuration(200);
                    animation.setFillAfter(true);

                    star.startAnimation(animation);
                }

                // Going from 5 to 2 gives 100 + 2*70 = 240 ms before the caption animates.
                duration = 100 + (mRating - newRating - 1) * 70;
            } else {
                // Clicking the current rating again moves no stars; only the caption replays, with
                // no delay.
                duration = 0;
            }
        }

        Animation animation = mRatingCaption.getAnimation();

        if (animation != null) {
            animation.cancel();
        }

        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The text is set only once the animation actually runs, after its start offset;
                // until then the caption stays empty because its text is cleared below.
                if (interpolatedTime > 0) {
                    switch (newRating) {
                        case 1:
                            mRatingCaption.setText(R.string.rating_poor);
                            break;
                        case 2:
                            mRatingCaption.setText(R.string.rating_fair);
                            break;
                        case 3:
                            mRatingCaption.setText(R.string.rating_average);
                            break;
                        case 4:
                            mRatingCaption.setText(R.string.rating_good);
                            break;
                        case 5:
                            mRatingCaption.setText(R.string.rating_excellent);
                            break;
                    }

                    // The caption shrinks from 1 + 0.2 × rating down to normal size, e.g. from 2.0
                    // for five stars and from 1.2 for one star.
                    float scale = 1 + (newRating * 0.2f * (1.0f - interpolatedTime));

                    mRatingCaption.setScaleX(scale);
                    mRatingCaption.setScaleY(scale);
                }
            }
        };

        animation.setStartOffset(duration);
        animation.setDuration(300);

        mRatingCaption.setText(null);
        mRatingCaption.startAnimation(animation);

        // Runs only before the first rating, while mRating is still 0, and reveals the feedback
        // area 100 ms after the caption starts.
        if (mRating < 1) {
            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime > 0.0f) {
                        mCollapsiblePart.setVisibility(View.VISIBLE);
                    }

                    // Over the 400 ms, the submit button fades in during the first 70% and the
                    // feedback field during the last 70%, e.g. at t=0.65 the feedback alpha is
                    // 0.5.
                    if (interpolatedTime > 0.7f) {
                        mSubmitButton.setAlpha(1.0f);
                    } else {
                        mSubmitButton.setAlpha(interpolatedTime / 0.7f);
                    }

                    if (interpolatedTime < 0.3f) {
                        mFeedback.setAlpha(0);
                    } else {
                        mFeedback.setAlpha((interpolatedTime - 0.3f) / 0.7f);
                    }
                }
            };

            animation.setStartOffset(100 + duration);
            animation.setDuration(400);

            mCollapsiblePart.startAnimation(animation);
        }

        // Updated last, because every range, offset and delay above is worked out from the old
        // value.
        mRating = newRating;
    }

    //----------------
    // Public methods
    //----------------
    public void setOnSetRatingListener(OnSetRatingListener listener) {
        // Replaces any earlier listener; it is called only after a rating has been sent
        // successfully.
        mOnSetRatingListener = listener;
    }

    //-------------------------
    // Interfaces
    //-------------------------
    public interface OnSetRatingListener {
        void OnSetRating();
    }
}

/*
 * Fills a grid with the colors of one vinyl group. Each cell shows a swatch or drawable thumbnail,
 * a caption whose text color is derived to stay readable against it, a gloss or matte overlay
 * chosen from the vinyl type, and a check mark for the selected color. The color passed in at
 * construction is drawn selected when bound and reported once through onInitPickedColor. After
 * that, taps are forwarded as onPickColor with the tapped holder, and the listener decides which
 * holders to mark or unmark through updateSelection. The isInitialized flag is shared by all
 * holders of one adapter.
 */
package pellevio.montirid.activities.order_jobsubcategory;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;
import pellevio.montirid.model.VinylColor;

public class ColorPickerGroupRecyclerViewAdapter extends RecyclerView.Adapter<ColorPickerGroupRecyclerViewAdapter.ViewHolder> {

    private final OnPickColorListener mListener;
    private final ArrayList<VinylColor> mVinylColors;
    private final Context mContext;
    private final int mVinylType;
    private final VinylColor mSelectedVinylColor;
    /**
     * Once true, no later bind calls onInitPickedColor. It flips when the preselected cell first
     * binds or when the list's last color is bound, whichever comes first.
     */
    private boolean isInitialized = false;

    public interface OnPickColorListener {
        public void onInitPickedColor(ColorPickerGroupRecyclerViewAdapter.ViewHolder holder);
        public void onPickColor(ColorPickerGroupRecyclerViewAdapter.ViewHolder holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private VinylColor mVinylColor;

        private View mItemView;
        private FrameLayout mThumbnail;
        private TextView mCaption;
        private ImageView mSelected;
        private FrameLayout mGlossOverlay;
        private FrameLayout mMatteOverlay;

        public ViewHolder(View view) {
            super(view);

            mItemView = view;

            mThumbnail = (FrameLayout) view.findViewById(R.id.thumbnail);
            mCaption = (TextView) view.findViewById(R.id.caption);
            mSelected = (ImageView) view.findViewById(R.id.selected);
            mGlossOverlay = (FrameLayout) view.findViewById(R.id.gloss_overlay);
            mMatteOverlay = (FrameLayout) view.findViewById(R.id.matte_overlay);
        }

        public void bindVinylColor(VinylColor vinylColor) {
            mVinylColor = vinylColor;

            // Vinyl types with a gloss or matte finish get the matching overlay
            switch (mVinylType) {
                case 2:
                case 5:
                case 9:
                case 20:
                    mGlossOverlay.setVisibility(View.VISIBLE);
                    mMatteOverlay.setVisibility(View.GONE);
                    break;

                case 3:
                case 6:
                case 10:
                    mGlossOverlay.setVisibility(View.GONE);
                    mMatteOverlay.setVisibility(View.VISIBLE);
                    break;

                // Every branch sets both overlays, because a recycled holder would otherwise keep
                // the previous color's overlay.
                default:
                    mGlossOverlay.setVisibility(View.GONE);
                    mMatteOverlay.setVisibility(View.GONE);
                    break;
            }

            mCaption.setText(mVinylColor.name);
            // Reset on every bind so a recycled holder does not keep the dark backing set below
            // for a white drawable.
            mCaption.setBackgroundColor(Color.TRANSPARENT);

            if (mVinylColor.drawableRes != null) {
                mThumbnail.setBackgroundResource(mVinylColor.drawableRes);

                if (mVinylColor.color == Color.WHITE) {
                    // An alpha of 0x66 gives black at about 40 percent opacity behind the white
                    // caption text.
                    mCaption.setBackgroundColor(0x66000000);
                }

                mCaption.setTextColor(Color.WHITE);
            } else {
                mThumbnail.setBackgroundColor(mVinylColor.color);

                // Channels are masked out of the ARGB int, and alpha is ignored. For 0xFF3366CC:
                // r=51, g=102, b=204, avg=119, which is under 128, so the caption is lightened to
                // 0xFFCCD8F2.
                int r = (mVinylColor.color & 0x00FF0000) >> 16;
                int g = (mVinylColor.color & 0x0000FF00) >> 8;
                int b = mVinylColor.color & 0x000000FF;
                int avg = (r + g + b) / 3;

                if (avg < 128){
                    mCaption.setTextColor(lighten(r, g, b));
                } else {
                    mCaption.setTextColor(darken(r, g, b));
                }
            }

            // This is an identity comparison: a different object with equal values is not drawn as
            // selected.
            if (mSelectedVinylColor == mVinylColor) {
                mSelected.setScaleX(1.0f);
                mSelected.setScaleY(1.0f);
                itemView.setBackgroundColor(0xFFF06000);

                if (!isInitialized) {
                    mListener.onInitPickedColor(this);
                    isInitialized = true;
                }
            } else {
                // Scale 0 hides the check mark without touching its visibility, which
                // updateSelection sets to VISIBLE when picking.
                mSelected.setScaleX(0.0f);
                mSelected.setScaleY(0.0f);
                itemView.setBackgroundColor(0x00000000);
            }

            // Binding the last color also ends initialization, so a preselected cell first bound
            // after that point does not call onInitPickedColor. indexOf uses equals and returns
            // the first match.
            if (!isInitialized && mVinylColors.indexOf(mVinylColor) == mVinylColors.size() - 1) {
                isInitialized = true;
            }

            // A tap changes no selection here. The listener receives this holder and calls
            // updateSelection on it and on the previously marked one.
            mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPickColor(ViewHolder.this);
                }
            });
        }

        /**
         * Marks or unmarks this cell with an animation. Picking shows the mark, paints the orange
         * background and scales the mark from 0 to 1 over 100 ms with an overshoot. Unpicking
         * scales it from 1 to 0 over 300 ms and clears the background. applyTransformation writes
         * the scale straight onto the view, so it persists after the animation ends.
         */
        public void updateSelection(boolean selected) {
            if (selected) {
                Animation pickAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        mSelected.setScaleX(interpolatedTime);
                        mSelected.setScaleY(interpolatedTime);
                    }
                };

                mSelected.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(0xFFF06000);

                pickAnimation.setDuration(100);
                pickAnimation.setFillAfter(true);
                pickAnimation.setInterpolator(mContext, android.R.interpolator.overshoot);

                // Cancels any running pick or unpick animation on the mark before the new one
                // starts.
                mSelected.clearAnimation();
                mSelected.startAnimation(pickAnimation);
            } else {
                Animation unpickAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        float scale = 1.0f - interpolatedTime;
                        mSelected.setScaleX(scale);
                        mSelected.setScaleY(scale);
                    }
                };

                unpickAnimation.setDuration(300);
                unpickAnimation.setFillAfter(true);
                unpickAnimation.setInterpolator(mContext, android.R.interpolator.decelerate_cubic);

                mSelected.clearAnimation();
                mSelected.startAnimation(unpickAnimation);

                itemView.setBackgroundColor(0x00000000);
            }
        }

        public VinylColor getVinylColor() {
            return mVinylColor;
        }

        /**
         * Blends each channel three quarters of the way toward 255 with integer division; for
         * example, 51 becomes (51 + 765) / 4 = 204.
         */
        private int lighten (int r, int g, int b) {
            return 0xFF000000
                    | (((r + 0xFF * 3) / 4) << 16)
                    | (((g + 0xFF * 3) / 4) << 8)
                    | ((b + 0xFF * 3) / 4);
        }

        /**
         * Divides each channel by 3 with integer division; for 0xFFE0C080 (avg 181) the caption
         * becomes 0xFF4A402A.
         */
        private int darken (int r, int g, int b) {
            return 0xFF000000
            | ((r / 3) << 16)
            | ((g / 3) << 8)
            | (b / 3);
        }
    }

    /**
     * pickedVinylColor may be null, in which case no cell is drawn selected and onInitPickedColor
     * is not called. vinylType picks the overlay in bindVinylColor.
     */
    public ColorPickerGroupRecyclerViewAdapter(Context context, OnPickColorListener listener, int vinylType, ArrayList<VinylColor> vinylColors, VinylColor pickedVinylColor) {
        mContext = context;
        mListener = listener;
        mVinylType = vinylType;
        mVinylColors = vinylColors;
        mSelectedVinylColor = pickedVinylColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_color, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindVinylColor(mVinylColors.get(position));
    }

    @Override
    public int getItemCount() {
        return mVinylColors.size();
    }
}

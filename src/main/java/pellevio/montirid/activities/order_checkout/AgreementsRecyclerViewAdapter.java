/*
 * Displays the agreement notices as a vertical list, one string per row, each inflated from the
 * fragment_article layout.
 */
package pellevio.montirid.activities.order_checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pellevio.montirid.R;

class AgreementsRecyclerViewAdapter extends RecyclerView.Adapter<AgreementsRecyclerViewAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<String> mArticles;

    /**
     * Keeps the given list itself, so the notices shown are the ones in that list.
     */
    AgreementsRecyclerViewAdapter(Context context, ArrayList<String> articles) {
        mContext = context;
        mArticles = articles;
    }

    @Override
    public AgreementsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        // Inject the correct view.
        view = LayoutInflater.from(mContext).inflate(R.layout.fragment_article, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AgreementsRecyclerViewAdapter.ViewHolder holder, int position) {
        // Positions outside the list are skipped, leaving the row's old text in place.
        if(position >= 0 && position < mArticles.size()) {
            holder.bindArticle(mArticles.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mArticles.size();
    }

    /**
     * Holds the row's text view, looked up once when the row is created, so binding only sets the
     * text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mText;

        public ViewHolder(View view) {
            super(view);

            mText = (TextView) view.findViewById(R.id.text);
        }

        void bindArticle(final String text) {
            mText.setText(text);
        }
    }
}

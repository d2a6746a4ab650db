/*
 * Binds the questions of one FAQCategory to rows of a RecyclerView. Each row inflates
 * fragment_faq_question and shows the question text. On tap, a row passes its bound FAQQuestion to
 * the listener set through setOnSelectQuestionListener. A null category yields an empty list.
 */
package pellevio.montirid.activities.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pellevio.montirid.R;
import pellevio.montirid.model.FAQCategory;
import pellevio.montirid.model.FAQQuestion;

class FAQQuestionsRecyclerViewAdapter extends RecyclerView.Adapter<FAQQuestionsRecyclerViewAdapter.ViewHolder> {
    private final FAQCategory mCategory;
    private OnSelectQuestionListener mListener;

    FAQQuestionsRecyclerViewAdapter(FAQCategory category) {
        mCategory = category;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_faq_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mCategory != null) {
            // The position always falls below getItemCount, which is the size of the same
            // questions list.
            holder.bindQuestion(mCategory.questions.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mCategory != null ? mCategory.questions.size() : 0;
    }

    /**
     * Must be called before any row is tapped, because the row click handler calls mListener
     * without a null check. FAQCategoryActivity sets it right after creating the adapter.
     */
    void setOnSelectQuestionListener(OnSelectQuestionListener listener) {
        mListener = listener;
    }

    /**
     * Non-static so that its click handler can reach the adapter's mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText;
        FAQQuestion mQuestion;

        public ViewHolder(View view) {
            super(view);
            mText = (TextView) view.findViewById(R.id.text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelectQuestion(mQuestion);
                }
            });
        }

        /**
         * Stores the question together with the text. A recycled holder then reports the question
         * it now shows, not the one it was bound to earlier.
         */
        void bindQuestion(FAQQuestion question) {
            mText.setText(question.question);
            mQuestion = question;
        }
    }

    interface OnSelectQuestionListener {
        void onSelectQuestion(FAQQuestion question);
    }

}

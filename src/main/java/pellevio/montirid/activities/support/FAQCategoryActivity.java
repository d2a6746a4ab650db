/*
 * Shows the questions of one FAQ category. onCreate reads the category name from the launching
 * intent and looks it up through FAQ.getFaqBible. It hands the result to a
 * FAQQuestionsRecyclerViewAdapter, which fills the faq_questions list. The toolbar's navigation
 * button leaves the screen through SEGUE.unwindSegue with RESULT.BACK.
 */
package pellevio.montirid.activities.support;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import pellevio.montirid.MontirApplication;
import pellevio.montirid.R;
import pellevio.montirid.data.FAQ;
import pellevio.montirid.intents.RESULT;
import pellevio.montirid.intents.SEGUE;
import pellevio.montirid.model.FAQCategory;
import pellevio.montirid.model.FAQQuestion;
import pellevio.montirid.widget.DividerItemDecoration;

public class FAQCategoryActivity extends AppCompatActivity {
    private FAQQuestionsRecyclerViewAdapter mFAQQuestionsRecyclerViewAdapter;
    private RecyclerView mFAQQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes for this activity is already in place
        // when the layout is inflated.
        MontirApplication.updateLanguage(this);
        setContentView(R.layout.activity_faqcategory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button and its click handler are set up only when the layout supplies a view with
        // the toolbar id.
        if (toolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SEGUE.unwindSegue(FAQCategoryActivity.this, RESULT.BACK);
                }
            });
        }

        String categoryName = SEGUE.getCategoryName(getIntent());
        // The code below accepts a null category: the adapter then reports zero rows, and the
        // title is left as it was.
        FAQCategory category = FAQ.getFaqBible(this).getCategory(categoryName);

        mFAQQuestions = (RecyclerView) findViewById(R.id.faq_questions);
        mFAQQuestionsRecyclerViewAdapter = new FAQQuestionsRecyclerViewAdapter(category);
        mFAQQuestions.setAdapter(mFAQQuestionsRecyclerViewAdapter);
        mFAQQuestions.addItemDecoration(new DividerItemDecoration(this));

        // Must be set before any row can be tapped, because the adapter's row click handler calls
        // its listener without a null check.
        mFAQQuestionsRecyclerViewAdapter.setOnSelectQuestionListener(new FAQQuestionsRecyclerViewAdapter.OnSelectQuestionListener() {
            @Override
            public void onSelectQuestion(FAQQuestion question) {

            }
        });

        if (category != null) {
            setTitle(category.categoryTitle);
        }
    }
}

/*
 * Builds an FAQ as a fluent chain. addCategory starts a category, and withTitle,
 * containingQuestion and withAnswer act on the latest category and its latest question. Each
 * method returns this so the calls can be chained.
 */
package pellevio.montirid.model;

import java.util.ArrayList;

public class FAQBible {
    public final ArrayList<FAQCategory> categories = new ArrayList<FAQCategory>();

    public FAQBible addCategory(final String categoryName) {

        FAQCategory category = new FAQCategory(categoryName);
        categories.add(category);

        return this;
    }

    /**
     * Calling this, containingQuestion or withAnswer before any addCategory makes get(-1) throw
     * IndexOutOfBoundsException. withAnswer also needs a question to exist first.
     */
    public FAQBible withTitle(final String title) {

        FAQCategory category = categories.get(categories.size() - 1);
        category.categoryTitle = title;
        return this;
    }

    public FAQBible containingQuestion(final String question) {

        FAQCategory category = categories.get(categories.size() - 1);
        FAQQuestion questionItem = new FAQQuestion(question);
        category.questions.add(questionItem);
        return this;
    }

    public FAQBible withAnswer(final String answer) {

        FAQCategory category = categories.get(categories.size() - 1);
        FAQQuestion question = category.questions.get(category.questions.size() - 1);
        question.answer = answer;
        return this;
    }

    /**
     * Linear search by exact name. With duplicate names the first one added wins, and a null name
     * returns null.
     */
    public final FAQCategory getCategory(final String categoryName) {

        if (categoryName == null) return null;

        for (FAQCategory category : categories) {
            if (category.categoryName.equals(categoryName)) return category;
        }

        return null;
    }
}

/*
 * One FAQ section: a fixed name, a title set later by FAQBible.withTitle, and a final question
 * list that can still grow.
 */
package pellevio.montirid.model;

import java.util.ArrayList;

public class FAQCategory {
    public final String categoryName;
    public String categoryTitle;
    public final ArrayList<FAQQuestion> questions;

    public FAQCategory(final String categoryName) {
        this.categoryName = categoryName;
        questions = new ArrayList<FAQQuestion>();
    }
}

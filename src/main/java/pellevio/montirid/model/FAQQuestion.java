/*
 * One question with its answer, which stays null until FAQBible.withAnswer sets it.
 */
package pellevio.montirid.model;

public class FAQQuestion {
    public final String question;
    public String answer;

    public FAQQuestion(final String question) {
        this.question = question;
    }
}

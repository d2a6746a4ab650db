package pellevio.montirid.widget;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders ul/li as bullet lines for Html.fromHtml: each li starts a line with "• " and ends it.
 * Newer Html versions handle these tags themselves and never call this handler for them.
 */
public class UlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                output.append("• ");
            } else {
                output.append('\n');
            }
        } else if (tag.equalsIgnoreCase("ul")) {
            // A list starts on its own line.
            if (opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        }
    }
}

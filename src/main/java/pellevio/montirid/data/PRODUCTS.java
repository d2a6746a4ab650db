/*
 * Keeps the booking product lines in one static list and looks entries up by id. Both lookups scan
 * the list in order and return the first line whose id equals the argument. They give null when no
 * list has been set or nothing matches.
 */
package pellevio.montirid.data;

import java.util.ArrayList;

import pellevio.montirid.model.BookingProductCategory;
import pellevio.montirid.model.BookingProductLine;

public class PRODUCTS {
    /**
     * Null until setProductLines runs; the list passed in is kept as the same object, so later
     * changes to it show up in lookups.
     */
    static private ArrayList<BookingProductLine> LIST_PRODUCTS = null;

    static private ArrayList<BookingProductLine> getProductLines()  {
        return LIST_PRODUCTS;
    }

    static public void setProductLines(ArrayList<BookingProductLine> products)  {
        LIST_PRODUCTS = products;
    }

    static public BookingProductLine getProductLine(Integer productId)  {
        ArrayList<BookingProductLine> products = getProductLines();
        if (products != null)  {
            for (BookingProductLine p : products)  {
                if (p.id.equals(productId))  {
                    return p;
                }
            }
        }

        return null;
    }

    static public ArrayList<BookingProductCategory> getProductCategories(Integer productId)  {
        ArrayList<BookingProductLine> products = getProductLines();
        if (products != null)  {
            for (BookingProductLine p : products)  {
                if (p.id.equals(productId))  {
                    return p.getProductCategories();
                }
            }
        }

        return null;
    }
}

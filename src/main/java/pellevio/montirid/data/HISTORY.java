/*
 * Keeps order lists and the unrated order in static fields for the whole process, with no
 * persistence. Setters replace the held references and getters return them, which are null until
 * set. The active order count comes from the list when one is held, and from a stored number
 * otherwise.
 */
package pellevio.montirid.data;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import pellevio.montirid.activities.order.RatingDialogFragment;
import pellevio.montirid.model.Order;

public class HISTORY {

    private static ArrayList<Order> activeOrders;
    private static ArrayList<Order> orderHistory;
    private static Order unratedOrder;

    private static int activeOrdersCount;

    public static ArrayList<Order> getActiveOrders() {
        return HISTORY.activeOrders;
    }

    public static ArrayList<Order> getOrderHistory() {
        return HISTORY.orderHistory;
    }

    public static Order getUnratedOrder() {
        return HISTORY.unratedOrder;
    }

    public static void setActiveOrders(ArrayList<Order> orders) {
        HISTORY.activeOrders = orders;
    }
    /**
     * Empties the held list, which is the same object passed to setActiveOrders, then drops it, so
     * getActiveOrdersCount reports this count until a new list is set.
     */
    public static void setActiveOrdersCount(int count){
        HISTORY.activeOrdersCount = count;
        if(HISTORY.activeOrders != null){
            HISTORY.activeOrders.clear();
        }
        HISTORY.activeOrders = null;
    }
    public static int getActiveOrdersCount(){
        if(HISTORY.activeOrders != null){
            return HISTORY.activeOrders.size();
        }
        return HISTORY.activeOrdersCount;
    }
    public static void setOrderHistory(ArrayList<Order> orderHistory) {
        HISTORY.orderHistory = orderHistory;
    }
    public static void setUnratedOrder(Order unratedOrder){
        HISTORY.unratedOrder = unratedOrder;
    }

    /**
     * Shows a rating dialog only when an unrated order is held. Its listener does nothing, and any
     * exception while building or showing it is caught and ignored.
     */
    public static void showRatingDialog(final AppCompatActivity activity){
        if(HISTORY.unratedOrder != null) {
            try{
                RatingDialogFragment ratingDialogFragment = RatingDialogFragment.newInstance();
                ratingDialogFragment.setOnSetRatingListener(new RatingDialogFragment.OnSetRatingListener() {
                    @Override
                    public void OnSetRating() {
                    }
                });
                ratingDialogFragment.show(activity.getSupportFragmentManager(), "rating");
            }catch(Exception ex){

            }
        }
    }
}

/*
 * Keeps OrderV2 active and history lists in static fields for the whole process, null until set,
 * with no persistence.
 */
package pellevio.montirid.data;

import java.util.ArrayList;

import pellevio.montirid.model.OrderV2;

public class HISTORYV2 {

    private static ArrayList<OrderV2> activeOrders;
    private static ArrayList<OrderV2> orderHistory;
    private static OrderV2 unratedOrder;

    private static int activeOrdersCount;

    public static ArrayList<OrderV2> getActiveOrders() {
        return HISTORYV2.activeOrders;
    }

    public static ArrayList<OrderV2> getOrderHistory() {
        return HISTORYV2.orderHistory;
    }

    public static void setActiveOrders(ArrayList<OrderV2> orders) {
        HISTORYV2.activeOrders = orders;
    }
    /**
     * Clears the held list, which is the caller's own object, then drops it. The count getter then
     * returns this stored number until setActiveOrders supplies a new list, whose size takes over.
     */
    public static void setActiveOrdersCount(int count){
        HISTORYV2.activeOrdersCount = count;
        if(HISTORYV2.activeOrders != null){
            HISTORYV2.activeOrders.clear();
        }
        HISTORYV2.activeOrders = null;
    }
    public static int getActiveOrdersCount(){
        if(HISTORYV2.activeOrders != null){
            return HISTORYV2.activeOrders.size();
        }
        return HISTORYV2.activeOrdersCount;
    }
    public static void setOrderHistory(ArrayList<OrderV2> orderHistory) {
        HISTORYV2.orderHistory = orderHistory;
    }
}

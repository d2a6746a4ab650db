/*
 * Sends in-process broadcasts through LocalBroadcastManager so that components registered in the
 * same app can react to a snackbar message, a refresh of the order list, or a change to one
 * order's status. Each method logs the event, builds an Intent whose action string receivers must
 * filter on exactly, attaches any extras, and dispatches it to receivers registered for that
 * action.
 */
package pellevio.montirid.intents;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class BROADCAST {

    public static void broadcastSnackbar(Context context, String msg) {
        Log.d("BROADCAST", "Snackbar: " + msg);
        Intent intent = new Intent("message");
        intent.putExtra("message", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastOrdersUpdated(Context context) {
        Log.d("BROADCAST", "Orders Updated");
        Intent intent = new Intent("orders-updated");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastOrderStatusChanged(Context context, int orderId, String status) {
        Log.d("BROADCAST", "Order " + orderId + "'s status updated to " + status);
        Intent intent = new Intent("order-status-changed");
        intent.putExtra("orderId", orderId);
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

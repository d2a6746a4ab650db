package pellevio.montirid.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that listens to app-local broadcasts (see intents/BROADCAST) while it is in the
 * foreground. Each action from getBroadcastFilters gets the receiver returned by
 * getBroadcastReceiverFor; a null receiver means the action is not listened to.
 */
public abstract class NotifiableActivity extends AppCompatActivity {

    private final List<BroadcastReceiver> mRegisteredReceivers = new ArrayList<>();

    protected abstract List<String> getBroadcastFilters();

    protected abstract BroadcastReceiver getBroadcastReceiverFor(String action);

    protected abstract Context getContext();

    /**
     * Receivers are registered from onResume to onPause, the same span in which the screens poll
     * the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    protected void onPause() {
        unregisterReceivers();
        super.onPause();
    }

    private void registerReceivers() {
        unregisterReceivers();

        List<String> filters = getBroadcastFilters();
        if (filters == null) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        for (String action : filters) {
            if (action == null) {
                continue;
            }
            BroadcastReceiver receiver = getBroadcastReceiverFor(action);
            if (receiver != null) {
                manager.registerReceiver(receiver, new IntentFilter(action));
                mRegisteredReceivers.add(receiver);
            }
        }
    }

    private void unregisterReceivers() {
        if (mRegisteredReceivers.isEmpty()) {
            return;
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        for (BroadcastReceiver receiver : mRegisteredReceivers) {
            manager.unregisterReceiver(receiver);
        }
        mRegisteredReceivers.clear();
    }
}

package pellevio.montirid.widget;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The broadcast actions a NotifiableActivity listens to, for example
 * new BroadcastFilters("orders-updated").
 */
public class BroadcastFilters extends ArrayList<String> {

    public BroadcastFilters(String... actions) {
        super(Arrays.asList(actions));
    }
}

package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Ids of the log groups that can be switched on and off one by one; the cloud log of this app has
 * only its main group, which is always on.
 */
public final class LogGroupSwitches {

    public static List<Long> getIds() {
        return Collections.emptyList();
    }
}

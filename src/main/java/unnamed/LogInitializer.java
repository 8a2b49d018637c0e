package unnamed;

import android.content.Context;

/**
 * Starts the cloud log from a configured request: the recorder writes into its log folder and
 * uploads through the request's two callbacks.
 */
public final class LogInitializer {

    public static void start(Context context, CloudRequest request) {
        LocationDispatcher.start(request, new CloudRequest.NetworkForwarder(request), new CloudRequest.RecordNetworkForwarder(request));
    }
}

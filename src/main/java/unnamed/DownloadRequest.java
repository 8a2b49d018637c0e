package unnamed;

import com.autonavi.core.network.inter.request.HttpRequest;

/**
 * A request for a file to download.
 */
public abstract class DownloadRequest extends HttpRequest {
}

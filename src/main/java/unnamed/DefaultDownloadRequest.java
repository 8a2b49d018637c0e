package unnamed;

/**
 * A plain GET of the file at the URL.
 */
public class DefaultDownloadRequest extends DownloadRequest {
}

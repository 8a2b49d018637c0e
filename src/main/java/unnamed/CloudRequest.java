package unnamed;

import android.util.LongSparseArray;

import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.inter.IALCNetwork;
import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

/**
 * Holds the state of one cloud request. Its accessors are static and take the instance, and each
 * setter returns the value it just stored.
 */
public final class CloudRequest {
	IALCCloudStrategy cloudStrategy;
	IALCCloudStrategy fallbackStrategy;
	String serverUrl;
	String requestBody;
    long startTime;
    int mode;
    private static int maxCount = 20;
    /**
     * The cache limit is 150 * 1024 = 153600.
     */
    private static int maxCache = 150*1024;
    private SyncCallback syncCallback;
    NetworkCallback networkCallback;
    LongSparseArray pendingRequests;
    int retryCount;
    int statusCode;
    int errorCode;
    boolean pending;
    
    public CloudRequest(){
    	pending=false;
    	retryCount=0;
    	startTime=0;
    	// A new request starts with mode 3, not pending, no retries and a start time of 0.
    	mode=3;
    	// Created here, so pendingRequests is never null after construction.
    	pendingRequests = new LongSparseArray();
    }
    
    public static final class RequestHolder{
    	public CloudRequest request;
    	public RequestHolder(){
    		// Each holder owns its own new request, so holders never share state.
    		request=new CloudRequest();
    	}
    }
    
    
    //following get,set is get and set internal parameter
    public static int getMaxCount() {
		return maxCount;
	}
	public static int getMaxCache() {
		return maxCache;
	}
    public static NetworkCallback setNetworkCallback(CloudRequest cloudRequest, NetworkCallback networkCallback) {
		cloudRequest.networkCallback = networkCallback;
		return networkCallback;
	}
    public static SyncCallback getSyncCallback(CloudRequest cloudRequest) {
		return cloudRequest.syncCallback;
	}
    public static SyncCallback setSyncCallback(CloudRequest cloudRequest,
			SyncCallback syncCallback) {
    	cloudRequest.syncCallback=syncCallback;
		return syncCallback;
	}
    /**
     * This always returns false, which matches the value just written to pending.
     */
    public static boolean clearPending(CloudRequest cloudRequest) {
    	cloudRequest.pending=false;
		return false;
	}
    public static int getStatusCode(CloudRequest cloudRequest) {
   		return cloudRequest.statusCode;
   	}
    public static int setStatusCode(CloudRequest cloudRequest, int statusCode) {
		return cloudRequest.statusCode = statusCode;
	}
    public static int getErrorCode(CloudRequest cloudRequest) {
		return cloudRequest.errorCode;
	}
    public static int setErrorCode(CloudRequest cloudRequest, int errorCode) {
		return cloudRequest.errorCode = errorCode;
	}
    public static String getServerUrl(CloudRequest cloudRequest) {
    	return cloudRequest.serverUrl;
    }
    public static String setServerUrl(CloudRequest cloudRequest,
			String serverUrl) {
    	cloudRequest.serverUrl=serverUrl;
		return serverUrl;
	}
    public static String getRequestBody(CloudRequest cloudRequest) {
    	return cloudRequest.requestBody;
    }
    public static String setRequestBody(CloudRequest argRequest,
			String body) {
    	argRequest.requestBody=body;
		return body;
	}
    public static IALCCloudStrategy setCloudStrategy(CloudRequest cloudRequest,
            IALCCloudStrategy cloudStrategy) {
		cloudRequest.cloudStrategy = cloudStrategy;
		return cloudStrategy;
	}
    public static IALCCloudStrategy setFallbackStrategy(CloudRequest cloudRequest,
			IALCCloudStrategy fallbackStrategy) {
		cloudRequest.fallbackStrategy=fallbackStrategy;
		return fallbackStrategy;
	}

	/**
	 * This has the same signature as SyncCallback. RecordNetworkForwarder calls this one, and
	 * NetworkForwarder calls SyncCallback.
	 */
	public interface NetworkCallback {
		String requestSynchronous(String serverUrl, String requestBody);
	}
	public interface SyncCallback {
		String requestSynchronous(String serverUrl, String requestBody);
	}

	/**
	 * The log library's network: hands each upload to the request's SyncCallback.
	 */
	static final class NetworkForwarder implements IALCNetwork {
		final CloudRequest request;
				
		NetworkForwarder(CloudRequest request){
			this.request=request;
		}
		
		@Override
		public final String requestSynchronous(String serverUrl, String requestBody) {
			
			// The callback is read on every call, so a later setSyncCallback takes effect at once. If
			// none is set, the next line throws NullPointerException.
			final CloudRequest.SyncCallback callback = CloudRequest.getSyncCallback(request);
			return callback.requestSynchronous(serverUrl,requestBody);
		}
		
	}

	/**
	 * The log library's record network: hands each upload to the request's NetworkCallback.
	 */
	static final class RecordNetworkForwarder implements IALCRecordNetwork {
		final CloudRequest request;
		
		RecordNetworkForwarder(CloudRequest request){
			this.request=request;
		}
		
		@Override
		public final String requestSynchronous(String serverUrl,
				int httpMethod, String params, int timeOut) {
			
			// httpMethod and timeOut are ignored, and only the URL and params reach
			// networkCallback, which is read at call time.
			return request.networkCallback.requestSynchronous(serverUrl, params);
		}

	}
}

/*
 * Collects the settings a log-upload client needs and bridges the log library's network interfaces
 * to two upload callbacks. The settings are two cloud strategies, a product name, a log directory,
 * count and size limits, and the callbacks. Fields are read and written through static helpers
 * that take the instance as their first argument. NetworkForwarder and RecordNetworkForwarder each
 * keep a reference to one CloudRequest and look up its callback on every upload. So the callbacks
 * can be installed after the forwarders are built, but must be in place before the first upload.
 */
package unnamed;

import android.util.LongSparseArray;

import com.autonavi.minimap.alc.inter.IALCCloudStrategy;
import com.autonavi.minimap.alc.inter.IALCNetwork;
import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

public final class CloudRequest {
	IALCCloudStrategy cloudStrategy;
	IALCCloudStrategy allInCloudStrategy;
	String productName;
	String logDir;
    long startTime;
    int mode;
    /**
     * The defaults 20 and 150*1024 = 153600 are only exposed by the static getters; nothing shown
     * copies them into an instance, whose maxLogCount and maxLogSize start at 0 until set.
     */
    private static int defaultMaxLogCount = 20;
    private static int defaultMaxLogSize = 150*1024;
    private SyncCallback syncCallback;
    NetworkCallback networkCallback;
    LongSparseArray pendingRequests;
    int retryCount;
    int maxLogCount;
    int maxLogSize;
    boolean pending;
    
    /**
     * Sets mode to 3 and starts with no pending flag and a zero start time; the strategies, names,
     * directory and both callbacks stay null until the static setters fill them.
     */
    public CloudRequest(){
    	pending=false;
    	retryCount=0;
    	startTime=0;
    	mode=3;
    	pendingRequests = new LongSparseArray();
    }
    
    /**
     * Each holder builds its own fresh CloudRequest, so two holders never share settings.
     */
    public static final class RequestHolder{
    	public CloudRequest request;
    	public RequestHolder(){
    		request=new CloudRequest();
    	}
    }
    
    
    //following get,set is get and set internal parameter
    public static int getDefaultMaxLogCount() {
		return defaultMaxLogCount;
	}
	public static int getDefaultMaxLogSize() {
		return defaultMaxLogSize;
	}
    /**
     * Like the other setters, stores the value on the given instance and returns that same value,
     * so a call can stand inside an expression.
     */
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
     * Resets the flag and returns false, the value just stored.
     */
    public static boolean clearPending(CloudRequest cloudRequest) {
    	cloudRequest.pending=false;
		return false;
	}
    public static int getMaxLogCount(CloudRequest cloudRequest) {
   		return cloudRequest.maxLogCount;
   	}
    public static int setMaxLogCount(CloudRequest cloudRequest, int maxLogCount) {
		return cloudRequest.maxLogCount = maxLogCount;
	}
    public static int getMaxLogSize(CloudRequest cloudRequest) {
		return cloudRequest.maxLogSize;
	}
    public static int setMaxLogSize(CloudRequest cloudRequest, int maxLogSize) {
		return cloudRequest.maxLogSize = maxLogSize;
	}
    public static String getProductName(CloudRequest cloudRequest) {
    	return cloudRequest.productName;
    }
    public static String setProductName(CloudRequest cloudRequest,
			String productName) {
    	cloudRequest.productName=productName;
		return productName;
	}
    public static String getLogDir(CloudRequest cloudRequest) {
    	return cloudRequest.logDir;
    }
    public static String setLogDir(CloudRequest argRequest,
			String logDir) {
    	argRequest.logDir=logDir;
		return logDir;
	}
    public static IALCCloudStrategy setCloudStrategy(CloudRequest cloudRequest,
            IALCCloudStrategy cloudStrategy) {
		cloudRequest.cloudStrategy = cloudStrategy;
		return cloudStrategy;
	}
    public static IALCCloudStrategy setAllInCloudStrategy(CloudRequest cloudRequest,
			IALCCloudStrategy allInCloudStrategy) {
		cloudRequest.allInCloudStrategy=allInCloudStrategy;
		return allInCloudStrategy;
	}

	/**
	 * This has the same signature as SyncCallback. RecordNetworkForwarder calls this one, and
	 * NetworkForwarder calls SyncCallback.
	 */
	public interface NetworkCallback {
		String requestSynchronous(String content, String groupName);
	}
	public interface SyncCallback {
		String requestSynchronous(String content, String groupName);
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
		public final String requestSynchronous(String content, String groupName) {
			
			// The callback is looked up per call, so replacing the request's SyncCallback later
			// redirects subsequent uploads; it must be set before any upload reaches here.
			final CloudRequest.SyncCallback callback = CloudRequest.getSyncCallback(request);
			return callback.requestSynchronous(content,groupName);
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
		public final String requestSynchronous(String content,
				int httpMethod, String groupName, int timeOut) {
			
			// httpMethod and timeOut are ignored, and only the content and group name reach
			// networkCallback, which is read at call time.
			return request.networkCallback.requestSynchronous(content, groupName);
		}

	}
}

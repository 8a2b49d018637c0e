package unnamed;

import com.autonavi.minimap.alc.inter.IALCNetwork;

final class CloudRequest$1 implements IALCNetwork {
	final CloudRequest request;
			
	CloudRequest$1(CloudRequest request){
		this.request=request;
	}
	
	@Override
	public final String requestSynchronous(String serverUrl, String requestBody) {
		
		// The callback is read on every call, so a later setSyncCallback takes effect at once. If
		// none is set, the next line throws NullPointerException.
		final CloudRequest.SyncCallback callback = CloudRequest.getSyncCallback(request);
		String returnRequest = callback.requestSynchronous(serverUrl,requestBody);
		
		return returnRequest;
	}
	
}

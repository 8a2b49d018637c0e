package unnamed;

import com.autonavi.minimap.alc.inter.IALCRecordNetwork;

final class CloudRequest$2 implements IALCRecordNetwork {
		final CloudRequest request;
		
		CloudRequest$2(CloudRequest request){
			this.request=request;
		}
		
		@Override
		public final String requestSynchronous(String serverUrl,
				int httpMethod, String params, int timeOut) {
			
			// httpMethod and timeOut are ignored, and only the URL and params reach
			// networkCallback, which is read at call time.
			String callbackRequest=request.networkCallback.requestSynchronous(serverUrl, params);
	
			return callbackRequest;
		}

}

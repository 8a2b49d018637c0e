/*
 * Holds one order's route data: car, user, route id, and a state starting at 0.
 */
package unnamed;

import com.amap.sctx.CarInfo;
import com.amap.sctx.UserInfo;

public final class PassengerRouteInfo {
	public CarInfo carInfo;
	public UserInfo userInfo;
	public int state;
	public String routeId;
	public String orderId;
	public PassengerRouteInfo(String orderId) {
		super();
		this.state = 0;
		this.orderId = orderId;
	}
}

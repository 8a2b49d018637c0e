/*
 * Keeps the passenger-side route selection for one order: candidate paths live in selectRoute, are
 * drawn on routeOverlay, and route requests go out through sender on a background thread. The
 * constructor starts a HandlerThread whose handler reacts to three message codes: it binds a route
 * id to the order, asks for routes between startPoint and endPoint, or pushes a select-path trace.
 * updateSelectRoute takes new route data only while orderState is 3, fills in a default path when
 * none is given, prunes paths, sets currentRouteId and redraws. FocusListener records the route
 * the overlay focuses so the next update can restore that focus.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.col.trace.NaviPathDetail;
import com.amap.api.col.trace.RouteStore;
import com.amap.api.col.trace.RouteOverlay;
import com.amap.api.col.trace.RouteFocusListener;
import com.amap.api.col.trace.TraceUploader;
import com.amap.api.col.trace.PushJsonBuilder;
import com.amap.api.col.trace.RouteCalc;
import com.amap.api.col.trace.RouteBind;
import com.amap.api.col.trace.DebugLog;
import com.amap.api.col.trace.MessageFactory;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

public final class PassengerSelectRouteManager {
	private boolean initialized;
	public AMap map;
	public Context context;
	/**
	 * Starts at 0, which matches neither the enabled value 1 nor the disabled value -1, so
	 * updateSelectRoute skips the listener hand-off until this is set to 1.
	 */
	public int selectState;
	public TraceUploader sender;
	PassengerRouteManager ownerManager;
	private int refreshTime;
	public String orderId;
	private int refreshDistance;
	public RouteOverlay routeOverlay;
	String currentRouteId;
	private int maxDistance;
	public String focusedRouteId;
	public int selectStateEnabled;
	public HandlerThread refreshThread;
	public int selectStateDisabled;
	private Handler refreshHandler;
	public RouteStore selectRoute;
	private int retryLimit;
	public LatLng startPoint;
	public LatLng endPoint;
	public FocusListener focusListener;
	public RefreshCallback callback;
	/** A route selection under way, which a teardown cancels. */
	public TimerTask selectionTask;
	private int defaultSelectState;
	public BitmapResources overlayOptions;
	public SelectStateListener selectStateListener;
	public BitmapResources bitmapResources;
	private final String defaultRouteId;
	private final String currentRouteLabel;
	long lastUpdateTime;
	int orderState;
	
	/**
	 * Every limit starts at 100 and both route ids start at the default id, which
	 * updateSelectRoute treats as nothing focused. The handler reads orderId, startPoint, endPoint
	 * and orderState when a message is handled. If creating the thread or handler throws, the
	 * stack trace is printed and construction still completes.
	 */
	PassengerSelectRouteManager(PassengerRouteManager ownerManager, Context context, TraceUploader sender, BitmapResources overlayOptions, RefreshCallback callback) {
		this.refreshDistance = 100;
		this.refreshTime = 100;
		this.retryLimit = 100;
		this.maxDistance = 100;
		this.routeOverlay = null;
		this.defaultRouteId = "select_route_only_one_000001";
		this.currentRouteLabel = "\u5f53\u524d\u8def\u7ebf";
		this.currentRouteId = defaultRouteId;
		this.focusedRouteId = defaultRouteId;
		this.selectStateListener = null;
		this.defaultSelectState = 0;
		this.selectStateEnabled = 1;
		this.selectStateDisabled = -1;
		this.selectState = defaultSelectState;
		this.initialized = false;
		this.ownerManager = ownerManager;
		this.context = context;
		this.overlayOptions = overlayOptions;
		this.sender = sender;
		this.callback = callback;
		this.selectRoute = new RouteStore();
		this.focusListener = new FocusListener();
		try {
			this.refreshThread = new HandlerThread("PassengerSelectRefreshThread");
			this.refreshThread.start();
			this.refreshHandler = new Handler(this.refreshThread.getLooper()) {
				@Override
				public final void handleMessage(Message message) {
					switch (message.what) {
						// Binds the route id carried in obj to the order; the order status is
						// orderState while an owner manager is attached, otherwise 0.
						case 1007: {
							String routeId = (String) message.obj;
							if(PassengerSelectRouteManager.this.sender != null) {
								RouteBind routeBind = new RouteBind();
								routeBind.setOrderId(orderId);
								routeBind.setRouteId(routeId);

								if(PassengerSelectRouteManager.this.ownerManager != null) {
									routeBind.setOrderStatus(orderState);
								} else {
									routeBind.setOrderStatus(0);
								}
								PassengerSelectRouteManager.this.sender.calculateRouteForSelect(routeBind);
							}
						} break;
						// Asks sender for routes between the current start and end points for this
						// order.
						case 1006: {
							if(PassengerSelectRouteManager.this.sender != null) {
								RouteCalc routeCalc = new RouteCalc(startPoint, endPoint);
								routeCalc.setOrderId(orderId);
								PassengerSelectRouteManager.this.sender.calculateRouteForSelect(routeCalc);
							}
						} break;
						// Pushes a select-path trace for the route id in obj, tagged with a fresh
						// random UUID.
						case 1005: {
							String routeId = (String) message.obj;
							if(PassengerSelectRouteManager.this.sender != null) {
								String traceJson = PushJsonBuilder.buildSelectPathJson(routeId, UUID.randomUUID().toString(), 0, 0, "select route");
								PassengerSelectRouteManager.this.sender.sendSctxTraceAsync(traceJson, 1);
							}
						} break;
					}
				}
			};
			return;
		}
		catch(Throwable throwable) {
			throwable.printStackTrace();
			return;
		}
	}
	
	/**
	 * Codes 0 and 10000 count as success and report 3003; any other code, such as 1, reports 3004.
	 */
	static void reportRouteResult(int resultCode, String resultMessage) {
		if (DebugLog.enabled) {
			DebugLog.trace("\u4e58\u5ba2\u7aef\u9009\u8def\u63a8\u9001\u7ed9\u53f8\u673a\u7aef\u7ed3\u679c\u56de\u4f20\uff1a" + resultCode + " " + resultMessage);
		}
		
		boolean success = resultCode == 0 || resultCode == 10000;
		ResultMessages.report(success ? 3003 : 3004);
		return;
	}
	
	final void updateSelectRoute(RouteStore routeStore, boolean isRouteUpdate) {
		// Only orderState 3 accepts route data; any other state leaves the stored route and
		// overlay untouched.
		if (this.orderState != 3) {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerSelectRouteManager updateSelectRoute return when wrong mOrderState : " + this.orderState);
			}
			
			return;
		}
		else {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerSelectRouteManager updateSelectRoute isRouteUpdate : " + isRouteUpdate);
			}
			
			if (routeStore == null) {
				return;
			}
			
			List<NaviPathDetail> highLightedNaviPaths = routeStore.getPaths();
			// When the store has points but no paths, one selected path is built from its points,
			// traffic, distance, time, toll and light count under the default route id, with a
			// fixed label when the store gives none.
			if(routeStore.getPoints() != null && routeStore.getPoints().size() != 0) {
				if(highLightedNaviPaths == null || highLightedNaviPaths.size() == 0) {
					highLightedNaviPaths = new ArrayList<>();
					final NaviPathDetail naviPath = new NaviPathDetail();
					naviPath.setRouteId(defaultRouteId);
					naviPath.setSelected(true);
					naviPath.setPoints(routeStore.getPoints());
					naviPath.setTrafficStatus(routeStore.getTraffic());
					naviPath.setDistance(routeStore.getRemainingDistance());
					naviPath.setEstimatedTime(routeStore.getRemainingTime());
					naviPath.setTollCost(routeStore.getTollCost());
					naviPath.setTrafficLightCount(routeStore.getTrafficLightCount());
					String routeTag = routeStore.getLabel();
					if(TextUtils.isEmpty(routeTag)) {
						routeTag = currentRouteLabel;
					}
					naviPath.setLabel(routeTag);
					highLightedNaviPaths.add(naviPath);
				}
			}
			
			boolean pathValid = highLightedNaviPaths != null && highLightedNaviPaths.size() > 0;
			// On an update the stored points are replaced, while the paths are replaced only when
			// at least one exists, so an update without paths keeps the earlier ones.
			if(selectRoute != null && isRouteUpdate) {
				selectRoute.setPoints(routeStore.getPoints());
				if(pathValid) {
					selectRoute.setPaths(highLightedNaviPaths);
				}
			}
			
			if(routeOverlay != null) {
				// A focused id still equal to the default means FocusListener has reported
				// nothing, so no focus is restored.
				if(!defaultRouteId.equals(focusedRouteId)) {
					routeOverlay.focusRoute(focusedRouteId);
				}
				routeOverlay.setMultiRoute(false);
			}

			// drop the routes the vehicle is no longer on
			if(selectRoute != null && selectRoute.getPosition() != null && selectRoute.getPaths() != null) {
				int pathCount = selectRoute.getPaths().size();
				boolean shouldRefreshSelectRoute = false;
				List<NaviPathDetail> validPaths = null;
				boolean pathRemoved = false;
				NaviPathDetail selectedPath;
				// A path is kept when locateOnPath finds the current position on its points.
				// Example: paths A (selected), B and C with only B and C located leave [B, C], and
				// B becomes selected. If no path is located the paths stay as they were; if every
				// path is located nothing changes.
				for(int i = 0; i < pathCount; i++) {
					selectedPath = selectRoute.getPaths().get(i);
					if(selectedPath != null) {
						if(MessageFactory.locateOnPath(selectedPath.getPoints(), selectRoute, isRouteUpdate, false) != null) {
							if(validPaths == null) {
								validPaths = new ArrayList<NaviPathDetail>();
							}
							
							if(DebugLog.enabled) {
								DebugLog.log("PassengerSelectRouteManager addNaviPath "+selectedPath.getRouteId());
							}
							validPaths.add(selectedPath);
						} else {
							if(selectedPath.isSelected()) {
								pathRemoved = true;
							}
							
							shouldRefreshSelectRoute = true;
							if(DebugLog.enabled) {
								String log = "PassengerSelectRouteManager setRouteInfos 删除路线，因为车辆不在改路线上 routeId " + selectedPath.getRouteId();
								DebugLog.log(log);
							}
						}
					}
				}
				
				if(shouldRefreshSelectRoute && validPaths != null && validPaths.size() != 0) {
					if(pathRemoved) {
						validPaths.get(0).setSelected(true);
					}

					selectRoute.setPaths(validPaths);
					// Forcing an update makes the redraw and the listener hand-off treat the
					// pruned list as new route data.
					isRouteUpdate = true;
				}
			}

			// 给 currentRouteId 赋值 routeId
			if(isRouteUpdate && highLightedNaviPaths != null && highLightedNaviPaths.size() > 0) {
				// The id comes from the first incoming or synthesized path, even when pruning has
				// changed selectRoute's paths.
				NaviPathDetail selectedPath = highLightedNaviPaths.get(0);
				if(selectedPath != null) {
					currentRouteId = selectedPath.getRouteId();
					if(DebugLog.enabled) {
						DebugLog.log("PassengerSelectRouteManager setmCurrentRouteId  "+currentRouteId);
					}
				}
			}
			
			if(routeOverlay != null) {
				routeOverlay.drawRoute(selectRoute, isRouteUpdate, false, false);
			}

			// The timestamp is taken after drawing, whether or not the select state allows the
			// hand-off.
			lastUpdateTime = System.currentTimeMillis();
			if(this.selectState != selectStateEnabled) {
				if(DebugLog.enabled) {
					DebugLog.log("PassengerSelectRouteManager setRouteInfos do not callback to user  when select_state is disable");
				}
				
				return;
			}
			
			if(selectStateListener == null || selectRoute == null || !isRouteUpdate) {
				return;
			}
			
			// The paths are handed to MessageFactory.toNaviPathInfos only when a listener is set and this was a route
			// update.
			MessageFactory.toNaviPathInfos(selectRoute.getPaths());
			return;
		}
	}
	
	public final class FocusListener implements RouteFocusListener {
		
		private FocusListener() {
		}
		
		@Override
		public final void onFocusRoute(NaviPathDetail naviPath) {
			// A null path leaves focusedRouteId unchanged; a recorded id is refocused on the next
			// updateSelectRoute unless it is the default.
			if (naviPath != null) {
				focusedRouteId = naviPath.getRouteId();
				if (DebugLog.enabled) {
					DebugLog.log("Route onFocusRoute by DriveRoutePolylineFocusListener, routeID is " + naviPath.getRouteId());
				}
			}
			return;
		}
	}
	
	public interface SelectStateListener {
	}
	
	public interface RefreshCallback {
		void onRefresh();
	}
}

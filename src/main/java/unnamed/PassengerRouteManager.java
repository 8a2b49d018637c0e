/*
 * Keeps a passenger's map view of a ride order in step with the server. A background HandlerThread
 * runs a self-rescheduling track query (message 1001), route-change uploads (1003), walk-route
 * requests (1005) and passenger location uploads (1006). PushListener receives results and
 * connection events from TraceUploader and dispatches them by result type. Track results flow
 * through handleRouteTrackResult into the shared RouteStore, which RouteOverlay draws and whose
 * figures reach RouteStatusListener. setOrderState drives the lifecycle: states 1, 2, 3 and 5
 * start an immediate poll, and state 4 stops location, push and polling. The strings routeTime,
 * trafficTime and routeItemsTime hold the latest time stamps returned by the server and are sent
 * back in each query.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col.trace.ErrorReporter;
import com.amap.api.col.trace.RouteChangeCache;
import com.amap.api.col.trace.TrafficSegment;
import com.amap.api.col.trace.NaviPathDetail;
import com.amap.api.col.trace.RouteStore;
import com.amap.api.col.trace.TrafficSpan;
import com.amap.api.col.trace.RouteWayPoint;
import com.amap.api.col.trace.ExtraInfo;
import com.amap.api.col.trace.DeviceLocator;
import com.amap.api.col.trace.RouteOverlay;
import com.amap.api.col.trace.RouteFocusListener;
import com.amap.api.col.trace.TraceUploader;
import com.amap.api.col.trace.PushError;
import com.amap.api.col.trace.RouteSelectInfo;
import com.amap.api.col.trace.RouteLinkList;
import com.amap.api.col.trace.TrackQuery;
import com.amap.api.col.trace.RouteTrackResult;
import com.amap.api.col.trace.OrderChangeUpload;
import com.amap.api.col.trace.OrderChange;
import com.amap.api.col.trace.DebugLog;
import com.amap.api.col.trace.MessageFactory;
import com.amap.api.col.trace.PrefsStore;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PassengerRouteManager {
	/**
	 * Polling intervals in milliseconds: the fast one follows an order or route change, the normal
	 * one is the default, and the slow one follows repeated order-id mismatches.
	 * fastRefreshInterval also sets the minimum gap between passenger location uploads.
	 */
	private static int fastRefreshInterval = 3000;
	private static int normalRefreshInterval = 10000;
	private static int slowRefreshInterval = 60000;
	/**
	 * How long, in milliseconds, a requested way point, pickup or destination change may stay
	 * unconfirmed before handleRouteTrackResult reports it as failed.
	 */
	private static int changeTimeout = 120000;
	public static PassengerRouteManager instance;
	private SCTXInfoWindow infoWindow;
	private String uploadTime;
	/**
	 * Parsed form of the last driver upload time from the server. Any value below 1000 counts as
	 * unset.
	 */
	private long uploadTimestamp;
	private List<LatLng> walkRoutePoints;
	private long routeStartTime;
	private LatLng passengerPosition;
	/**
	 * The last fix queued for upload. Its time gates the next upload.
	 */
	private Inner_3dMap_location lastUploadedLocation;
	public RouteStatusListener routeStatusListener;
	public LatLng startPoint;
	public LatLng pickupPosition;
	public LatLng destinationPosition;
	public int orderState;
	public UserInfo userInfo;
	public RouteOverlay routeOverlay;
	public PositionProvider positionProvider;
	public DeviceLocator locationSource;
	public String orderId = "";
	public PushListener pushListener = null;
	/**
	 * Threshold passed to checkDownMode for both the order-id mismatch count and the empty route
	 * count. A value of 0 turns that handling off.
	 */
	private int downModeTryLimit = 10;
	/**
	 * Written from setOrderState and the response path, and read by the handler thread each time
	 * it reschedules the next poll, hence volatile.
	 */
	public volatile int refreshInterval = normalRefreshInterval;
	/**
	 * Counts responses that leave the route empty while the order state is 1 or 3. It is reset
	 * only when a local route gives way to a server route.
	 */
	private int emptyRouteCount = 0;
	/**
	 * Counts responses with code 2001. It is reset by resetRetryState, or by the first other
	 * response once it has reached 10.
	 */
	private int orderIdMismatchCount = 0;
	// 0: 普通订单, 1: 拼车订单
	public int orderType = 0;
	public AMap.ImageInfoWindowAdapter infoWindowAdapter = null;
	/**
	 * All time strings must hold digits only, because requestRouteTrack and
	 * updateRouteFromResponse parse them as numbers.
	 */
	private final String defaultTime;
	private String routeTime;
	private String trafficTime;
	private String routeItemsTime;
	/**
	 * Milliseconds between the last two driver uploads, as derived from the server's upload times.
	 * It starts at 10000 and is handed to RouteOverlay on every drawRoute.
	 */
	private int uploadInterval;
	/**
	 * Way points currently drawn. In the carpool case they are other riders' pickup and drop-off
	 * points, otherwise they come from ExtraInfo.
	 */
	private List<RouteWayPoint> wayPoints;
	/**
	 * Way points the passenger wants. refreshRoute compares them with the cached ones to decide
	 * whether to upload a change.
	 */
	private List<LatLng> pendingWayPoints;
	private int maxAccuracy;
	private boolean walkRouteEnabled;
	private boolean fastRefreshPending;
	/**
	 * Each change time is -1 when no change of that kind is waiting for confirmation. Otherwise it
	 * holds the wall-clock time at which the change was sent.
	 */
	private long wayPointChangeTime;
	private long destinationChangeTime;
	private long pickupChangeTime;
	/**
	 * Set once a server route is accepted and cleared by push data type "0_2". onDataType uses it
	 * to decide whether polling may slow to 30 s.
	 */
	private boolean routeReceived;
	/**
	 * Set on push disconnect so that onConnected knows to poll once on reconnect.
	 */
	private boolean pushDisconnected;
	private boolean mapActive;
	public DeviceLocator.Listener locationListener;
	/**
	 * True while a locally calculated route (result type 20009) is on screen. The first accepted
	 * server route replaces it.
	 */
	boolean localRouteShown;
	public Context context;
	public AMap aMap;
	public BitmapResources config;
	public HandlerThread handlerThread;
	public Handler handler;
	public TraceUploader traceClient;
	public RouteStore routeStore;
	/** The route data of an order set before; setting an order clears it. */
	public RouteStore routeData;
	/**
	 * Holds the requested way points, pickup and destination. refreshRoute compares them with the
	 * current values to build an OrderChange.
	 */
	private RouteChangeCache routeChangeCache;
	public PassengerSelectRouteManager selectRouteManager;

	public PassengerRouteManager(Context context, AMap map, BitmapResources options) {
		this.defaultTime = "19700101000000";
		this.routeTime = defaultTime;
		this.trafficTime = defaultTime;
		this.routeItemsTime = defaultTime;
		this.uploadInterval = 10000;
		this.wayPoints = new ArrayList<>();
		this.pendingWayPoints = new ArrayList<>();
		this.maxAccuracy = 200;
		this.walkRouteEnabled = false;
		this.fastRefreshPending = false;
		this.wayPointChangeTime = -1L;
		this.destinationChangeTime = -1L;
		this.pickupChangeTime = -1L;
		this.routeReceived = false;
		this.pushDisconnected = false;
		this.mapActive = false;
		this.locationListener = new DeviceLocator.Listener() {
			// Starts at 0, so the first fix with walk routes enabled requests a walk route at
			// once.
			public long lastWalkRouteTime;

			@Override
			public final void onLocation(Inner_3dMap_location location) {
				passengerPosition = new LatLng(location.getLatitude(), location.getLongitude());
				if (routeOverlay != null) {
					routeOverlay.updatePassengerPosition(passengerPosition);
				}
				// Upload example: with the previous upload's fix at time t, a fix at t+2500 is
				// skipped and one at t+3000 is queued. A fix with accuracy above 200 is skipped no
				// matter when it arrives.
				boolean uploadEnabled = (config != null) ? config.uploadPassengerLocation : false;
				if (uploadEnabled && (orderState == 1 || orderState == 2)
						&& location.getAccuracy() <= maxAccuracy
						&& (lastUploadedLocation == null
								|| location.getTime() - lastUploadedLocation.getTime() >= fastRefreshInterval)) {
					sendDelayedMessage(1006, 0L, location);
					lastUploadedLocation = location;
				}

				// With no active order (state 0), the passenger marker still moves, but no walk
				// route is requested.
				if (orderState == 0) {
					return;
				}

				// Walk routes are requested only before pickup (states 1 and 2), and at most once
				// per 60 s. sendDelayedMessage drops any request still pending.
				if (walkRouteEnabled && pickupPosition != null && orderState <= 2) {
					if (pickupPosition != null
							&& System.currentTimeMillis() - lastWalkRouteTime > 60000L) {
						sendDelayedMessage(1005, 100L, null);
						lastWalkRouteTime = System.currentTimeMillis();
					}
					return;
				}
			}
		};
		this.localRouteShown = false;
		// The application context is kept so that the manager does not hold an Activity. The
		// constructor argument itself still goes to initRecorder.
		if (context != null) {
			this.context = context.getApplicationContext();
		}

		this.aMap = map;
		if (options == null) {
			this.config = new BitmapResources();
		} else {
			this.config = options;
		}

		// If the thread or handler cannot be created, handler stays null. sendDelayedMessage then
		// does nothing, so no poll, upload or walk-route request ever runs.
		try {
			this.handlerThread = new HandlerThread("PassengerRefreshThread");
			this.handlerThread.start();
			this.handler = new Handler(this.handlerThread.getLooper()) {
				@Override
				public final void handleMessage(Message message) {
					// Message codes map one to one to the background jobs. Each job runs on this
					// thread, so jobs never overlap one another.
					switch (message.what) {
					case 1001: {
						refreshRouteTrack();
						return;
					}
					case 1003: {
						refreshRoute();
						return;
					}
					case 1005: {
						requestWalkRoute();
						return;
					}
					case 1006: {
						uploadLocation(orderId, (Inner_3dMap_location) message.obj);
						break;
					}
					default: {
						break;
					}
					}
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The same PushListener handles both result callbacks and push connection events for this
		// manager.
		this.pushListener = new PushListener();
		this.traceClient = new TraceUploader(this.context);
		this.traceClient.initRecorder(context, this);
		this.traceClient.setCallback(this.pushListener);
		if (this.routeStore == null) {
			this.routeStore = new RouteStore();
		}

		this.routeChangeCache = new RouteChangeCache();
		MapStateCallback callback = new MapStateCallback();
		this.selectRouteManager = new PassengerSelectRouteManager(this, this.context, this.traceClient,
				this.config, callback);
	}

	/**
	 * Mirrors the state into the select-route manager first, then changes polling and drawing for
	 * the new state. Any exception is printed and swallowed, so a failed step leaves the later
	 * steps of that case undone.
	 */
	public final void setOrderState(int state) {
		this.orderState = state;
		if (this.selectRouteManager != null) {
			PassengerSelectRouteManager manager = this.selectRouteManager;
			manager.orderState = this.orderState;
			if (manager.selectRoute != null) {
				manager.selectRoute.setOrderState(manager.orderState);
			}

			// In state 3 the select-route manager is pinned to the single fixed route id
			// "select_route_only_one_000001".
			if (manager.orderState == 3) {
				manager.focusedRouteId = "select_route_only_one_000001";
				manager.currentRouteId = "select_route_only_one_000001";
			}
		}

		if (DebugLog.enabled) {
			DebugLog.log("PassengerRouteManager  setOrderState()-->orderState:" + state);
		}

		try {
			switch (this.orderState) {
			// Waiting for the driver: clears retry counts, stops local recording, polls at once,
			// and switches to fast polling until a route is accepted.
			case 1: {
				this.routeStore.setOrderState(this.orderState);
				this.resetRetryState();
				this.scheduleRefresh();
				this.fastRefreshPending = true;
				this.refreshInterval = fastRefreshInterval;
				return;
			}
			// Old route lines and route data are dropped, so nothing stale shows while the next
			// poll is outstanding.
			case 2: {
				if (this.routeOverlay != null) {
					this.routeOverlay.removeRouteLines();
				}

				if (this.routeStore != null) {
					this.routeStore.clear();
				}

				this.scheduleRefresh();
				return;
			}
			// Trip under way: pending walk-route requests and the walk line are removed. The start
			// time is then stored in RouteStore and in preferences under the order id, where
			// getRouteStartTime reads it back.
			case 3: {
				if (this.handler != null) {
					this.handler.removeMessages(1005);
				}

				if (this.routeOverlay != null) {
					this.routeOverlay.removeWalkLine();
				}

				this.resetRetryState();
				this.scheduleRefresh();
				if (this.routeStore.getOrderState() != this.orderState) {
					long startTime = this.getRouteStartTime();
					if (startTime == 0L) {
						startTime = System.currentTimeMillis();
					}

					this.routeStore.setStartTime(startTime);
					PrefsStore.putValue(this.context, "amap_sctx_config", this.orderId, Long.valueOf(startTime));
				}

				this.fastRefreshPending = true;
				this.refreshInterval = fastRefreshInterval;
				// Must stay after the start-time check above. Storing the new state first would
				// make getOrderState() equal the current state, and the start time would never be recorded.
				this.routeStore.setOrderState(this.orderState);
				return;
			}
			// Order finished: location updates, the push connection and the polling loop are all
			// stopped. The overlay is reduced to its final view, zoomed to span.
			case 4: {
				if (this.locationSource != null) {
					this.locationSource.removeListener(this.locationListener);
					this.locationSource.stop();
				}

				if (this.traceClient != null) {
					this.traceClient.disconnect();
				}

				if (this.handler != null) {
					this.handler.removeMessages(1001);
				}

				this.routeStore.setOrderState(this.orderState);
				if (this.routeOverlay != null) {
					this.routeOverlay.setOrderState(this.orderState);
					this.routeOverlay.removeLines();
					this.routeOverlay.showInfoWindow(false);
					this.routeOverlay.zoomToSpan();
				}
				break;
			}
			case 5: {
				this.scheduleRefresh();
				return;
			}
			default:
				break;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives down mode a fresh start. The mismatch count goes back to 0, and any local route
	 * recording is stopped.
	 */
	private void resetRetryState() {
		this.orderIdMismatchCount = 0;
		if (this.traceClient != null) {
			this.traceClient.stopRecording();
		}

	}

	/**
	 * Builds one track query. The route time sent is the later of routeTime and routeItemsTime, so
	 * data the client already holds is not asked for again. Nothing is sent without a traceClient
	 * or an order id.
	 */
	private synchronized void requestRouteTrack() {
		try {
			if ((this.traceClient != null) && (!TextUtils.isEmpty(this.orderId))) {
				String time = this.routeTime;
				if ((TextUtils.isEmpty(this.routeTime)) || ("null".equals(this.routeTime))) {
					time = defaultTime;
				}

				String queryTime = time;
				// Example: routeTime "100" and routeItemsTime "150" send "150". A non-numeric
				// value throws here, and the query is skipped and reported.
				if ((!TextUtils.isEmpty(this.routeItemsTime)) && (!"null".equals(this.routeItemsTime))) {
					if (Long.parseLong(this.routeItemsTime) > Long.parseLong(time)) {
						queryTime = this.routeItemsTime;
					}
				}

				// An empty or "null" traffic time is replaced with the default for good, not just
				// for this query.
				if ((TextUtils.isEmpty(this.trafficTime))
						|| ("null".equals(this.trafficTime))) {
					this.trafficTime = defaultTime;
				}

				TrackQuery query = new TrackQuery(this.orderId, this.orderType, queryTime,
						this.trafficTime, this.getRouteStartTime(),
						this.config.trackOption, this.orderState);
				if (this.userInfo != null) {
					query.setSessionId(this.userInfo.getUserId());
				}

				this.traceClient.queryRouteTrack(query);
			}

		} catch (Throwable e) {
			ErrorReporter.report(e, getClass().getSimpleName(), "getRouteTrack");
		}
	}

	/**
	 * Accepts a route only with at least two points. Normal orders also need the stored route time
	 * to be at or after response.startTime; carpool orders skip that check. Returns true when the route
	 * was taken.
	 */
	private boolean updateRouteFromResponse(RouteTrackResult response) {
		// For normal orders the store takes the server's order status before anything else. This
		// happens even when the route is then rejected.
		if (this.orderType == 0) {
			routeStore.setOrderState(response.getOrderStatus());
		}

		List<LatLng> points = response.points;
		boolean hasRoute = false;

		if ((points != null) && (response.points.size() > 1)) {

			// routeTime moves forward before the comparison, so the way-point time in this same
			// response can qualify it.
			if (!TextUtils.isEmpty(response.viaPointsTime)
					&& !"null".equals(response.viaPointsTime)) {
				this.routeTime = response.viaPointsTime;
			}

			String responseStartTime = !TextUtils.isEmpty(response.startTime)
					&& !("null".equals(response.startTime)) ? response.startTime
					: defaultTime;

			// Example: routeTime still at defaultTime with a later startTime means a normal
			// order's route is rejected. The method then returns false without touching the
			// store's points.
			double routeTimeValue = Double.parseDouble(this.routeTime);
			double startTimeValue = Double.parseDouble(responseStartTime);

			if (this.orderType == 1 || (routeTimeValue >= startTimeValue)) {
				if (DebugLog.enabled) {
					DebugLog.log("PassengerRouteManager  route is update");
				}

				if (this.traceClient != null) {
					this.traceClient.stopRecording();
				}

				// A server route replaces any local route. Error 1003 is reported, the empty route
				// count is reset, and the route lines are shown again.
				if (this.localRouteShown) {
					notifyError(1003, ResultMessages.getMessage(1003));
					if (DebugLog.enabled) {
						DebugLog.log("PassengerRouteManager  clear local route");
					}

					this.emptyRouteCount = 0;
					this.localRouteShown = false;
					if (this.routeOverlay != null) {
						this.routeOverlay.removeRouteLines();
						this.routeOverlay.setRouteVisible(true);
					}

				}

				this.routeReceived = true;

				// 订单类型为1是拼车订单，为0是普通订单
				if (orderType == 1) {
					// Carpool: the server lists every rider. Only this passenger's entry supplies
					// the indices, the status and the trimmed route, so userInfo must be set.
					List<UserInfo> infos = response.userInfos;
					if ((infos != null) && (infos.size() > 0)) {

						if (wayPoints == null) {
							wayPoints = new ArrayList<>();
						}

						Iterator<UserInfo> dispatchInfoIterator = infos.iterator();

						boolean change = false;

						while (dispatchInfoIterator.hasNext()) {
							UserInfo info = dispatchInfoIterator.next();
							if (info.getUserId().equals(this.userInfo.getUserId())) {
								change = true;
								userInfo.setStartWayPointIndex(info.getStartWayPointIndex());
								userInfo.setEndWayPointIndex(info.getEndWayPointIndex());
								userInfo.setOrderStatus(info.getOrderStatus());
								routeStore.setOrderState(info.getOrderStatus());
								List<LatLng> userRoute = MessageFactory.trimForUser(response.points, userInfo, orderState);

								if (userRoute != null) {
									routeStore.setPoints(userRoute);
								}

								break;
							}
						}
						// Way points are rebuilt from scratch on each accepted carpool response.
						wayPoints.clear();
						List<LatLng> pathPinPoints = response.points;

						for (UserInfo info : infos) {
							if (!info.getUserId().equals(this.userInfo.getUserId())) {
								// Only other riders' stops strictly before this passenger's target
								// become way points. Example: with own start index 5 in state 1,
								// another rider's start at 3 is added as type 0, while an end at 8
								// is left out.
								int targetIndex = orderState == 1 ? userInfo
										.getStartWayPointIndex() : userInfo
										.getEndWayPointIndex();

								int start = info.getStartWayPointIndex();
								if ((start > 0) && (start < targetIndex)) {
									RouteWayPoint item = new RouteWayPoint(0, info.getUserId(),
											pathPinPoints.get(start), start);

									item.setDistance(1);
									this.wayPoints.add(item);
								}

								int end = info.getEndWayPointIndex();
								if ((end > 0) && (end < targetIndex)) {
									RouteWayPoint item = new RouteWayPoint(1, info.getUserId(),
											pathPinPoints.get(end), end);

									item.setDistance(1);
									this.wayPoints.add(item);
								}
							}
						}

						// If this passenger is not among the riders, the route is wiped from the
						// store and the map. The method still reports the route as taken.
						if (!change) {
							if (this.routeOverlay != null) {
								this.routeOverlay.removeRouteLines();
							}

							routeStore.clear();
						} else {
							if (this.routeOverlay != null) {
								this.routeOverlay.drawWayPoints(this.wayPoints);
							}
						}

					}
				} else {
					// A non-positive server status shows the route only in state 3 or when a
					// destination is known. Otherwise the store gets an empty list.
					if (response.getOrderStatus() <= 0) {
						routeStore.setPassedPoints(null);
						if ((orderState != 3) && (destinationPosition == null)) {
							routeStore.setPoints(new ArrayList<LatLng>());
						} else {
							routeStore.setPoints(response.points);
							// Passed (history) points are kept only during the trip, state 3.
							if ((orderState == 3) && (response.historyPoints != null) && (response.historyPoints.size() > 0)) {
								routeStore.setPassedPoints(response.historyPoints);
							}
						}

					} else {
						routeStore.setPoints(response.points);
						routeStore.setPassedPoints(null);
						if ((orderState == 3) && (response.historyPoints != null) && (response.historyPoints.size() > 0)) {
							routeStore.setPassedPoints(response.historyPoints);
						}
					}
				}

				hasRoute = true;
			}
		}

		return hasRoute;
	}

	/**
	 * Empties the route but keeps the driver position. It zeroes remainingDistance and estimatedTime, the values later passed
	 * to onRouteStatusChange as distance and time, so stale figures are not reported.
	 */
	private void handleOrderStatusMismatch(RouteTrackResult response) {
		List<LatLng> points = new ArrayList<LatLng>();
		routeStore.setPoints(points);
		routeStore.setPosition(response.position);
		routeStore.setOrderState(orderState);
		if (DebugLog.enabled) {
			DebugLog.log("PassengerRouteManager  orderstatus not match");
		}

		if (routeOverlay != null) {
			routeOverlay.removeRouteLines();
			routeOverlay.drawRoute(routeStore, false, false, false);
		}

		response.remainingDistance = 0;
		response.estimatedTime = 0;
		if (routeStatusListener != null) {
			notifyError(2003, ResultMessages.getMessage(2003));
			if (response.position != null) {
				routeStatusListener.onDriverPositionChange(response.position);
			}

		}
	}

	/**
	 * Returns false for code 2001 so that the caller drops the response, and true for every other
	 * code. Each 2001 counts toward down mode. At 10 counts, with the default limit, polling drops
	 * to the 60 s interval.
	 */
	private boolean handleOrderIdMismatch(int responseCode) {
		boolean hasRoute = true;
		if (responseCode == 2001) {
			this.orderIdMismatchCount = (this.orderIdMismatchCount + 1);
			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManager  orderid is not match");
			}

			if (routeStatusListener != null) {
				notifyError(2001, ResultMessages.getMessage(2001));
			}

			this.checkDownMode(this.orderIdMismatchCount, this.downModeTryLimit);
			// With the default limit of 10 the threshold is 10. A larger limit raises it to that
			// limit.
			int retryCount = Math.max(10, this.downModeTryLimit);
			if (this.orderIdMismatchCount >= retryCount) {
				if (DebugLog.enabled) {
					DebugLog.log("PassengerRouteManager  set refresh interval long");
				}

				this.refreshInterval = slowRefreshInterval;
			}

			hasRoute = false;
		}

		return hasRoute;
	}

	/**
	 * Stores traffic spans parsed from the result. It returns true only if at least one span came
	 * out, and that tells the caller to redraw traffic. trafficTime advances even when parsing
	 * yields nothing.
	 */
	private boolean handleTrafficResult(RouteTrackResult result) {
		try {
			if (!TextUtils.isEmpty(result.trafficStatus) && !"null".equals(result.trafficStatus)) {
				if ((!TextUtils.isEmpty(result.tsTime))
						&& (!"null".equals(result.tsTime))) {
					trafficTime = result.tsTime;
				}

				List<TrafficSpan> segments = MessageFactory.parseTraffic(result.getTrafficStatus());
				if ((segments.size() > 0)) {
					routeStore.setTraffic(segments);
					return true;
				}

			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass().getSimpleName(), "handleTrafficResult");
		}

		return false;
	}

	/**
	 * Synchronized with the query methods so that a draw does not interleave with another
	 * synchronized call on this manager. The latest uploadInterval is handed to the overlay.
	 */
	private synchronized void drawRoute(RouteStore route, boolean routeChanged, boolean showInfoWindow) {
		if (DebugLog.enabled) {
			DebugLog.log("PassengerRouteManager  draw route  isRouteUpdate is "
					+ routeChanged);
		}

		this.routeOverlay.drawRoute(route, routeChanged, false,
				showInfoWindow, false, uploadInterval);
	}

	public final Marker getStartPointMarker() {
		if (this.routeOverlay != null) {
			return this.routeOverlay.getStartMarker();
		}

		return null;
	}

	public final Marker getEndPointMarker() {
		if (this.routeOverlay != null) {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManager  getEndPointMarker");
			}

			return this.routeOverlay.getEndMarker();
		}

		return null;
	}

	public final BasePointOverlay getCarOverlay() {
		if (this.routeOverlay != null) {
			return this.routeOverlay.getCarMarker();
		}

		return null;
	}

	/**
	 * Fallback walk line: a two-point segment from the passenger to the pickup. It is drawn only
	 * when both positions and an overlay exist.
	 */
	private void drawStraightLine() {
		if ((this.passengerPosition != null) && (this.pickupPosition != null)) {
			if (this.routeOverlay != null) {
				if (this.walkRoutePoints == null) {
					this.walkRoutePoints = new ArrayList<>();
				}

				this.walkRoutePoints.clear();
				this.walkRoutePoints.add(this.passengerPosition);
				this.walkRoutePoints.add(this.pickupPosition);
				this.routeOverlay.drawWalkLine(this.walkRoutePoints);
			}
		}
	}

	/**
	 * Flattens a driving path into one point list and a list of same-status traffic runs over
	 * point indices. It also reports the summed step distance and duration to the listener. With
	 * no steps, only the span (0, 0, -1) is added.
	 */
	private void parseDrivePath(DrivePath drivePath, List<LatLng> points, List<TrafficSpan> segments) {

		float distance = 0;

		float cost = 0;

		int trippointindex = 0;

		int lastindex = 0;

		int trafficstatusindex = 0;

		int status = -1;

		List<DriveStep> steps = drivePath.getSteps();

		for (int i = 0; i < steps.size(); i++) {
			DriveStep step = steps.get(i);
			distance += step.getDistance();
			cost += step.getDuration();
			List<TMC> tmcs = step.getTMCs();

			for (int j = 0; j < tmcs.size(); j++) {
				TMC tmc = tmcs.get(j);

				int newstatus = MessageFactory.parseTmcStatus(tmc.getStatus());

				List<LatLonPoint> tmcPoints = tmc.getPolyline();

				// the first point of each later segment repeats the previous end point
				if (status < 0) {
					for (int k = 0; k < tmcPoints.size(); k++) {
						points
								.add(new LatLng(tmcPoints
										.get(k).getLatitude(),
										tmcPoints.get(k)
												.getLongitude()));
					}
					status = newstatus;
				} else {
					for (int k = 1; k < tmcPoints.size(); k++) {
						points
								.add(new LatLng(tmcPoints
										.get(k).getLatitude(),
										tmcPoints.get(k)
												.getLongitude()));
					}
				}

				// Index of the last point added so far. It closes the run for this traffic
				// segment.
				int nextindex = points.size() - 1;

				TrafficSegment span = new TrafficSegment(0L, trafficstatusindex, nextindex, newstatus, 0.0F);

				// Example: a first segment of 3 points with status s1 fills indices 0 to 2. A
				// second segment of 4 points with status s2 adds 3 more, up to index 5. Because s1
				// differs from s2, a run for s1 is closed at the boundary index 2, and the new run
				// starts there.
				if (status != newstatus) {
					int spanStart = span.start;
					segments.add(new TrafficSpan(trippointindex, spanStart, status));
					trippointindex = spanStart;
				}

				lastindex = span.end;
				trafficstatusindex = nextindex;
				status = newstatus;

			}

		}

		// The last open run is always closed at the end of the final segment.
		segments.add(new TrafficSpan(trippointindex, lastindex, status));

		// Progress and elapsed time are sent as 0. Distance and duration are the summed step
		// values.
		if (routeStatusListener != null) {
			routeStatusListener.onRouteStatusChange(
					this.orderState, 0.0F, 0L, distance, (long) cost);
		}
	}

	/**
	 * A limit of 0 disables down mode. At the limit, if traceClient.isRecording() is true, the driver
	 * position is taken from positionProvider. Otherwise a route calculation is requested through
	 * startRecording() and 1002 is reported.
	 */
	private void checkDownMode(int count, int limit) {
		if (limit == 0) {
			return;
		}

		if (DebugLog.enabled) {
			DebugLog.log("PassengerRouteManager  check downmode trylimit->" + limit);
		}

		if (count >= limit && this.traceClient != null) {
			if (this.traceClient.isRecording()) {
				if (this.positionProvider == null) {
					return;
				}

				LatLng position = this.positionProvider.getCurrentPosition();
				if (position != null) {
					if (DebugLog.enabled) {
						DebugLog.log("PassengerRouteManager  downmode update driverPosition " + position);
					}

					// The provider's position only moves the car. The route itself is left as
					// stored.
					this.routeStore.setPosition(this.positionProvider.getCurrentPosition());
					if (this.routeOverlay != null) {
						this.routeOverlay.drawRoute(this.routeStore, false, false, true);
					}

				}
				return;
			}

			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManager  downmode calculate route");
			}

			this.traceClient.startRecording();
			notifyError(1002, ResultMessages.getMessage(1002));
		}
	}

	/**
	 * Start time lookup order: the in-memory value, then the value saved in preferences under the
	 * order id (which defaults to the store's value), then the store's value.
	 */
	private long getRouteStartTime() {
		if (routeStartTime > 0L) {
			return routeStartTime;
		}

		long savedTime = Long.parseLong(String.valueOf(PrefsStore.getValue(context,
				"amap_sctx_config", orderId,
				Long.valueOf(routeStore.getStartTime()))));

		if (savedTime > 0L) {
			return savedTime;
		}

		return routeStore.getStartTime();
	}

	/**
	 * Removing earlier messages of the same code keeps at most one pending job per code. Example:
	 * a 0 ms refresh on push disconnect replaces a poll queued at refreshInterval.
	 */
	private void sendDelayedMessage(int what, long delay, Object obj) {
		if (this.handler == null) {
			return;
		}

		this.handler.removeMessages(what);
		Message message = this.handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		this.handler.sendMessageDelayed(message, delay);
	}

	/**
	 * Uploads the passenger's requested changes as one OrderChange. The change times recorded here
	 * let later track results confirm them or time them out. Fast polling then starts at once to
	 * pick up the outcome.
	 */
	private synchronized void refreshRoute() {
		try {
			if ((this.traceClient != null) && (!TextUtils.isEmpty(this.orderId))) {
				if (this.routeChangeCache == null) {
					return;
				}

				OrderChange request = new OrderChange();
				List<LatLng> cachedWayPoints = this.routeChangeCache.getWayPoints();
				boolean wayPointsChanged;
				// With no pending way points, a non-empty cache is emptied. Clearing the list
				// counts as a change.
				if (this.pendingWayPoints == null) {
					if (cachedWayPoints.size() <= 0) {
						wayPointsChanged = false;
					} else {
						cachedWayPoints.clear();
						wayPointsChanged = true;
					}
				} else if (MessageFactory.isSamePoints(cachedWayPoints, this.pendingWayPoints)) {
					wayPointsChanged = false;
				} else {
					this.routeChangeCache.setWayPoints(this.pendingWayPoints);
					wayPointsChanged = true;
				}

				if (wayPointsChanged) {
					this.notifyError(1004, ResultMessages.getMessage(1004));
					request.wayPoints = this.routeChangeCache.getWayPoints();
					this.wayPointChangeTime = System.currentTimeMillis();
				}

				// The server always receives pickup and destination together. If the cache holds
				// no value for either, the current position is sent in its place.
				LatLng pickup = this.routeChangeCache.getPickup();
				boolean pointsChanged;
				if (pickup == null) {
					pickup = this.pickupPosition;
					pointsChanged = false;
				} else if (!pickup.equals(this.pickupPosition)) {
					this.pickupChangeTime = System.currentTimeMillis();
					this.notifyError(1011, ResultMessages.getMessage(1011));
					pointsChanged = true;
				} else {
					pointsChanged = false;
				}

				LatLng destination = this.routeChangeCache.getDestination();
				if (destination == null) {
					destination = this.destinationPosition;
				} else if (!destination.equals(this.destinationPosition)) {
					this.destinationChangeTime = System.currentTimeMillis();
					this.notifyError(1005, ResultMessages.getMessage(1005));
					pointsChanged = true;
				}

				if (pointsChanged) {
					List<LatLng> endPoints = new ArrayList<>();
					endPoints.add(pickup);
					endPoints.add(destination);
					request.endPoints = endPoints;
				}

				request.orderId = this.orderId;
				request.mode = 0;
				OrderChangeUpload uploadRequest = new OrderChangeUpload(request);
				this.traceClient.uploadTrackAsync(uploadRequest);
				// Each uploaded change restarts fast polling until a route update is accepted.
				this.refreshInterval = fastRefreshInterval;
				this.fastRefreshPending = true;
				this.scheduleRefresh();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener exceptions are swallowed so that a failing callback cannot break the polling or
	 * response path.
	 */
	private void notifyError(int code, String message) {
		try {
			if (routeStatusListener != null) {
				routeStatusListener.onError(code, message);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs a poll at once and cancels any poll that is pending.
	 */
	private void scheduleRefresh() {
		sendDelayedMessage(1001, 0L, null);
	}

	/**
	 * Each run queues the next one after refreshInterval, so polling continues until
	 * setOrderState(4) removes message 1001. In state 5, when the provider has a position, the
	 * server query is skipped and only that position is drawn.
	 */
	private void refreshRouteTrack() {
		try {
			if (this.orderState == 5 && this.positionProvider != null) {
				LatLng position = this.positionProvider.getCurrentPosition();
				if (position != null) {
					this.routeStore.clear();
					this.routeStore.setPosition(position);
					if (this.routeOverlay != null) {
						this.drawRoute(this.routeStore, false, false);
					}

					this.sendDelayedMessage(1001, this.refreshInterval, null);
					return;
				}
			}

			this.requestRouteTrack();
			this.sendDelayedMessage(1001, this.refreshInterval, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result arrives later as result type 20010 through PushListener.
	 */
	private void requestWalkRoute() {
		if (this.traceClient != null) {
			this.traceClient.setRouteEndpoints(this.passengerPosition, this.pickupPosition, false);
		}
	}

	/**
	 * Skipped when there is no order id or no location.
	 */
	private void uploadLocation(String id, Inner_3dMap_location location) {
		if (!TextUtils.isEmpty(id) && location != null) {
			if (this.traceClient != null) {
				this.traceClient.uploadUserInfo(id, location);
			}
		}
	}

	/**
	 * Applies one track response. The route, way points, endpoints, traffic, distance and time,
	 * and driver position go into routeStore. The result is then drawn and reported. Early returns
	 * skip the final error notification.
	 */
	private void handleRouteTrackResult(RouteTrackResult trackResult, int responseCode, String message) {
		try {
			if (orderState == 0) {
				return;
			}

			if (!handleOrderIdMismatch(responseCode)) {
				return;
			}

			// Reached only on a response other than 2001. After 10 mismatches, the first good
			// response restores the configured interval and resets the count.
			if (orderIdMismatchCount >= 10) {
				if (DebugLog.enabled) {
					DebugLog.log("PassengerRouteManager  set refresh interval normal");
				}

				orderIdMismatchCount = 0;
				refreshInterval = config == null ? normalRefreshInterval : config.refreshInterval;
			}

			if (routeStore == null) {
				routeStore = new RouteStore();
			}

			if (responseCode == 0 && trackResult != null) {
				boolean showInfoWindow = true;
				boolean routeUpdated;
				if (trackResult.resultType == 20001) {
					// For normal orders, a status that differs from the local state empties the
					// route and leaves the response unused.
					if (orderType == 0 && trackResult.getOrderStatus() != orderState) {
						if (DebugLog.enabled) {
							DebugLog.log("PassengerRouteManager  onResponse(普通订单):result.getOrderStatus()="
									+ trackResult.getOrderStatus() + ",mOrderState->" + orderState);
						}

						trackResult.getOrderStatus();
						handleOrderStatusMismatch(trackResult);
						return;
					}

					routeUpdated = updateRouteFromResponse(trackResult);
					if (orderType == 1 && userInfo != null && userInfo.getOrderStatus() != orderState) {
						if (DebugLog.enabled) {
							DebugLog.log("PassengerRouteManager  onResponse(拼车订单):mUserInfo.getOrderStatus()="
									+ userInfo.getOrderStatus() + ",mOrderState->" + orderState);
						}

						userInfo.getOrderStatus();
						handleOrderStatusMismatch(trackResult);
						// After a carpool status mismatch, both time strings go back to the
						// default. The next query then asks for full data again.
						routeTime = defaultTime;
						trafficTime = defaultTime;
						return;
					}
				} else {
					routeUpdated = false;
				}

				ExtraInfo routeExtraInfo = trackResult.extraInfo;
				// ExtraInfo confirms requested changes. A changed value with a pending change time
				// reports completion (1008, 1012, 1006). Any still pending after changeTimeout
				// reports failure (1009, 1007, 1013).
				if (routeExtraInfo != null && routeExtraInfo.hasContent()) {
					try {
						List<RouteWayPoint> newWayPoints = routeExtraInfo.getWayPoints();
						if (!MessageFactory.isSameWayPoints(wayPoints, newWayPoints)) {
							wayPoints.clear();
							if (newWayPoints != null) {
								wayPoints.addAll(newWayPoints);
							}

							if (wayPointChangeTime != -1L) {
								wayPointChangeTime = -1L;
								notifyError(1008, "途经点变更完成");
							}

							if (routeOverlay != null) {
								routeOverlay.drawWayPoints(wayPoints);
							}
						}

						LatLng newPickup = routeExtraInfo.getStartPoint();
						if (newPickup != null && !newPickup.equals(pickupPosition)) {
							pickupPosition = newPickup;
							if (pickupChangeTime != -1L) {
								pickupChangeTime = -1L;
								notifyError(1012, "上车点变更完成");
							}

							if (routeOverlay != null) {
								routeOverlay.setStartPosition(newPickup);
								if (walkRouteEnabled) {
									routeOverlay.removeWalkLine();
								}
							}

							if (selectRouteManager != null) {
								PassengerSelectRouteManager manager = selectRouteManager;
								manager.startPoint = newPickup;
								if (manager.routeOverlay != null) {
									manager.routeOverlay.setStartPosition(newPickup);
								}
							}

							// A new pickup invalidates the walk route, so a fresh one is requested
							// 100 ms later.
							sendDelayedMessage(1005, 100L, null);
						}

						LatLng newDestination = routeExtraInfo.getEndPoint();
						if (newDestination != null && !newDestination.equals(destinationPosition)) {
							destinationPosition = newDestination;
							if (destinationChangeTime != -1L) {
								destinationChangeTime = -1L;
								notifyError(1006, "目的地变更完成");
							}

							if (routeOverlay != null) {
								routeOverlay.setEndPosition(newDestination);
							}

							if (selectRouteManager != null) {
								PassengerSelectRouteManager manager = selectRouteManager;
								manager.endPoint = newDestination;
								if (manager.routeOverlay != null) {
									manager.routeOverlay.setEndPosition(newDestination);
								}
							}
						}

						if (wayPointChangeTime != -1L
								&& System.currentTimeMillis() - wayPointChangeTime >= changeTimeout) {
							wayPointChangeTime = -1L;
							notifyError(1009, "变更途经点失败");
						}

						if (destinationChangeTime != -1L
								&& System.currentTimeMillis() - destinationChangeTime >= changeTimeout) {
							destinationChangeTime = -1L;
							notifyError(1007, "变更目的地失败");
						}

						if (pickupChangeTime != -1L
								&& System.currentTimeMillis() - pickupChangeTime >= changeTimeout) {
							pickupChangeTime = -1L;
							notifyError(1013, "变更上车点失败");
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				routeStore.setRemainingDistance(trackResult.remainingDistance);
				routeStore.setRemainingTime(trackResult.estimatedTime);
				if (!TextUtils.isEmpty(trackResult.uploadTime) && !"null".equals(trackResult.uploadTime)) {
					uploadTime = trackResult.uploadTime;
					long currentUploadTime = MessageFactory.parseTime(uploadTime);
					// Example: consecutive parsed upload times 1000000 and 1005000 give an
					// uploadInterval of 5000. While uploadTimestamp is unset, the previous
					// interval is kept.
					uploadInterval = uploadTimestamp < 1000L ? uploadInterval : (int) (currentUploadTime - uploadTimestamp);
					uploadTimestamp = currentUploadTime;
				}

				routeStore.getPosition();
				boolean positionChanged;
				// If the driver position and bearing match the stored ones, the upload is treated as
				// stale. After 120 s of staleness the position comes from positionProvider
				// instead. An uploadTimestamp below 1000 counts as unset and starts the 120 s from
				// now.
				if (MessageFactory.isSamePosition(routeStore.getPosition(), trackResult.position) && trackResult.getDirection() == routeStore.getBearing()) {
					if (uploadTimestamp < 1000L) {
						uploadTimestamp = System.currentTimeMillis();
					}

					if (System.currentTimeMillis() - uploadTimestamp <= 120000L || positionProvider == null) {
						positionChanged = false;
					} else {
						LatLng position = positionProvider.getCurrentPosition();
						routeStore.setPosition(position);
						positionChanged = true;
					}
				} else {
					LatLng position = trackResult.position;
					routeStore.setPosition(position);
					positionChanged = true;
				}

				// Traffic is applied only while the stored order state is 1 or 3.
				boolean trafficUpdated = routeStore.getOrderState() != 1 && routeStore.getOrderState() != 3 ? false
						: handleTrafficResult(trackResult);
				boolean routeItemsUpdated;
				if (trackResult.routeItems != null) {
					if (!TextUtils.isEmpty(trackResult.routeItemsTime) && !"null".equals(trackResult.routeItemsTime)) {
						routeItemsTime = trackResult.routeItemsTime;
					}

					routeStore.setPaths(trackResult.routeItems);
					routeItemsUpdated = true;
				} else {
					routeItemsUpdated = false;
				}

				// The select-route view is refreshed on any route, position or route-item change.
				// Its route is flagged as changed only for route or route-item changes.
				if (selectRouteManager != null && (positionChanged || routeItemsUpdated || routeUpdated)) {
					try {
						PassengerSelectRouteManager manager = selectRouteManager;
						LatLng driverPosition = trackResult.position;
						float direction = trackResult.direction;
						if (driverPosition != null && manager.selectRoute != null) {
							manager.selectRoute.setPosition(driverPosition);
							manager.selectRoute.setBearing(direction);
						}

						boolean changed = routeItemsUpdated || routeUpdated;
						selectRouteManager.updateSelectRoute(routeStore, changed);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// If neither the route nor the position changed, at most the traffic is redrawn,
				// and listeners hear nothing.
				if (!routeUpdated && !positionChanged) {
					if (trafficUpdated) {
						routeOverlay.drawTraffic(routeStore.getTraffic());
					}

					return;
				}

				routeStore.setBearing(trackResult.direction);
				// In state 2 the stored route is cleared before drawing.
				if (routeStore.getOrderState() == 2) {
					routeStore.clear();
				}

				// An empty route while waiting for the driver or during the trip counts toward
				// down mode.
				if ((routeStore.getPoints() == null || routeStore.getPoints().size() == 0) && (orderState == 1 || orderState == 3)) {
					emptyRouteCount++;
					checkDownMode(emptyRouteCount, downModeTryLimit);
				}

				// showInfo is true only when the remaining distance is below 50.
				boolean showInfo = trackResult.remainingDistance >= 50 ? false : showInfoWindow;
				if (routeOverlay != null) {
					drawRoute(routeStore, routeUpdated, showInfo);
				}
				// Fast polling ends with the first accepted route update after an order or route
				// change.
				if (fastRefreshPending && routeUpdated) {
					refreshInterval = config == null ? normalRefreshInterval : config.refreshInterval;
					fastRefreshPending = false;
				}

				if (trackResult.points != null && trackResult.points.size() > 0) {
					routeStore.setTollCost(trackResult.tollCost);
					routeStore.setTrafficLightCount(trackResult.trafficLightCount);
				}

				// The route status callback fires only when there is a route to describe. The
				// position callback fires whenever a position is known.
				if (routeStatusListener != null) {
					try {
						if (routeStore.getPoints() != null && routeStore.getPoints().size() > 0) {
							routeStatusListener.onRouteStatusChange(orderState, 0.0F, 0L,
									trackResult.remainingDistance, trackResult.estimatedTime);
						}

						if (routeStore.getPosition() != null) {
							routeStatusListener.onDriverPositionChange(routeStore.getPosition());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (routeOverlay != null && routeOverlay.getCarMarker() != null && trackResult.remainingDistance != 0 && trackResult.estimatedTime != 0) {
					routeOverlay.getCarMarker().showInfoWindow();
				}
			}

			// The response code and message are passed on on every path that gets this far,
			// including code 0.
			notifyError(responseCode, message);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass().getSimpleName(), "onResponse");
		}
	}

	/**
	 * Draws a locally calculated driving route from the first path of the result. The car is
	 * placed at its first point and faces the second. Marking it as local lets the next accepted
	 * server route replace it.
	 */
	private void handleLocalRoute(DriveRouteResult routeResult) {
		DrivePath drivePath = routeResult.getPaths().get(0);
		ArrayList<TrafficSpan> trafficStatus = new ArrayList<>();
		List<LatLng> points = new ArrayList<>();

		parseDrivePath(drivePath, points, trafficStatus);

		if (DebugLog.enabled) {
			DebugLog.log("PassengerRouteManager  localRoute  point size "
					+ points.size());
		}

		routeStore.setPoints(points);
		routeStore.setTraffic(trafficStatus);
		if (points.size() > 1) {
			routeStore.setPosition(points.get(0));
			routeStore.setBearing(MessageFactory.calculateBearing(points.get(0), points.get(1)));
		}

		if (routeOverlay != null) {
			routeOverlay.drawRoute(routeStore, true, false, false);
		}

		localRouteShown = true;
	}

	/**
	 * Draws the walk line from the passenger through every point of the first walk path. With no
	 * path, it falls back to a straight line to the pickup.
	 */
	private void handleWalkRoute(WalkRouteResult walkRouteResult) {
		if (walkRouteResult != null && walkRouteResult.getPaths().size() != 0) {
			WalkPath walkPath = walkRouteResult.getPaths().get(0);
			List<WalkStep> steps = walkPath.getSteps();

			if (walkRoutePoints == null) {
				walkRoutePoints = new ArrayList<>();
			}

			walkRoutePoints.clear();
			walkRoutePoints.add(passengerPosition);
			for (WalkStep walkStep : steps) {
				for (LatLonPoint latLonPoint : walkStep.getPolyline()) {
					LatLng latLng = new LatLng(latLonPoint.getLatitude(),
							latLonPoint.getLongitude());
					walkRoutePoints.add(latLng);
				}
			}

			if (routeOverlay != null) {
				routeOverlay.drawWalkLine(walkRoutePoints);
			}

			return;
		}

		drawStraightLine();
	}

	/**
	 * Redraws the main overlay on the select-route manager's request, but only while mapActive is
	 * set.
	 */
	final class MapStateCallback implements PassengerSelectRouteManager.RefreshCallback {
		MapStateCallback() {
		}

		@Override
		public final void onRefresh() {
			if ((mapActive) && (routeOverlay != null)) {
				routeOverlay.redraw();
			}
		}
	}

	/**
	 * Routes every TraceUploader callback into this manager, so results are handled on whatever
	 * thread TraceUploader calls back on.
	 */
	public final class PushListener implements RouteFocusListener, TraceUploader.TraceCallback {

		PushListener() {
		}

		@Override
		public final void onResult(Object object, int resultType, int responseCode, String message) {
			switch (resultType) {
				case 20001:
					handleRouteTrackResult((RouteTrackResult) object, responseCode, message);
					break;
				case 20008:
					if (selectRouteManager != null) {
						RouteSelectInfo selectResult = (RouteSelectInfo) object;
						if (selectResult != null) {
							if (DebugLog.enabled) {
								DebugLog.trace("司机端选路结果回传：" + selectResult.getErrorCode() + " "
										+ selectResult.getErrorDetail());
							}

							selectResult.getErrorCode();
							selectResult.getErrorDetail();
						}
					}
					break;
				case 20009:
					handleLocalRoute((DriveRouteResult) object);
					break;
				// Walk results are used only before pickup and with walk routes enabled. A null
				// result draws the straight fallback line.
				case 20010:
					if (walkRouteEnabled && orderState <= 2) {
						WalkRouteResult walkRouteResult = (WalkRouteResult) object;
						if (walkRouteResult != null) {
							handleWalkRoute(walkRouteResult);
							return;
						}

						drawStraightLine();
					}
					break;
				// Alternative routes from the server fill the select-route manager's route in
				// state 1 with no driver position and draw them as a multi-route.
				case 20011:
					if (selectRouteManager != null) {
						PassengerSelectRouteManager manager = selectRouteManager;
						RouteLinkList routeInfo = (RouteLinkList) object;
						if (routeInfo != null && routeInfo.linkItems != null) {
							if (manager.selectRoute != null) {
								manager.selectRoute.setOrderState(1);
								manager.selectRoute.setPaths(routeInfo.linkItems);
								manager.selectRoute.setPosition((LatLng) null);
							}

							if (manager.routeOverlay != null) {
								manager.routeOverlay.setMultiRoute(true);
								manager.routeOverlay.drawRoute(manager.selectRoute, true, false, false, true);
							}

							List<NaviPathInfo> paths = MessageFactory.toNaviPathInfos(routeInfo.linkItems);
							if (paths != null && paths.size() > 0) {
								manager.lastUpdateTime = System.currentTimeMillis();
							}

							if (responseCode != 0 && responseCode != 10000 && manager.selectStateListener != null) {
								ResultMessages.getMessage(3002);
							}
						}
					}
					break;
				case 20014:
					if (selectRouteManager != null) {
						PassengerSelectRouteManager.reportRouteResult(responseCode, message);
					}
					break;
				case 20015:
					if (selectRouteManager != null) {
						PassengerSelectRouteManager.reportRouteResult(responseCode, message);
					}
					break;
				case 20016:
					if (routeStatusListener != null) {
						PushError pushError = (PushError) object;
						routeStatusListener.onError(pushError.getErrorCode(), pushError.getErrorDetail());
					}
					break;
				default:
					break;
			}
		}

		@Override
		public final void onDataType(String dataType) {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManger passenger dataType:" + dataType);
			}

			// "0_1" with a route already shown pushes the next poll out to 30 s. "0_2" forgets the
			// received route and polls in 200 ms.
			if ("0_1".equals(dataType)) {
				if (routeReceived && routeStore != null && routeStore.getPoints() != null
						&& routeStore.getPoints().size() > 0) {
					sendDelayedMessage(1001, 30000L, null);
				}
			} else if ("0_2".equals(dataType)) {
				routeReceived = false;
				sendDelayedMessage(1001, 200L, null);
			}

		}

		@Override
		public final void onConnected() {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManger onPushServerConnect ");
			}

			// Polls once on reconnect, but only after a disconnect and while an order is active.
			if (pushDisconnected && orderState > 0) {
				sendDelayedMessage(1001, 0L, null);
				pushDisconnected = false;
			}

		}

		@Override
		public final void onDisconnected() {
			if (DebugLog.enabled) {
				DebugLog.log("PassengerRouteManger onPushServerDisConnect ");
			}

			// Losing push triggers an immediate poll, so route data keeps coming in without push.
			pushDisconnected = true;
			sendDelayedMessage(1001, 0L, null);
		}

		@Override
		public final void onFocusRoute(NaviPathDetail info) {
		}
	}

	/**
	 * Builds the car marker's info window lazily and reuses it, filling it from routeStore's
	 * remaining distance and time on each call.
	 */
	public final class CarInfoWindowAdapter implements AMap.ImageInfoWindowAdapter {
		public CarInfoWindowAdapter() {
		}

		@Override
		public final View getInfoWindow(Marker marker) {
			if (infoWindow == null) {
				infoWindow = new SCTXInfoWindow(context);
			}

			if (routeStore != null) {
				// getRemainingTime() is divided by 60 and truncated; e.g. 150 gives 2.
				infoWindow.updateInfo(routeStore.getRemainingDistance(), (long) (routeStore.getRemainingTime() / 60.0), 0.0F);
			}

			return infoWindow;
		}

		@Override
		public final View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public final long getInfoWindowUpdateTime() {
			return 0L;
		}
	}

	/**
	 * Supplies the driver's position when server uploads are stale, in down mode and in state 5.
	 */
	public interface PositionProvider {
		LatLng getCurrentPosition();
	}

	/**
	 * Receives driver positions, error or status codes, and route figures. Callbacks can come from
	 * the handler thread or the TraceUploader callback thread.
	 */
	public interface RouteStatusListener {
		void onDriverPositionChange(LatLng position);

		void onError(int errorCode, String errorMessage);

		void onRouteStatusChange(int orderState, float progress, long elapsedTime, float distance, long time);
	}
}

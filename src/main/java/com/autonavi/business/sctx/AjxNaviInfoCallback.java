/*
 * Receives navigation SDK events and turns most of them into a report. Each report is a map with
 * an action name and the route manager's order id, logged through LocationDispatcher.report and,
 * while a JS callback is registered, passed to it as a JSON string. init registers that callback
 * and onExitPage clears it, so later events reach only the dispatcher until init runs again. A few
 * events go beyond reporting: navigation text is spoken, arrival closes the route page, and route
 * failure shows a toast. Page exit stops the countdown and may stop speech.
 */
package com.autonavi.business.sctx;

import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.tts.PlaySoundUtils;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LocationDispatcher;

/**
 * 导航回调
 */
public class AjxNaviInfoCallback implements INaviInfoCallback {
	/**
	 * Supplies the order id for every report; its countdown is stopped on page exit.
	 */
	private DriverRouteManager mDriverRouteManager;
	/**
	 * Set by init and cleared in onExitPage; while null, reports go only to the dispatcher.
	 */
	private JsFunctionCallback mJsCallback;

	public AjxNaviInfoCallback(DriverRouteManager routeManager) {
		mDriverRouteManager = routeManager;
	}

	@Override
	public void onInitNaviFailure() {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onInitNaviFailure");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onGetNavigationText(String soundStr) {
		// Reported under sdk_playTTS with the text itself, before the text is handed to the sound
		// player.
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo
				.put("action", "AjxNaviInfoCallback.onGetNavigationText");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		additionalInfo.put("soundStr", soundStr);
		report("sdk_playTTS", additionalInfo);

		PlaySoundUtils.getInstance().playSound(soundStr);
	}

	@Override
	public void onArriveDestination(boolean isEmulator) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		// The emulator flag is appended to the action, e.g.
		// "AjxNaviInfoCallback.onArriveDestination：true".
		additionalInfo.put("action",
				"AjxNaviInfoCallback.onArriveDestination：" + isEmulator);
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
		
		// The route page closes only after the arrival has been reported.
		AmapNaviPage.getInstance().exitRouteActivity();
	}

	@Override
	public void onStartNavi(int type) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onStartNavi");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onCalculateRouteSuccess(int[] ids) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action",
				"AjxNaviInfoCallback.onCalculateRouteSuccess");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action",
				"AjxNaviInfoCallback.onCalculateRouteFailure");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
		
		// The toast follows the report, so the JS side receives the failure before the user sees
		// the message.
		ToastHelper.showToast(ResUtil.getString(R.string.navi_net_fail));
	}

	@Override
	public void onStopSpeaking() {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onStopSpeaking");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onReCalculateRoute(int routeType) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onReCalculateRoute");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onExitPage(int pageType) {
		// The countdown stops and the JS callback is cleared first, so no report after this point
		// reaches JS. The exit itself goes out through dispatch, not report, as a JSON object
		// holding only the order id.
		mDriverRouteManager.stopCountdown();
		mJsCallback = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("orderId", mDriverRouteManager.getOrderId());
	    	LocationDispatcher.dispatch("sdk", "sdk_exit_navi",jsonObj.toString());
		} catch (Exception e) {
			// JSON errors are printed and swallowed, so the speech cleanup below still runs.
			e.printStackTrace();
		}
		
		// Only page type 2 keeps speech and queued sounds going; any other value stops SDK speech
		// and clears PlaySoundUtils.
		if (pageType != 2) {
			AMapNavi.getInstance(AMapAppGlobal.getApplication()).stopSpeak();
			PlaySoundUtils.getInstance().clear();
		}
		
	}

	@Override
	public void onStrategyChanged(int strategy) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onStrategyChanged");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public View getCustomNaviBottomView() {
		// Returns null, supplying no custom bottom view.
		return null;
	}

	@Override
	public View getCustomNaviView() {
		return null;
	}

	@Override
	public void onArrivedWayPoint(int index) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onArrivedWayPoint");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	@Override
	public void onMapTypeChanged(int type) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("action", "AjxNaviInfoCallback.onMapTypeChanged");
		additionalInfo.put("orderId", mDriverRouteManager.getOrderId());
		report("sdk_callback", additionalInfo);
	}

	/**
	 * Location updates are neither reported nor forwarded.
	 */
	@Override
	public void onLocationChange(AMapNaviLocation location) {
		//do nothing
	}

	/**
	 * Each call replaces the previous callback; call it again after onExitPage to resume JS
	 * reports.
	 */
	public void init(JsFunctionCallback callback) {
		mJsCallback = callback;
	}

	/** Logs the event and hands its info, as one JSON object string, to the JS callback. */
	private void report(String type, Map<String, String> additionalInfo) {
		LocationDispatcher.report("sdk", type, additionalInfo);
		if (mJsCallback != null) {
			// new JSONObject(map) turns each entry into a string field, e.g.
			// {"action":"AjxNaviInfoCallback.onStartNavi","orderId":"42"}.
			mJsCallback.callback(new JSONObject(additionalInfo).toString());
		}
	}
}

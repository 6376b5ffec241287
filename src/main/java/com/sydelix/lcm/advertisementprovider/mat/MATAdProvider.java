/*
 * Reports app sessions and purchases through the Tune library. The constructor loads MATAPLog
 * flags and stores the sandbox flag. init requires a non-null activity and JSON and takes
 * advertiserId and conversionKey from its "advParams" object. It initialises Tune and then passes
 * device identifiers to the Tune singleton. onResume records the referral source before measuring
 * a session, and trackEvent turns "trackPurchase" JSON into a purchase event carrying a single
 * item.
 */
package com.sydelix.lcm.advertisementprovider.mat;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MATAdProvider {
	private static final String TAG = MATAdProvider.class.getSimpleName();
	private boolean mSandbox;

	public MATAdProvider(Activity activity, boolean sandbox) {
		MATAPLog.init(activity);
		MATAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + sandbox);
		mSandbox = sandbox;
	}

	public void init(Activity activity, JSONObject json) {
		MATAPLog.i(TAG, "init(). json=" + json);
		// Only the activity and JSON are null-checked; absent advertiserId or conversionKey become
		// "" through optString.
		if (activity == null || json == null) {
			throw new IllegalArgumentException("activity & json can not be null");
		}
		JSONObject params = json.optJSONObject("advParams");
		String advertiserID = params.optString("advertiserId");
		String conversionKey = params.optString("conversionKey");
		matInit(activity, advertiserID, conversionKey);
		MATAPLog.i(TAG, "MATAdProvider initiate done.");
		// Identifiers are handed over only after the Tune.init call in matInit.
		collectDevIdentifiers(activity);
		MATAPLog.i(TAG, "MATAdProvider start collecting Device Identifiers.");
	}

	public void onResume(Activity activity) {
		MATAPLog.i(TAG, "onResume");
		// The referral source is set before the session is measured, so the source applies to that
		// session.
		Tune.getInstance().setReferralSources(activity);
		Tune.getInstance().measureSession();
	}

	public void onPause(Activity activity) {
		// Nothing is sent on pause; the call only logs.
		MATAPLog.i(TAG, "onPause");
	}

	// mobile app tracking method
	private final String TRACK_PURCHASE = "trackPurchase";

	public void trackEvent(Activity activity, String event, JSONObject json) {
		MATAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
		// A null event name or null JSON is ignored silently.
		if (TRACK_PURCHASE.equals(event) && json != null) {
			trackPurchase(json);
		}
	}

	private void trackPurchase(JSONObject json) {
		MATAPLog.i(TAG, "tune track purchase");
		// Missing keys give NaN revenue, quantity 0 and "" for each string.
		double revenue = json.optDouble("revenue"); // 收入
		String orderId = json.optString("orderId"); // 订单id
		String affcode = json.optString("affcode");// 渠道id
		String currentcy = json.optString("currency");// 货币标示
		int quantity = json.optInt("quantity");// 商品数量
		String storeType = json.optString("storeType");// 支付方式
		String sku = json.optString("sku"); // 商品sku
		String productId = json.optString("productId");// 产品id

		// One item carries the whole order: revenue 9.0 with quantity 3 gives a unit price of 3.0,
		// while quantity 0, which optInt also returns for a missing key, keeps the full 9.0
		// instead of dividing by zero.
		TuneEventItem item = new TuneEventItem(sku);
		// revenue is the purchase's total, so the unit price is its share of one item.
		item.withUnitPrice(quantity > 0 ? revenue / quantity : revenue);
		item.withQuantity(quantity);
		item.withRevenue(revenue);
		// The five free attribute slots hold order id, currency, store type, product id and
		// affcode in that order, so reordering these calls moves values between slots.
		item.withAttribute1(orderId);
		item.withAttribute2(currentcy);
		item.withAttribute3(storeType);
		item.withAttribute4(productId);
		item.withAttribute5(affcode);

		List<TuneEventItem> items = new ArrayList<TuneEventItem>();
		items.add(item);

		TuneEvent tuneEvent = new TuneEvent("purchase");
		// The order id doubles as the advertiser reference id, and revenue is set on both the
		// event and its item.
		tuneEvent.withAdvertiserRefId(orderId);
		tuneEvent.withCurrencyCode(currentcy);
		tuneEvent.withRevenue(revenue);
		tuneEvent.withEventItems(items);

		Tune tune = Tune.getInstance();
		tune.measureEvent(tuneEvent);

	}

	// get android id, device id and mac address
	private void collectDevIdentifiers(Activity activity) {
		// The Android ID is read twice, once to pass to Tune and once to log.
		Tune.getInstance().setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		MATAPLog.i(TAG, "Android id: " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		Tune.getInstance().setDeviceId(tm.getDeviceId());
		// Only the Wi-Fi lookup is guarded; on failure the error is logged and collection ends
		// without a MAC address.
		try {
			WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			Tune.getInstance().setMacAddress(wm.getConnectionInfo().getMacAddress());
		} catch (NullPointerException | SecurityException e) {
			MATAPLog.e(TAG, "cannot get permission to ACCESS_WIFI_STATE");
		}

	}

	private void matInit(Context context, String advertiserID, String conversionKey) {
		MATAPLog.d(TAG, "matInit(). ");
		Tune.init(context, advertiserID, conversionKey);
	}

}

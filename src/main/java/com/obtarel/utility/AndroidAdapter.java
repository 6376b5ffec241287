/*
 * Bridges native game code and the LCM Android library by exchanging JSON strings. Native code
 * calls the static entry methods with a JSON payload. Each entry method builds a helper whose base
 * constructor copies the per-outcome callback ids from dsh_request_id_dict. When a library
 * callback finishes, the helper writes the matching id into a new JSON object and sends it back
 * through JNIProxy.callNativeAdapter. setMainActivity must run before any entry method, because
 * the stored activity and resource manager are passed to every library call and notification
 * builder.
 */
package com.obtarel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.sydelix.lcm.localnotification.LocalNotification;
import com.sydelix.lcm.localnotification.LocalNotificationManager;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAdapter {
	private static Context s_context;
	private static final String m_tag = "AndroidAdapterJava";
	/**
	 * Activity passed to every library call and used for runOnUiThread; it stays null until
	 * setMainActivity runs.
	 */
	private static Cocos2dxActivity mAppActivity;
	/**
	 * Assigned by setMainActivity; each notification builder calls getDrawableForId("icon") on it
	 * to get the icon, so it must be set before any notification call.
	 */
	private static ResourceManager R;

	/**
	 * Read by doPurchase(VCBundle) as the purchase reference, so it must be set through
	 * setMemoString before the purchase starts; it is an empty string until then.
	 */
	public static String memoString = "";
	
	public static void setMemoString(String str){
		memoString = str;
	}
	/**
	 * The assert checks run only when assertions are enabled, so null arguments are otherwise
	 * stored as they are.
	 */
	public static void setMainActivity( Cocos2dxActivity mainActivity, Context context, ResourceManager rs ) {
		assert mainActivity != null;
		assert context != null;

		mAppActivity = mainActivity;
		s_context = context;
		R =rs;
	}
	

	private static void callNative(String inputStr) {
		assert inputStr != null;
		JNIProxy.callNative(inputStr);
	}
	
	/**
	 * Used for every response that carries a dsh_request_id produced by
	 * OnCompleteImplBase.setResponseJson.
	 */
	private static void callNativeAdapter(String inputStr) {
		assert inputStr != null;
		JNIProxy.callNativeAdapter(inputStr);
	}

	/**
	 * Logs the payload at verbose level before forwarding it, unlike the other two bridge methods.
	 */
	private static void callNativeAdapterNonCallback(String inputStr) {
		Log.v(m_tag, inputStr );
		assert inputStr != null;
		JNIProxy.callNativeAdapterNonCallback(inputStr);
	}
	
	/**
	 * If jsonStr does not parse, or lacks request_id or method, the exception is printed and the
	 * fields keep their defaults of 0 and null; setResponseJson then writes request_id together
	 * with a boolean result.
	 */
	public static class OnCompleteBase {
		public int request_id;
		public String method;
		
		public OnCompleteBase(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				request_id = json.getInt("request_id");
				method = json.getString("method");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		public void setResponseJson(JSONObject json, boolean methodResult) {
			try {
				json.put("request_id", request_id );
				json.put("result", methodResult);
			} catch (JSONException e) {
		
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Copies the callback ids for success, error, cancel and completed from dsh_request_id_dict
	 * into request_dict, and only for the keys that are present. For example,
	 * {"dsh_request_id_dict":{"success":7,"error":8}} gives {success=7, error=8}. If the dict is
	 * missing, the JSONException is printed and request_dict stays empty. If the value is not an
	 * object, the cast throws a ClassCastException, which the static entry methods catch.
	 */
	public static class OnCompleteImplBase {
		public HashMap<String, Object> request_dict = new HashMap<String, Object>();
	    
		public OnCompleteImplBase(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject request_id_dict = (JSONObject)json.get("dsh_request_id_dict");
					
				if (request_id_dict.has("success"))
					request_dict.put("success", request_id_dict.get("success"));
				
				if (request_id_dict.has("error"))
					request_dict.put("error", request_id_dict.get("error"));
				
				if (request_id_dict.has("cancel")){
					request_dict.put("cancel", request_id_dict.get("cancel"));
				}
				
				if (request_id_dict.has("completed")){
					request_dict.put("completed", request_id_dict.get("completed"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes the callback id stored for this outcome as dsh_request_id, so the native side can
		 * route the response to the matching callback. The stored value must be an Integer for the
		 * cast; when none is stored for this outcome, dsh_request_id is left out.
		 */
		public void setResponseJson(JSONObject json, String result) {
			try {
				assert request_dict.containsKey(result);
				Integer request_id = (Integer) request_dict.get(result);
				if (request_id != null)
					json.put("dsh_request_id", request_id );
				
			} catch (JSONException e) {
		
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * The balance result reaches native code later from the Wallet callback; an exception thrown
	 * while building the helper is only printed.
	 */
	public static void getLcmCoinLeft(String jsonStr) {			
		try {
			OnGetLcmCoinLeft classLeftCoin=new OnGetLcmCoinLeft(jsonStr);
			classLeftCoin.getBallance();

			
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	/**
	 * Starts the asynchronous purchase chain; all responses are sent later from library callbacks,
	 * never from this method.
	 */
	public static void doPurchase(String jsonStr) {
		try {
			OnDoPurchase classDopurchase=new OnDoPurchase(jsonStr);
			classDopurchase.DoPurchaseFirst();

			
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	/**
	 * Parses jsonStr a second time to read goodId; if the key is missing, strGoodId keeps "0" and
	 * the lookup matches only a bundle whose SKU is "0".
	 */
	public static class OnDoPurchase extends OnCompleteImplBase {
		private String strGoodId="0";

		public OnDoPurchase(String jsonStr) {
			super(jsonStr);
			
			try {
				JSONObject json = new JSONObject(jsonStr);
				strGoodId = json.getString("goodId");				
			} catch (JSONException e) {
		
				e.printStackTrace();
			}	
		}


		/**
		 * Holds the bundle list from the latest getAsList callback.
		 */
		private List<VCBundle> vcBundleList;
		/**
		 * Fetches the bundle list and starts LCMSDK.recover with it; the lookup below runs
		 * straight away without waiting for recover. It then purchases the first bundle whose SKU
		 * equals goodId. It sends an error response if the fetch fails or no SKU matches.
		 */
		public void DoPurchaseFirst() {
			VCBundle.getAsList(mAppActivity, new VCBundle.VCBundleCallback() {
				@Override
                public void onComplete(List<VCBundle> vcBundles, LCMError error) {
                    if (error == null) {
                    	vcBundleList = vcBundles;
                        //recover
                        LCMSDK.recover(mAppActivity, vcBundleList, new LCMSDK.OnRepayListener() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onComplete(String s, JSONObject jsonObject) {

                            }
                        });

                    	// Stops at the first matching SKU. For example, with goodId "gem_100" and
                    	// bundles [gem_50, gem_100], the second bundle is purchased and the loop
                    	// breaks.
                    	boolean bFound=false;
						for (VCBundle lb : vcBundleList) {
							String curSku=lb.getSku();
							if (lb.getSku().equals(strGoodId)) {
								bFound=true;
								// Declared final so the anonymous real-name listener can capture
								// it.
								final VCBundle curBundle=lb;
							
	                            boolean isUserNeedRealNameRegister = LCMSDK.isUserNeedRealNameRegister(mAppActivity);
	                            // When real-name auth is required, the purchase waits for its
	                            // callback. It goes ahead on success or on a cancel that allows
	                            // skipping. Any other error returns early with the error response.
	                            if(isUserNeedRealNameRegister) {
	                            	//需要实名认证
	                                LCMSDK.doRealNameAuth(mAppActivity, new LCMSDK.OnRealNameListener() {
	                                    @Override
	                                    public void onComplete(String s, LCMError lcmError) {
	                                        //canceled
	                                        if (lcmError != null && lcmError.getErrorCode() != LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP.getErrorCode()) {
	                                            //canceled and can not skip
	                                            Log.e("doPurchase", "doRealNameAuth canceled and can not skip.");
	                                            JSONObject json = new JSONObject();
	                                            setResponseJson(json, "error" );
	                                            callNativeAdapter(json.toString());
	                                            return;
	                                        }
	                                        // Resolves to the instance method doPurchase(VCBundle)
	                                        // and not the static doPurchase(String), because the
	                                        // argument is a VCBundle.
	                                        doPurchase(curBundle);
	                                    }
	                                });
	                            } else {
	                            	doPurchase(curBundle);
	                            }
								break;
							}
						}
						
						// No bundle had the requested SKU, so the error callback id is sent and no
						// purchase is attempted.
						if(bFound==false){
							JSONObject json = new JSONObject();
							setResponseJson(json, "error" );
							callNativeAdapter(json.toString());							
						}
 
                    } else {
						// The bundle list could not be fetched, so the error callback id is sent.
						JSONObject json = new JSONObject();
						setResponseJson(json, "error" );
						callNativeAdapter(json.toString());
                    }
                }
        		});

		}
		
		/**
		 * Buys the bundle with memoString as the reference. On failure, both branches send the
		 * same error response, and the no-Google-account case first shows an alert. On success, it
		 * sends the success id plus orderId and payType.
		 */
		public void doPurchase(VCBundle vcBundle) {

			String purchaseReference = AndroidAdapter.memoString;
			vcBundle.purchase(mAppActivity, purchaseReference,
					new VCBundle.PurchaseCallback() {
						@Override
						public void onComplete(Wallet wallet, JSONObject purchaseInfo, String purchaseReference, LCMError error) {
                            if (error != null) {
                                //fail
                                String msg = "Purchase error. \nerror: " + error;
                                Log.e("doPurchase", msg);
                                if(error.getErrorType() == LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT) {
                                    // The alert is shown only for BANK_PURCHASE_NO_GOOGLE_ACCOUNT;
                                    // the OK button just dismisses it, and the error response
                                    // below is sent straight away without waiting for the user.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mAppActivity);
                                    builder.setTitle("no google account");
                                    builder.setMessage("no google account, please login google account");
                                    builder.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
									builder.show();
									
									
									JSONObject json = new JSONObject();
									setResponseJson(json, "error" );
									callNativeAdapter(json.toString());
                                }else{
        							JSONObject json = new JSONObject();
        							setResponseJson(json, "error" );
        							callNativeAdapter(json.toString());
                                }

                            } else {
                                final JSONObject json = new JSONObject();
                                setResponseJson(json, "success" );
                                if (purchaseInfo != null) {
                                    // optString returns an empty string for a missing key, so both
                                    // fields are always added when purchaseInfo is present.
                                    String orderId = purchaseInfo.optString("orderId");
                                    String payType = purchaseInfo.optString("payType");
                                    // 通知游戏支付结果orderId以及payType
									try {
		                                json.put("orderId",orderId);
		                                json.put("payType",payType);
	        						} catch (JSONException e) {	        					
	        							e.printStackTrace();
	        						}
                                }

    							// Runs whether or not purchaseInfo was null; without it, the
    							// response holds only the success callback id.
    							callNativeAdapter(json.toString());
                            }
						
						
						}
					});
		}
	}
	
	/**
	 * Adds no fields beyond the callback ids; the response is sent from the Wallet callback.
	 */
	public static class OnGetLcmCoinLeft extends OnCompleteImplBase {

		public OnGetLcmCoinLeft(String jsonStr) {
			super(jsonStr);		
		}

		public void getBallance() {
			Wallet.getCurrentBalance(mAppActivity,new Wallet.WalletCallback() {		
				
				@Override
                public void onComplete( Wallet wallet, LCMError error) {
					Log.d("getLcmCoinLeft","getCurrentBalance complete");
					if (error == null) {
						Log.d("getLcmCoinLeft","wallet,wallet: " + wallet);
						//error is null, so getCurrentBalance succeeded
						JSONObject json = new JSONObject();
						setResponseJson(json, "success");
						
						try {
							// leftCoin is the sum of paid and free balances, for example 120 paid
							// and 30 free give 150.
							int nTotal=wallet.getPaidBalance()+wallet.getFreeBalance();
							
							json.put("leftCoin", nTotal);
							Log.v("getLcmCoinLeft", "Prepare callNative : " + json.toString());
							callNativeAdapter(json.toString() );
							
						} catch (JSONException e) {	
							// If building the response fails here, the exception is printed and no
							// response is sent for this request.
							e.printStackTrace();
						}		
						
					} else {
						Log.e("getLcmCoinLeft","LCMError: "+error);
						JSONObject json = new JSONObject();
						setResponseJson(json, "error" );
						callNativeAdapter(json.toString());
					}
				}
		});
	}
}
	/**
	 * Position codes 0 to 3 for the menu bar; only BOTTOM_LEFT is used here.
	 */
	public static class DynamicMenuBarPosition {
		public static final int TOP_LEFT = 0;
		public static final int TOP_RIGHT = 1;
		public static final int BOTTOM_LEFT = 2;
		public static final int BOTTOM_RIGHT = 3;
	}
	
	/**
	 * The "visible" field holds a JSON string that is parsed again. An inner "visible" of 0 hides
	 * the bar and any other number shows it, so {"visible":"{\"visible\":1}"} shows it. A missing
	 * key is printed and leaves the bar unchanged.
	 */
	public static void changeMenuBarVisible(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject visible = new JSONObject((String) json.get("visible"));
			boolean isVisible = false;
			if(visible.getInt("visible") == 0){
				isVisible = false;
			}else{
				isVisible = true;
			}

			setMenuBarVisible(isVisible);

		}catch (JSONException e) {	
			e.printStackTrace();
		}
	}

	/**
	 * Posts the change to the activity's UI thread; isVisible is final so the Runnable can capture
	 * it.
	 */
	private static void setMenuBarVisible(final boolean isVisible) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isVisible) {
					LCMSDK.showMenubar(mAppActivity,
							DynamicMenuBarPosition.BOTTOM_LEFT);
				} else {
					LCMSDK.hideMenubar(mAppActivity);
				}
			}
		});
        
	}

	/**
	 * "userInfo" holds a JSON string. Its "_id" and the whole re-serialized object are passed to
	 * LCMSDK.setExtra. If "_id" is missing, the JSONException is printed and setExtra is skipped.
	 */
	public static void setExtData(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONObject extInfo = new JSONObject((String) json.get("userInfo"));
			
			LCMSDK.setExtra(extInfo.getString("_id"), extInfo.toString());
		}catch (JSONException e) {	
			e.printStackTrace();
		}
	}

	/**
	 * Each notification entry method does all its work in the helper's constructor; the created
	 * object is not kept.
	 */
	public static void localNotificationRemoveAll(String jsonStr)  {
		try {
			OnlocalNotificationRemoveAll classlocalNotificationRemoveAll = new OnlocalNotificationRemoveAll(jsonStr);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	public static void localNotificationEveryDay(String jsonStr) {
		try {
			OnlocalNotificationEveryDay classlocalNotificationEveryDay = new OnlocalNotificationEveryDay(jsonStr);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	public static void localNotificationDayOfWeek(String jsonStr) 	{
		try {
			OnlocalNotificationDayOfWeek classlocalNotificationDayOfWeek = new OnlocalNotificationDayOfWeek(jsonStr);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	public static void localNotificationOnce(String jsonStr) 	{
		try {
			OnlocalNotificationOnce classlocalNotificationOnce = new OnlocalNotificationOnce(jsonStr);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	public static void localNotificationEveryDayWithDelay(String jsonStr) 	{
		try {
			OnlocalNotificationEveryDayWithDelay classlocalNotificationEveryDayWithDelay = new OnlocalNotificationEveryDayWithDelay(jsonStr);
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	

	/**
	 * Cancels every scheduled local notification through LocalNotificationManager, using the
	 * stored activity.
	 */
	public static class OnlocalNotificationRemoveAll extends OnCompleteImplBase {
		
		public OnlocalNotificationRemoveAll(String jsonStr) {
			super(jsonStr);		

			JSONObject json = new JSONObject();
			setResponseJson(json, "success" );
			Log.v(m_tag, "mobage localNotificationRemoveAll" );
			LocalNotificationManager.removeAllNotification(mAppActivity);
		}
	}

	/**
	 * "configure" holds a JSON string, and missing fields default to 0 or an empty string. The
	 * icon always comes from R's "icon" drawable. For example, requestCode 3, hour 20 and minute
	 * 30 schedule a daily notification at 20:30 under code 3. A parse failure is printed and
	 * nothing is scheduled.
	 */
	public static class OnlocalNotificationEveryDay extends OnCompleteImplBase {
		public OnlocalNotificationEveryDay(String jsonStr) {
			super(jsonStr);
			int requestCode = 0;
			int hour = 0;
			int minute = 0;
			String title="";
			String text="";
			String iconName="";
			JSONObject json = new JSONObject();
			setResponseJson(json, "success" );			
			try {
				json = new JSONObject(jsonStr);
				JSONObject configure = new JSONObject( (String) json.get("configure"));
				requestCode = configure.optInt("requestCode");
				hour = configure.optInt("hour");
				minute = configure.optInt("minute");
				title = configure.optString("title");
				text = configure.optString("text");
				iconName = configure.optString("iconName");
				LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text , R.getDrawableForId("icon"));
				
				Log.v(m_tag, "mobageCallLocalNotice localNotificationEveryDay1");
				LocalNotificationManager.setRepeatingEveryDay(mAppActivity, requestCode, localNotification);
				
			}catch (JSONException e) {	
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Same parsing as the daily builder, plus a dayOfWeek value that defaults to 0 when missing.
	 */
	public static class OnlocalNotificationDayOfWeek extends OnCompleteImplBase {
		public OnlocalNotificationDayOfWeek(String jsonStr) {
			super(jsonStr);
			int requestCode = 0;
			int hour = 0;
			int minute = 0;
			String title="";
			String text="";
			String iconName="";
			JSONObject json = new JSONObject();
			setResponseJson(json, "success" );			
			try {
				json = new JSONObject(jsonStr);
				JSONObject configure = new JSONObject( (String) json.get("configure"));
				requestCode = configure.optInt("requestCode");
				hour = configure.optInt("hour");
				minute = configure.optInt("minute");
				title = configure.optString("title");
				text = configure.optString("text");
				iconName = configure.optString("iconName");
				int date =configure.optInt("dayOfWeek");
				LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text , R.getDrawableForId("icon"));
				
				Log.v(m_tag, "mobageCallLocalNotice localNotificationDayOfWeek1"+hour+minute+title+text+date);
				// The request code and the weekday value from configure decide which repeating
				// notification is set.
				LocalNotificationManager.setRepeatingDayOfWeek(mAppActivity, requestCode, date, localNotification);
				
			}catch (JSONException e) {	
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Same parsing as the daily builder, but it schedules a single notification at hour:minute
	 * under requestCode.
	 */
	public static class OnlocalNotificationOnce extends OnCompleteImplBase {
		public OnlocalNotificationOnce(String jsonStr) {
			super(jsonStr);
			int requestCode = 0;
			int hour = 0;
			int minute = 0;
			String title="";
			String text="";
			String iconName="";
			JSONObject json = new JSONObject();
			setResponseJson(json, "success" );			
			try {
				json = new JSONObject(jsonStr);
				JSONObject configure = new JSONObject( (String) json.get("configure"));
				requestCode = configure.optInt("requestCode");
				hour = configure.optInt("hour");
				minute = configure.optInt("minute");
				title = configure.optString("title");
				text = configure.optString("text");
				iconName = configure.optString("iconName");
				LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text , R.getDrawableForId("icon"));
				
				Log.v(m_tag, "mobageCallLocalNotice localNotificationOnce1"+hour+minute+title+text);
				LocalNotificationManager.setOnce(mAppActivity, requestCode, localNotification);
				
			}catch (JSONException e) {	
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same parsing as the daily builder; the value read from "day" is passed as the extra last
	 * argument of setRepeatingEveryDay.
	 */
	public static class OnlocalNotificationEveryDayWithDelay extends OnCompleteImplBase {
		public OnlocalNotificationEveryDayWithDelay(String jsonStr) {
			super(jsonStr);
			int requestCode = 0;
			int hour = 0;
			int minute = 0;
			int delay = 0;
			int day = 0;
			String title="";
			String text="";
			String iconName="";
			JSONObject json = new JSONObject();
			setResponseJson(json, "success" );			
			try {
				json = new JSONObject(jsonStr);
				JSONObject configure = new JSONObject( (String) json.get("configure"));
				requestCode = configure.optInt("requestCode");
				hour = configure.optInt("hour");
				minute = configure.optInt("minute");
				delay = configure.optInt("delay");
				title = configure.optString("title");
				text = configure.optString("text");
				iconName = configure.optString("iconName");
				day = configure.optInt("day");
				LocalNotification localNotification = new LocalNotification(mAppActivity, hour, minute, title, text , R.getDrawableForId("icon"));
				Log.v(m_tag, "mobageCallLocalNotice localNotificationEveryDayWithDelay1"+hour+minute+title+text);
				LocalNotificationManager.setRepeatingEveryDay(mAppActivity, requestCode, localNotification, day);
			}catch (JSONException e) {	
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a payload holding only a fixed dsh_request_id through the non-callback bridge.
	 */
	public static void closeCocos2dxThread() {
		JSONObject json = new JSONObject();
		try {
			json.put("dsh_request_id", 123.0);
			Log.v("AndroidAdapterJava", "Prepare callNativeinitCocos2dxCallback : " + json.toString() );
			callNativeAdapterNonCallback(json.toString() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores jsonStr and logs out through LCMSDK; any exception is printed rather than reported
	 * to native code.
	 */
	public static void mobageLogout(String jsonStr) {
		try {
			
			LCMSDK.logout();
		} catch (Exception e) {	
			e.printStackTrace();
		}

	}
	
}

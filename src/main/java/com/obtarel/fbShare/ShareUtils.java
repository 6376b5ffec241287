/*
 * Starts a Facebook share on API 14 and above and adapts the provider's callback to
 * IShareCallback. Each outcome unregisters the provider callback, so later results are not
 * delivered to this listener. Success is also reported to the native side through
 * Cocos2dxHelper.fbShareCallBack(0).
 */
package com.obtarel.fbShare;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ShareUtils {

    public static void share(ShareBean bean,Context context,IShareCallback shareCallback){
        int version = Build.VERSION.SDK_INT;
        // Below ICE_CREAM_SANDWICH the request is only logged, and no IShareCallback method is
        // called.
        if (version < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.i("shareURL","version is lower!!!");
        }else{
            shareToFB(bean,context,shareCallback);
        }
    }

    private static void shareToFB(ShareBean bean,Context context,final IShareCallback shareCallback){
        final ShareFBProvider provider=ShareFBProvider.getInstance();
        provider.shareTo(context, bean);
        // This replaces any listener left on the singleton by an earlier share.
        provider.registerCallback(new ShareFBProvider.IFBShareCallback() {
            @Override
            public void shareFBSuccess() {
                // Only success reaches Cocos2dxHelper; the fail and cancel paths skip it.
                Cocos2dxHelper.fbShareCallBack(0);
                Log.i("ShareUtils", "####---------shareFBSuccess-----------------------------");
                provider.unregisterCallback();
                // A null shareCallback is allowed; the provider callback is still unregistered.
                if(shareCallback!=null){
                    Log.i("ShareUtils","####---------shareFBSuccess-----------------------------1");
                    shareCallback.onShareSuccess(IShareCallback.SOURCE_FACEBOOK);
                }
            }

            @Override
            public void shareFBFail() {
                provider.unregisterCallback();
                if(shareCallback!=null){
                    shareCallback.onShareFail();
                }
            }

            @Override
            public void shareFBCancel() {
                provider.unregisterCallback();
                if(shareCallback!=null){
                    shareCallback.onShareCancel();
                }
            }
        });
    }



    public interface IShareCallback{
        /**
         * SOURCE_FACEBOOK is the value passed to onShareSuccess above.
         */
        public static final String SOURCE_FACEBOOK="Facebook";
        public static final String SOURCE_WEIXIN="Weixin";

        public void onShareSuccess(String source);
        public void onShareFail();
        public void onShareCancel();
    }
}

/*
 * Lazily created singleton that starts FBShareActivity with a ShareBean and relays that activity's
 * numeric result to one registered IFBShareCallback. registerCallback replaces any earlier
 * listener, and handleShareResult does nothing when none is registered.
 */
package com.obtarel.fbShare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShareFBProvider {
    public final static int SHARE_OK=0;
    public final static int SHARE_CANCEL=1;
    private IFBShareCallback mCallBack;
    private static ShareFBProvider mProvider;
    /**
     * Creates the single instance on first call and returns it afterwards; there is no
     * synchronisation.
     */
    public static ShareFBProvider getInstance(){
        if(mProvider==null){
            mProvider=new ShareFBProvider();
        }
        return mProvider;
    }

    /**
     * 打开facebook分享界面
     * @param act
     * @param sharedBean
     */
    public void shareTo(Context act,ShareBean sharedBean){
        Intent intent=new Intent(act,FBShareActivity.class);
        Bundle bundle=new Bundle();
        // The key must match the one FBShareActivity reads with getSerializableExtra.
        bundle.putSerializable("bean",sharedBean);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    public interface IFBShareCallback{
        public void shareFBSuccess();
        public void shareFBFail();
        public void shareFBCancel();
    }

    public void registerCallback(IFBShareCallback callBack){
        mCallBack=callBack;
    }

    public void unregisterCallback(){
        mCallBack=null;
    }

    /**
     * Maps 0 to success and 1 to cancel; any other value, such as the -1 FBShareActivity sends on
     * error, means failure.
     */
    public void handleShareResult(int result){
        switch(result){
            case SHARE_OK:
                if(mCallBack!=null){
                    mCallBack.shareFBSuccess();
                }
                break;
            case SHARE_CANCEL:
                if(mCallBack!=null){
                    mCallBack.shareFBCancel();
                }
                break;
            default:
                if(mCallBack!=null){
                    mCallBack.shareFBFail();
                }
                break;
        }
    }
}

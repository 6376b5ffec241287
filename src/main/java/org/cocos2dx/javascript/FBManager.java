/*
 * Sends Facebook shares of either a local image or a link through ShareUtils, using an activity
 * held in static state. Each entry point first calls getInstance so that activity is refreshed
 * from AppActivity, then fills a ShareBean (type 1 for an image path, type 0 for a URL) and passes
 * it with the shared callback.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.obtarel.fbShare.ShareBean;
import com.obtarel.fbShare.ShareUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class FBManager {
    private static FBManager _FBManager = null;
    /**
     * Activity handed to ShareUtils; it is overwritten by each getInstance call and may be null.
     */
    private static Activity app = null;

    /**
     * Lazily creates the single instance and takes the current activity from AppActivity on every
     * call, so a recreated activity replaces the old one.
     */
    public  static synchronized FBManager getInstance(){
        if(_FBManager == null){
            _FBManager = new FBManager();
        }
        app =  AppActivity.getApp();
        return _FBManager;
    }

    public static void sharePic(String ImgPath,int sceneType){
        Log.i("sharePic","sharePic  Begin");
        // Called only to refresh app before sharing.
        FBManager.getInstance();
        File  file = new File(ImgPath);
        // A missing file ends the call after a log entry, without invoking the callback.
        if(!file.exists()){
            Log.i("sharePic","sharePic  Not Exists");
            return;
        }

        Log.i("sharePic","sharePic  Exists:"+ImgPath);
        ShareBean shareBean = new ShareBean();
        shareBean.type = 1;
        shareBean.imgPath = ImgPath;
        ShareUtils.share(shareBean, app, sIShareCallback);
        Log.i("sharePic","sharePic  End");
    }

    public static void shareURL(String share_url,String share_title,String share_description,int sceneType  ){
        Log.i("shareURL","shareURL  Begin");
        FBManager.getInstance();
        // With no activity the link share is dropped silently.
        if(app == null){
            return;
        }

        // The link is shared only when Facebook's dialog reports it can present link content;
        // otherwise only the logs run.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareBean shareBean = new ShareBean();
            shareBean.url =share_url;
            shareBean.title = share_title;
            shareBean.description = share_description;
            shareBean.type = 0;
            ShareUtils.share(shareBean, app, sIShareCallback);
        }

        Log.i("shareURL","shareURL  End");
    }

    /**
     * Callback passed to both share paths.
     */
    private static ShareUtils.IShareCallback sIShareCallback;

}

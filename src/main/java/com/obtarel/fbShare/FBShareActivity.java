/*
 * Reads a ShareBean from the launching intent, initialises the Facebook SDK, asks for publish
 * permission and shows a ShareDialog. The dialog shows link content when type is 0, otherwise a
 * photo decoded from imgPath. The outcome reaches the registered callback through the
 * CallbackManager, which gets results from onActivityResult. That callback reports to the
 * ShareFBProvider singleton as SHARE_OK, SHARE_CANCEL or -1 and then finishes the activity. If the
 * dialog cannot show link content, only a toast appears.
 */
package com.obtarel.fbShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FBShareActivity extends Activity {
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShareFBProvider.shareTo stores the bean under this same "bean" key.
        ShareBean bean=(ShareBean)getIntent().getSerializableExtra("bean");
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        // onActivityResult uses callbackManager, so it is created here in onCreate.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    // The provider is a process-wide singleton, so results reach whatever
                    // IFBShareCallback ShareUtils registered on it.
                    private ShareFBProvider shareFBProvider=ShareFBProvider.getInstance();
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.i("FBShareActivity","####---------onSuccess-----------------------------");
                        shareFBProvider.handleShareResult(shareFBProvider.SHARE_OK);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("FBShareActivity","####---------onCancel-----------------------------");
                        shareFBProvider.handleShareResult(shareFBProvider.SHARE_CANCEL);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i("FBShareActivity","####---------onError-----------------------------");
                        // -1 matches neither SHARE_OK nor SHARE_CANCEL, so handleShareResult takes
                        // its default branch and reports failure.
                        shareFBProvider.handleShareResult(-1);
                        finish();
                    }
                });

        // Only link-content support is tested, for both branches; when it fails, no share result
        // is reported and finish is not called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // Type 0 shares the URL with title and description; any other value, including the
            // default 1, shares the image.
            if(bean.type==0){
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(bean.title)
                        .setContentDescription(bean.description)
                        .setContentUrl(Uri.parse(bean.url))
                        .build();
                shareDialog.show(linkContent);
            }else{
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded.
                Bitmap bmp= BitmapFactory.decodeFile(bean.imgPath);
                SharePhoto photo=new SharePhoto.Builder().setBitmap(bmp).build();
                SharePhotoContent content=new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(this,content);
            }
        }else{
            Toast.makeText(this,"未安装facebook",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the SDK's CallbackManager deliver the dialog outcome to the
        // callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

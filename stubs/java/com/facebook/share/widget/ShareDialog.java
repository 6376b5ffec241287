package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's ShareDialog (the Facebook SDK is not part of this repository).
 * show() starts the Facebook app's share screen for a result: an Intent with action ACTION_SHARE that
 * carries the content (EXTRA_TITLE, EXTRA_DESCRIPTION and EXTRA_URL for a link, EXTRA_PHOTOS with the
 * bitmaps for photos), started with REQUEST_CODE. The activity forwards the screen's result to its
 * CallbackManager, which hands it to the callback registered here:
 * - data carrying EXTRA_ERROR (whatever the result code): onError(FacebookException(that text));
 * - otherwise RESULT_OK: onSuccess(Sharer.Result(data's EXTRA_POST_ID, or null));
 * - otherwise (RESULT_CANCELED): onCancel().
 */
public class ShareDialog {

    /** The one request code every share screen is started with. */
    public static final int REQUEST_CODE = 3001;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link and photo content are what this dialog shares. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_TITLE, link.getContentTitle());
            intent.putExtra(EXTRA_DESCRIPTION, link.getContentDescription());
            intent.putExtra(EXTRA_URL, link.getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}

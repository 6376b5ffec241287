/*
 * Serializable share request sent as an intent extra; type selects URL or image.
 */
package com.obtarel.fbShare;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public int type=1;  //0 ：分享URL 1：分享图片
    public String url="http://developers.facebook.com/android";
    public String title="title";
    public String description="test description";
    public String imgPath="";   //图片路径
}

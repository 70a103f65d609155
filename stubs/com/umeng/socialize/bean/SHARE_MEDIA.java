// Stand-in for Umeng SHARE_MEDIA: the share and sign-in platforms.
package com.umeng.socialize.bean;

/**
 * Only five platforms here; the real enum lists many more.
 */
public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

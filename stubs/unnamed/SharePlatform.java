// Stand-in for Umeng SHARE_MEDIA (renamed): the share and sign-in platforms.
package unnamed;

public enum SharePlatform {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}

/*
 * Holds shared constants for talking to the backend: a base URL, a page size kept as a string,
 * relative endpoint paths under versioned prefixes, and keys for splash data and a cache-type
 * header. Interface fields are implicitly public static final, so each value here is a
 * compile-time constant that javac inlines into the code that uses it.
 */
package unnamed;

public interface ApiConstants {

    boolean enabledFlag = false;
    /**
     * Every path below starts with a slash and this base has no trailing slash, so plain
     * concatenation gives exactly one separator.
     */
    String baseUrl = "https://api.example";
    String pageSize = "15";


    /**
     * 用户注册请求
     */
    String registerThirdPath = "/app/v1/user/register_third";

    String splashIdKey = "splashid";
    String splashPathKey = "splashpath";
    /**
     * 闪屏
     */
    String splashApiPath = "/app/v1/splash";

    /**
     * 游戏列表
     */
    String gameSelectPath = "/app/v1/game/select";

    /**
     * 视频详情
     */
    String videoDetailPath = "/app/v2/video/detail";

    /**
     * 评论列表
     */
    String commentListPath = "/app/v1/comment/list";

    /**
     * 评论发送
     */
    String commentSendPath = "/app/v1/comment/send";

    /**
     * 专题列表
     */
    String subjectListPath = "/app/v2/subject/list";

    /**
     * 搜索内容
     */
    String searchQueryPath = "/app/v1/search/query";

    /**
     * 默认搜索内容
     */
    String searchDefaultPath = "/app/v1/search/default";

    /**
     * 播放历史列表
     */
    String historyListPath = "/app/v1/history/list";


    /**
     * 获取视频分类
     */
    String videoCategoryPath = "/app/v1/video/category";

    /**
     * 视频列表
     */
    String videoListPath = "/app/v4/video/list";

    /**
     * 广告点击上报
     */
    String adDotPath = "/app/v1/ad/dot";

    String cacheTypeHeaderKey = "ok_header_cache_type";

}

package com.privevex.hwzreader;

import android.graphics.Rect;

/**
 * Process-wide settings: the site's addresses, the preference keys, and the image bounds.
 */
public enum AppConfig {
    INSTANCE;

    public enum PrefKey {
        LOGGED_IN_V2,
        USER_ID,
        NICKNAME,
        RANK,
        DELUXE,
        USER_LEARN_DRAWER_COMPLETE,
        SIGNATURE_WHICH,
        SIGNATURE_PLACEHOLDER,
        RATE_DO_NOT_SHOW_V2,
        RATE_DATE_FIRST_LAUNCH_V2,
        RATE_LAUNCH_COUNT_V2
    }

    private boolean deluxe;
    private Rect screenBounds = new Rect();

    /**
     * The forum site's address, ending in "/". The hwz.baseUrl system property points it
     * elsewhere.
     */
    public String getBaseUrl() {
        return System.getProperty("hwz.baseUrl", "https://forums.hardwarezone.com.sg/");
    }

    public String getForumListUrl() {
        return getBaseUrl();
    }

    /**
     * The video-data API's endpoint; the hwz.videoApiUrl system property points it elsewhere.
     */
    public String getVideoApiUrl() {
        return System.getProperty("hwz.videoApiUrl", "https://www.googleapis.com/youtube/v3");
    }

    /**
     * The image-upload API's endpoint; the hwz.uploadApiUrl system property points it elsewhere.
     */
    public String getUploadApiUrl() {
        return System.getProperty("hwz.uploadApiUrl", "https://api.imgur.com");
    }

    public void setDeluxe(boolean deluxe) {
        this.deluxe = deluxe;
    }

    public void setScreenBounds(Rect screenBounds) {
        this.screenBounds = screenBounds;
    }

    public Rect getScreenSize() {
        return screenBounds;
    }

    /**
     * Post images are decoded at the screen bounds in deluxe mode, and at half of them otherwise.
     */
    public Rect getImageBounds() {
        if (deluxe) {
            return screenBounds;
        }
        return new Rect(0, 0, screenBounds.width() / 2, screenBounds.height() / 2);
    }
}

package com.zallador.microgateway.options.yaml.model;

/**
 * The global_options section. A user_manager_cache_timeout below 30 seconds makes the user cache
 * use its own default.
 */
public class Global_options {
    /**
     * 0 is below the 30 second threshold, so by default the user cache uses its own default.
     */
    private int user_manager_cache_timeout = 0;
    /**
     * Off by default: redirects are not followed unless set.
     */
    private boolean follow_redirects = false;

    public int getUser_manager_cache_timeout() {
        return user_manager_cache_timeout;
    }

    public void setUser_manager_cache_timeout(int user_manager_cache_timeout) {
        this.user_manager_cache_timeout = user_manager_cache_timeout;
    }

    public boolean getFollow_redirects() {
        return follow_redirects;
    }

    public void setFollow_redirects(boolean follow_redirects) {
        this.follow_redirects = follow_redirects;
    }
}

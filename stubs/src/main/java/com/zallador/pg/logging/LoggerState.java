// Stand-in for the maker's logging framework: the logging state of one thread (the stage being processed).
package com.zallador.pg.logging;

public class LoggerState {

    private volatile String stageKey;

    /**
     * The policy stage the thread is in, null when none.
     */
    public void setStageKey(String stageKey) {
        this.stageKey = stageKey;
    }
}

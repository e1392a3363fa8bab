package com.ralrelio.sdk;

/**
 * A request that starts itself and takes its answer.
 */
interface HttpTaskCallback {
    /**
     * Starts the work; the result arrives later through onTaskComplete.
     */
    void launchNewHttpTask();

    /**
     * The type of result depends on the implementation, so each one casts it.
     */
    void onTaskComplete(Object result);
}

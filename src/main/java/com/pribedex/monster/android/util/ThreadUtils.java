/*
 * Lazily creates one shared pool of four worker threads; the synchronized getter keeps concurrent
 * first calls from creating two pools. Tasks beyond four wait in the pool's queue.
 */
package com.pribedex.monster.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static ExecutorService threadPool = null;
    public synchronized static ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(4);
            Logger.info("ExecutorService getInstance");
        }
        return threadPool;
    }
}

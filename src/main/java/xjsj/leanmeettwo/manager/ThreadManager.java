/*
 * One lazily created pool of 5 threads shared through getNormalPool. Tasks beyond 5 wait in an
 * unbounded queue, so they are never rejected for lack of room.
 */
package xjsj.leanmeettwo.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局共用的后台线程池
 */
public class ThreadManager {
    private static ThreadPoolProxy mNormalPool;

    public static synchronized ThreadPoolProxy getNormalPool() {
        if (mNormalPool == null) {
            mNormalPool = new ThreadPoolProxy(5);
        }
        return mNormalPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mExecutor;

        ThreadPoolProxy(int size) {
            mExecutor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // Letting core threads time out means all 5 threads end after 30 s idle and are
            // recreated when new work arrives.
            mExecutor.allowCoreThreadTimeOut(true);
        }

        public void excute(Runnable task) {
            mExecutor.execute(task);
        }
    }
}

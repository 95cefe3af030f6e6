// Stand-in for RxAndroid 1's AndroidSchedulers (served only as an AAR): a Scheduler that runs
// work on the main thread by posting it to the main Looper.
package com.tds.common.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import com.tds.common.reactor.Scheduler;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.concurrent.Executor;

public final class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    private AndroidSchedulers() {
    }

    /**
     * Unlike RxAndroid 1, no RxAndroidPlugins hook can replace this scheduler.
     */
    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}

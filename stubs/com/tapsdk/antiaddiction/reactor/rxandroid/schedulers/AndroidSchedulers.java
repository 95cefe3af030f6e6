// Stand-in for RxAndroid 1's AndroidSchedulers (served only as an AAR): mainThread() runs work on
// the main Looper.
package com.tapsdk.antiaddiction.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.reactor.Scheduler;
import com.tapsdk.antiaddiction.reactor.schedulers.Schedulers;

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

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}

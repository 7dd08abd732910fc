package br.welvora.app.base;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * An otto Bus that delivers every event on the main thread: a post from another thread is handed
 * to the main looper first.
 */
public class SCBus extends Bus {

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public SCBus() {
        super(ThreadEnforcer.MAIN);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    SCBus.super.post(event);
                }
            });
        }
    }
}

/*
 * Wraps OkHttp's system resolver so that one lookup cannot hold a call past timeoutMillis. Each
 * lookup runs on a new thread, and the caller waits on its FutureTask. Every failure or timeout
 * reaches OkHttp as an UnknownHostException.
 */
package com.quavatra.base.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/**
 * System DNS lookup that gives up after the given number of milliseconds.
 */
public class TimeoutDns implements Dns {
    private final long timeoutMillis;

    public TimeoutDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Dns.SYSTEM.lookup(hostname);
            }
        });
        // A fresh thread per lookup; on timeout, cancel(true) interrupts it and the caller returns
        // without waiting for it to end.
        new Thread(task, "dns-" + hostname).start();
        try {
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Reached on TimeoutException, on ExecutionException wrapping the system resolver's
            // own error, and on InterruptedException. initCause keeps the original cause for logs.
            task.cancel(true);
            UnknownHostException failure = new UnknownHostException("DNS lookup of " + hostname + " failed or timed out");
            failure.initCause(e);
            throw failure;
        }
    }
}

// Stand-in for the nend SDK's Downloader (net.nend.android.internal.utilities), which no registry
// here serves: fetches a request's URL on a background thread, hands the bytes to the request's
// parser and reports the result, or the failure, to the listener on the main thread.
package net.nend.android.internal.utilities;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class Downloader {

    public interface Request<T> {
        String getRequestUrl();

        T parseResponse(byte[] response);
    }

    public interface Listener<T> {
        void onComplete(T response, Exception e);
    }

    public static class Task<T> implements Callable<T> {
        private final Request<T> request;

        public Task(Request<T> request) {
            this.request = request;
        }

        @Override
        public T call() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " from " + request.getRequestUrl());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                return request.parseResponse(body.toByteArray());
            } finally {
                connection.disconnect();
            }
        }
    }

    private static final Downloader instance = new Downloader();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "nend-downloader");
        thread.setDaemon(true);
        return thread;
    });

    public static Downloader getInstance() {
        return instance;
    }

    /** A cancelled download reports nothing. */
    public <T> Future<T> execute(Task<T> task, final Listener<T> listener) {
        FutureTask<T> future = new FutureTask<T>(task) {
            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                T response = null;
                Exception error = null;
                try {
                    response = get();
                } catch (ExecutionException e) {
                    error = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } catch (InterruptedException e) {
                    error = e;
                }
                final T result = response;
                final Exception failure = error;
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result, failure));
            }
        };
        executor.execute(future);
        return future;
    }
}

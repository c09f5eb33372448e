/*
 * OkHttp interceptor that rebuilds each request with the headers from HttpUtils.makeHead, sends it
 * on, and logs the exchange under the tag Http. At NONE the rebuilt request passes straight
 * through and nothing is logged. The response is returned unconsumed, so Retrofit's converter can
 * still read its body.
 */
package com.ixrovio.library.http;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Puts the app headers on every request (HttpUtils.makeHead), then logs the exchange as much as
 * the level asks: BASIC the request line and response status, HEADERS also the headers, BODY
 * also the bodies.
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "Http";

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    /**
     * volatile so that a setLevel call from any thread is seen by the next request.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = HttpUtils.makeHead(chain).build();
        // Read once, so one exchange is logged under a single level even if setLevel runs during
        // the call.
        Level level = this.level;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (level == Level.HEADERS || level == Level.BODY) {
            Log.d(TAG, request.headers().toString());
        }
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            Log.d(TAG, buffer.readUtf8());
        }

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Covers the rest of the chain, network included. For example, 250,000,000 ns is logged as
        // 250ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);

        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        if (level == Level.HEADERS || level == Level.BODY) {
            Log.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY) {
            // peekBody copies at most 1 MiB into memory without consuming the body, so a larger
            // body is logged cut off at that size.
            Log.d(TAG, response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}

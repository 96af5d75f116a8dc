/*
 * Wraps one shared OkHttpClient. post turns the map into a form body, enqueues the call on
 * OkHttp's worker threads and hands every outcome back through a Handler on the main looper.
 */
package com.dalvarex.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UhttpUtil {
    /**
     * A single client for all requests, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the map as a form, asynchronously. Both callbacks run on the main thread; a failed call
     * or a reply that is not 2xx goes to onError.
     */
    public static void post(String url, Map<String, String> params, UcallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field; for example, a null CLIENT_SECRET posts
            // Ugamekey with nothing after it.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here, off the main thread, so only the finished string
                    // crosses to the callback.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callBack.onResponse(body, 0));
                    } else {
                        IOException e = new IOException("HTTP " + response.code());
                        main.post(() -> callBack.onError(call, e, 0));
                    }
                } catch (IOException e) {
                    main.post(() -> callBack.onError(call, e, 0));
                } finally {
                    // Closing in finally releases the connection whether the read succeeded or
                    // threw.
                    response.close();
                }
            }
        });
    }
}

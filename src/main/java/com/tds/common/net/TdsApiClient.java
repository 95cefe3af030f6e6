/*
 * Sends form posts to the SDK's HTTP APIs and parses their JSON answers into typed objects.
 * postAsync only builds a deferred Observable; each subscription runs the whole request on the
 * subscribing thread, with this instance's OkHttpClient. The shared Gson then turns the body into
 * the type captured by a TypeRef.
 */
package com.tds.common.net;

import com.tapsdk.antiaddiction.skynet.okhttp3.FormBody;
import com.tapsdk.antiaddiction.skynet.okhttp3.HttpUrl;
import com.tapsdk.antiaddiction.skynet.okhttp3.OkHttpClient;
import com.tapsdk.antiaddiction.skynet.okhttp3.Request;
import com.tapsdk.antiaddiction.skynet.okhttp3.Response;
import com.tds.common.net.json.TypeRef;
import com.tds.common.reactor.Observable;
import com.tds.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TdsApiClient {
    /**
     * One Gson for all instances; the target type comes with each call's TypeRef, so it keeps no
     * per-call state.
     */
    private static final Gson GSON = new Gson();
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Posts form to url (params added to its query) when subscribed, and emits the body parsed
     * into typeRef's type. A non-2xx status, an I/O failure or a bad body goes to onError.
     */
    public <T> Observable<T> postAsync(final TypeRef<T> typeRef, final String url, final Map<String, String> form,
                                       final Map<String, String> headers, final JSONObject params) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // A malformed url throws here, inside call(), so it reaches onError rather than
                // the caller of postAsync.
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                // params, form and headers are iterated without null checks, so all three must be
                // non-null; empty ones add nothing. optString turns other values to text, e.g.
                // {"page":2} adds ?page=2.
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    urlBuilder.addQueryParameter(key, params.optString(key));
                }
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.add(field.getKey(), field.getValue());
                }
                Request.Builder request = new Request.Builder().url(urlBuilder.build()).post(body.build());
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
                // try-with-resources closes the response on every path, including the exceptions
                // thrown below.
                try (Response response = client.newCall(request.build()).execute()) {
                    // Read before the status check so an error message holds the server's body,
                    // e.g. "HTTP 401 " followed by it.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + text);
                    }
                    T result = GSON.fromJson(text, typeRef.getType());
                    // Gson yields null for an empty body, which would otherwise be emitted as a
                    // null result.
                    if (result == null) {
                        throw new IOException("empty response from " + url);
                    }
                    return result;
                }
            }
        });
    }
}

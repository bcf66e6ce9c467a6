package renrolia.http.renrolia;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import renrolia.http.Response;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

/**
 * REST client of the SDK over OkHttp. Synchronous calls answer a {@link Response}; asynchronous
 * calls answer through an {@link HttpHandler} on the main thread.
 *
 * When the system property {@code services.base.url} is set, requests to a host ending in
 * {@code .example} go to that base instead (scheme, host and port replaced).
 */
public class MobbRestClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MobbRestClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * @param connectTimeout connection timeout in seconds
     * @param writeTimeout   write timeout in seconds
     * @param readTimeout    read timeout in seconds
     */
    public static MobbRestClient getInstance(int connectTimeout, int writeTimeout, int readTimeout) {
        return getInstance(connectTimeout, writeTimeout, readTimeout, false);
    }

    /**
     * @param followRedirects true to follow the redirects the server answers
     */
    public static MobbRestClient getInstance(int connectTimeout, int writeTimeout, int readTimeout,
                                             boolean followRedirects) {
        return new MobbRestClient(new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .followRedirects(followRedirects)
                .build());
    }

    public Response get(String url) throws IOException {
        return execute(request(url).get().build());
    }

    public Response post(String url, String body) throws IOException {
        return execute(request(url).post(RequestBody.create(JSON, body)).build());
    }

    public void get(String url, HttpHandler handler) {
        try {
            enqueue(request(url).get().build(), handler);
        } catch (IOException e) {
            mainHandler.post(() -> handler.onError(e));
        }
    }

    public void post(String url, HttpParams params, HttpHandler handler) {
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> value : params.getValues().entrySet()) {
                // A null value (e.g. no cancel reason) leaves its field out.
                if (value.getValue() != null) {
                    body.addFormDataPart(value.getKey(), value.getValue());
                }
            }
            for (Map.Entry<String, File> file : params.getFiles().entrySet()) {
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            if (params.getValues().isEmpty() && params.getFiles().isEmpty()) {
                body.addFormDataPart("", "");
            }
            enqueue(request(url).post(body.build()).build(), handler);
        } catch (IOException e) {
            mainHandler.post(() -> handler.onError(e));
        }
    }

    private Response execute(Request request) throws IOException {
        try (okhttp3.Response response = client.newCall(request).execute()) {
            return new Response(response.code(), response.body().bytes());
        }
    }

    private void enqueue(Request request, HttpHandler handler) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> handler.onError(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body().string();
                    int code = response.code();
                    mainHandler.post(() -> handler.onSuccess(body, code));
                } catch (IOException e) {
                    mainHandler.post(() -> handler.onError(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static Request.Builder request(String url) throws IOException {
        return new Request.Builder().url(redirect(url));
    }

    /**
     * Parses the URL, pointing a host ending in ".example" at services.base.url when it is set.
     *
     * @throws IOException when the URL cannot be parsed
     */
    static HttpUrl redirect(String url) throws IOException {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("Invalid URL: " + url);
        }
        String base = System.getProperty("services.base.url");
        HttpUrl target = base == null ? null : HttpUrl.parse(base);
        if (target == null || !parsed.host().endsWith(".example")) {
            return parsed;
        }
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}

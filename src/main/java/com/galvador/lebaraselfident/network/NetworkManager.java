package com.galvador.lebaraselfident.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the partner servers (JSON through Gson, over OkHttp) and runs
 * their calls, answering on the main thread.
 * <p>
 * When the system property services.base.url is set, requests to a host ending in ".example" go to
 * that base instead (scheme, host and port replaced).
 */
public class NetworkManager implements NetworkManagerInterface {

    /**
     * Outcome of one request.
     */
    public interface OnNetworkManagerFinish {
        /**
         * The server answered 2xx; the body as the call's response type.
         */
        void onResponseSuccessful(Object response);

        /**
         * The server answered with an error status; its body as text and the status.
         */
        void onResponseFailed(String errorResponse, int iErrorCode);

        /**
         * No answer could be read: the connection failed or the body could not be read.
         */
        void onFailure(Throwable throwable);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param connectTimeout connection timeout in seconds
     * @param writeTimeout   write timeout in seconds
     * @param readTimeout    read timeout in seconds
     * @return the service proxy whose calls go to baseUrl
     */
    public <T> T configureClientHTTP(String baseUrl, Class<T> service, int connectTimeout, int writeTimeout, int readTimeout) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(service);
    }

    /**
     * Sends the call; the callback is told on the main thread.
     */
    public <T> void executeRequest(Call<T> call, final OnNetworkManagerFinish callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    callback.onResponseSuccessful(response.body());
                    return;
                }
                String error;
                try {
                    error = response.errorBody() == null ? "" : response.errorBody().string();
                } catch (IOException exception) {
                    callback.onFailure(exception);
                    return;
                }
                callback.onResponseFailed(error, response.code());
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Points a host ending in ".example" at services.base.url when it is set.
     */
    private static HttpUrl redirect(HttpUrl url) {
        String base = System.getProperty("services.base.url");
        HttpUrl target = base == null ? null : HttpUrl.parse(base);
        if (target == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}

/*
 * Builds Retrofit proxies of ServiceApi: getService and getCachedService target
 * ConfigClass.baseUrl, and getService101 targets a fixed host. Each call constructs a new Retrofit
 * and a new proxy, so no Retrofit instance is reused between calls.
 */
package vellavio.ru.relaxfm.network;

import android.support.annotation.NonNull;

import com.squareup.okhttp.OkHttpClient;

import vellavio.ru.relaxfm.config.ConfigClass;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiFactory {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int CONNECT_TIMEOUT = 15;
    private static final int WRITE_TIMEOUT = 60;
    private static final int TIMEOUT = 60;

    static {
        CLIENT.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        CLIENT.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
    }


    @NonNull
    public static ServiceApi getService() {
        return getAutorizationRetrofit().create(ServiceApi.class);
    }

    @NonNull
    private static Retrofit getAutorizationRetrofit() {
        // Retrofit asks converter factories in the order they were added, so Gson is consulted
        // before the scalars converter for every response type.
        return new Retrofit.Builder()
                .baseUrl(ConfigClass.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
@NonNull
    public static ServiceApi getCachedService(){
        return getCachedRequest().create(ServiceApi.class);
    }

    @NonNull
    private static Retrofit getCachedRequest(){
        // Only the scalars converter is registered, so just the String-returning ServiceApi
        // methods, such as listNews, work through this service; calling a model-typed method fails
        // because no converter can be created for it.
        return new Retrofit.Builder()
                .baseUrl(ConfigClass.baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
    @NonNull
    public static ServiceApi getService101() {
        return get101Retrofit().create(ServiceApi.class);
    }

    @NonNull
    private static Retrofit get101Retrofit() {
        // Gson only, for model-typed calls such as listServers.
        return new Retrofit.Builder()
                .baseUrl("http://101.ru")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


}

/*
 * Creates a Retrofit instance with a Gson converter over an OkHttp client. The client logs full
 * request and response bodies and allows three minutes each for connect, read and write.
 */
package br.com.cyroto.radio102fmdebraganca.service.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    /**
     * Nothing is cached between calls, so each call builds a new OkHttpClient and a new Retrofit
     * instance.
     */
    public static Retrofit getClient() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES);

        builder.addInterceptor(interceptor);

        // The base URL comes from the radio.api.url system property, or the default when the
        // property is unset. Retrofit rejects a base URL that does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("radio.api.url", "https://radio-api.example/prod/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
    }
}

/*
 * Keeps one ApiClient and the base URL it was built for. On each call, get reads the current URL
 * from AppConfig and rebuilds the OkHttp client and Retrofit service when the URL differs. The
 * OkHttp interceptor runs on every request and fills in session headers from NewPreferenceHelper
 * and AppConfig. get is synchronized, so concurrent callers never build two clients at once.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import com.cybenex.preferences.NewPreferenceHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import resources.AppConfig;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiClient for the server address in AppConfig, again whenever that address changes,
 * and adds the session headers (Authorization, tenant, Accept-Language, deviceId) a call does not
 * set itself.
 */
final class ApiClientFactory {

    private static ApiClient client;
    /**
     * The URL the cached client was built with; a mismatch triggers a rebuild.
     */
    private static String clientBaseUrl;

    private ApiClientFactory() {
    }

    static synchronized ApiClient get() {
        String baseUrl = AppConfig.getApiBaseUrl(NewPreferenceHelper.appContext);
        if (client == null || !baseUrl.equals(clientBaseUrl)) {
            // Uses 30-second connect and read timeouts. Gson parses the bodies, and the RxJava 2
            // call adapter lets interface methods return Observable or Single.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(ApiClientFactory::addSessionHeaders)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiClient.class);
            clientBaseUrl = baseUrl;
        }
        return client;
    }

    private static Response addSessionHeaders(Interceptor.Chain chain) throws IOException {
        Context context = NewPreferenceHelper.appContext;
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Header values are read on each request, so a new token or language applies to the next
        // call without rebuilding the client.
        addIfAbsent(request, builder, "Authorization", NewPreferenceHelper.userToken);
        addIfAbsent(request, builder, "tenant", AppConfig.getTenant(context));
        addIfAbsent(request, builder, "Accept-Language", NewPreferenceHelper.getLanguage(context));
        addIfAbsent(request, builder, "deviceId", NewPreferenceHelper.getDeviceId(context));
        return chain.proceed(builder.build());
    }

    private static void addIfAbsent(Request request, Request.Builder builder, String name, String value) {
        // A header the call already set wins, and a null or empty value adds nothing.
        if (request.header(name) == null && !TextUtils.isEmpty(value)) {
            builder.header(name, value);
        }
    }
}

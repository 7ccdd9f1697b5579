/*
 * Builds Retrofit service proxies that share one OkHttp setup: JSON through Gson, 15-second
 * connect and read timeouts, a network interceptor that adds fixed headers, and body-level logging
 * sent to the app Logger. The static fields are set up once when the class loads. On its first
 * call, createService sets TLS trust to a certificate in the app assets and rebuilds the Retrofit
 * instance with the finished client.
 */
package com.pribedex.monster.android.net;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.pribedex.monster.android.MyApplication;
import com.pribedex.monster.android.util.Logger;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiClient {
    private static Retrofit.Builder retrofitBuilder = null;
    private static Retrofit retrofit = null;
    private static OkHttpClient.Builder okHttpBuilder = null;
    private static HttpLoggingInterceptor logInterceptor = null;

    static {
        logInterceptor = new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY);
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl("https://www.service.example")
                .addConverterFactory(GsonConverterFactory.create());

        // This first Retrofit is built before any client is set; createService replaces it once
        // the logging interceptor has been added.
        retrofit = retrofitBuilder.build();
        okHttpBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new CacheInterceptor());
    }

    public static <S> S createService(Class<S> serviceClass) {
        try {
            // Runs on every call and reads the certificate asset each time. A null context from
            // createSslContext, or an asset that won't open, leaves the builder's socket factory
            // as it was.
            SSLContext sslContext = ApiClient.createSslContext(MyApplication.getInstance().getAssets()
                    .open("server.pem"));
            if (sslContext != null) {
                okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("createService IOException:" + e.getMessage());
        }
        // The contains check means the interceptor is added and the client built once: the first
        // call rebuilds retrofit, and later calls reuse it as it is.
        if (!okHttpBuilder.interceptors().contains(logInterceptor)) {
            okHttpBuilder.addInterceptor(logInterceptor);
            // 一定要放在logInterceptor添加完设置
            retrofitBuilder.client(okHttpBuilder.build());
            retrofit = retrofitBuilder.build();
        }

        // create returns a proxy whose methods follow serviceClass's Retrofit annotations.
        return retrofit.create(serviceClass);
    }


    /**
     * Returns a TLS context whose trust managers accept only the given certificates, or null if
     * any step throws. Each stream is closed once it has been parsed.
     */
    private static SSLContext createSslContext(InputStream... certificates) {
        int index = 0;
        SSLContext sslContext = null;
        try {
            // Requests the X.509 factory from the provider registered as BC. If that provider is
            // absent, getInstance throws and the method returns null.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
            //证书工厂
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) sets up an empty keystore, which must happen before entries can be set.
            keyStore.load(null);
            for (InputStream certificate : certificates) {

                // Aliases are running indexes 0, 1, 2 and so on, so each certificate gets its own
                // entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }
            //将证书放入keyStore
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            //用我们之前的keyStore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的证书
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }
        return sslContext;
    }

    /**
     * Prefixes each OkHttp log line, bodies included at level BODY, and sends it to Logger.debug.
     */
    private static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Logger.debug("HttpLogInfo:" + message);
        }
    }
}

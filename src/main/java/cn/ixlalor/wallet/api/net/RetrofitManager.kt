/*
 * Builds and caches two Retrofit instances for the wallet's REST API, each on its own OkHttp
 * client, and exposes them as lazily created ApiService proxies. The main client runs every
 * request through a fixed chain: a query pass, a pass that stamps device and account headers, a
 * logging pass, and a pass that rewrites the URL when a "base" header asks for another server. The
 * second client uses its own trust manager and a 120-second read timeout and has no header or
 * rewrite passes. Both share the logging interceptors and a 10 MiB cache directory, and their base
 * URLs go through host(), so the wallet.server property can point them elsewhere.
 */
package cn.ixlalor.wallet.api.net

import android.os.Build
import android.util.Log
import cn.ixlalor.wallet.BuildConfig
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.common.ConfigTool
import cn.ixlalor.wallet.api.ApiService
import cn.ixlalor.wallet.utils.DeviceUtil
import cn.ixlalor.wallet.utils.NetworkUtil
import cn.ixlalor.wallet.utils.VFCX509TrustManager
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 封装的retrofit  此框架使用了okhttp
 */
object RetrofitManager {
    /**
     * Built once under the class lock by getRetrofit and returned on every later call.
     */
    private var retrofit: Retrofit? = null
    /**
     * The main OkHttp client, kept alongside retrofit once it is built.
     */
    private var client: OkHttpClient? = null
    /**
     * Logger used outside debug builds: JSON bodies pass through whole, lines naming the two known
     * servers are shortened, header lines for module and CPLC pass through, and everything else is
     * dropped.
     */
    private val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // Messages that are not valid URL encoding are logged as they arrived.
            val msg = try { URLDecoder.decode(message, "utf-8") } catch (e: IllegalArgumentException) { message }
            // A message that starts with '{' and ends with '}' is treated as a JSON body.
            if (msg.startsWith("{") && msg.endsWith("}")) {
                Platform.get().log(Platform.INFO, msg, null)
            } else if (msg.contains("pay.example") || msg.contains("WalletServer")) {
                // keep only the text before the first 'h' and the last path segment
                val request = StringBuilder()
                var index = -1
                for (i in 0 until msg.length) {
                    if (msg[i] == 'h') {
                        index = i
                        break
                    }
                }
                request.append(msg.substring(0, index))
                request.append(msg.substring(msg.lastIndexOf('/') + 1))
                Platform.get().log(Platform.INFO, request.toString(), null)
            } else if (msg.contains("x-snbps-module")
                || msg.contains("x-snbps-cplc")
            ) {
                // These header lines show up here because the header interceptor runs ahead of
                // logging in the main chain.
                Platform.get().log(Platform.INFO, msg, null)
            }
        }
    })
    /**
     * Debug-build logger with no filtering. Like the filtered one, it starts at OkHttp's default
     * level NONE and logs bodies only after getRetrofit has set both to BODY; that setting also
     * reaches the second client, which holds the same instances.
     */
    private val httpLoggingInterceptor_debug =
        HttpLoggingInterceptor()
    /**
     * Second Retrofit instance and its client, filled in by getVfcRetrofit under the same lock as
     * the main pair.
     */
    private var vfc_retrofit: Retrofit? = null
    private var vfc_client: OkHttpClient? = null

    /**
     * Created on first access, which also builds the main Retrofit.
     */
    val service by lazy { getRetrofit().create(ApiService::class.java) }
    /**
     * Created on first access, which also builds the second Retrofit.
     */
    val service_vfc by lazy { getVfcRetrofit().create(ApiService::class.java) }

    /**
     * When the system property wallet.server is set (e.g. http://127.0.0.1:12345/), it replaces
     * the scheme, host and port of url.
     */
    fun host(url: String): String = System.getProperty("wallet.server")
        ?.let { it.trimEnd('/') + url.substring(url.indexOf('/', url.indexOf("//") + 2)) } ?: url

    /**
     * Double-checked lazy build: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from building it twice.
     */
    internal fun getVfcRetrofit(): Retrofit {
        if (vfc_retrofit == null) {
            synchronized(RetrofitManager::class.java) {
                if (vfc_retrofit == null) {

                    val mBuilder = OkHttpClient.Builder()
                    // Only the timeout set on mBuilder matters; the client returned by this
                    // build() is not kept.
                    mBuilder.readTimeout(120, TimeUnit.SECONDS).build()
                    val trustManagerVFC =
                        VFCX509TrustManager()
                    // getSSLSocketFactory returns null if TLS setup fails, and the !! on the next
                    // line then throws instead of building a client.
                    val sslSocketFactoryVFC = getSSLSocketFactory(trustManagerVFC)
                    mBuilder.sslSocketFactory(sslSocketFactoryVFC!!, trustManagerVFC)
                    // The custom trust manager decides which certificates are accepted, but host
                    // names are still checked against the certificate by OkHttp's standard
                    // verifier.
                    mBuilder.hostnameVerifier(OkHostnameVerifier.INSTANCE)
                    mBuilder.addInterceptor(if ("debug" == BuildConfig.BUILD_TYPE)
                        httpLoggingInterceptor_debug
                    else
                        httpLoggingInterceptor)

                    val cacheFile = File(WalletApplication.context.cacheDir, "cache")
                    // 1024 * 1024 * 10 = 10,485,760 bytes, using the same directory as the main
                    // client's cache.
                    val cache = Cache(cacheFile, (1024 * 1024 * 10).toLong())
                    mBuilder.cache(cache)

                    val sslParams =
                        HttpsUtils.getSslSocketFactory(
                            null,
                            WalletApplication.context.assets.open("client.bks"),
                            "KEYSTORE_PASSWORD"
                        )

                    vfc_retrofit = Retrofit.Builder()
                        .baseUrl(host("https://tsm.example:8443/"))
                        .client(mBuilder.build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        return vfc_retrofit!!
    }

    /**
     * Same double-checked lazy build as getVfcRetrofit, under the same class lock, so the two
     * builders never run at the same time.
     */
    internal fun getRetrofit(): Retrofit {
        if (retrofit == null) {
            synchronized(RetrofitManager::class.java) {
                if (retrofit == null) {
                    //retrofit 请求相关类的初始化
                    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                    httpLoggingInterceptor_debug.level =
                        HttpLoggingInterceptor.Level.BODY

                    //创建OKHTTP缓存对象
                    val cacheFile = File(
                        WalletApplication.context.cacheDir,
                        "cache"
                    )
                    val cache = Cache(cacheFile, (1024 * 1024 * 10).toLong())
                    // Two socket factories from the same client.bks keystore: the one below also
                    // passes the text from CerStream.getCer() as a trusted-certificate stream.
                    // Debug builds use the first and other builds use the second.
                    val sslParams =
                        HttpsUtils.getSslSocketFactory(
                            null,
                            WalletApplication.context.assets.open("client.bks"),
                            "KEYSTORE_PASSWORD"
                        )
                    val cer_sslParams =
                        HttpsUtils.getSslSocketFactory(
                            arrayOf(
                                Buffer()
                                    .writeUtf8(CerStream.getCer()).inputStream()
                            ),
                            WalletApplication.context.assets.open("client.bks"),
                            "KEYSTORE_PASSWORD"
                        )

                    // Interceptors run in the order added. Logging comes after the header pass and
                    // before the base-URL pass, so logs show the stamped headers, the "base"
                    // header and the URL as it was before any rewrite.
                    val builder = OkHttpClient.Builder()
                        .addInterceptor(addQueryParameterInterceptor())
                        .addInterceptor(addHeaderInterceptor())
                        .addInterceptor(if ("debug" == BuildConfig.BUILD_TYPE)
                            httpLoggingInterceptor_debug
                        else
                            httpLoggingInterceptor)
                        .addInterceptor(addBaseUrlInterceptor())
                        .cache(cache)
                         .sslSocketFactory(if ("debug" == BuildConfig.BUILD_TYPE) sslParams.sSLSocketFactory else cer_sslParams.sSLSocketFactory,
                        if ("debug" == BuildConfig.BUILD_TYPE) sslParams.trustManager else cer_sslParams.trustManager)

                        .connectTimeout(60000, TimeUnit.MILLISECONDS)
                        .readTimeout(60000, TimeUnit.MILLISECONDS)
                        .writeTimeout(60000, TimeUnit.MILLISECONDS)
                        .build()
                    client = builder
                    // Requests with no "base" header resolve against this gateway path, also
                    // passed through host().
                    retrofit = Retrofit.Builder()
                        .baseUrl(host("https://formal-pay.example:6446/gateway/v1.0/"))
                        .client(builder)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        return retrofit!!
    }

    /**
     * Interceptor 增加拦截器 , 把baseUrl  在这里解析替换
     */
    private fun addBaseUrlInterceptor(): Interceptor {
        // A request carrying header base=user or base=tsm is sent to another server. Only the last
        // two path segments of its URL are kept, so its query string is not carried over. Any
        // other request, or one with no such header, passes through unchanged.
        return object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {

                val request = chain.request()
                var response: Response

                val heads = request.header("base")
                if (heads != null && heads == "user") {
                    //old requset
                    val newFullUrl = request.url()
                    //new requset
                    val newBaseUrl = HttpUrl.parse(host("http://transit.example/WalletServer/"))
                    val builder = request.newBuilder()
                    // The routing header is only a marker for this interceptor and is removed
                    // before the request leaves.
                    builder.removeHeader("base")
                    val newUrl = newBaseUrl!!.newBuilder()
                    newUrl.addPathSegment(
                        newFullUrl.pathSegments().get(newFullUrl.pathSegments().size - 2)
                    )
                    newUrl.addPathSegment(
                        newFullUrl.pathSegments().get(newFullUrl.pathSegments().size - 1)
                    )
                    response = chain.proceed(builder.url(newUrl.build()).build())
                } else if (heads != null && heads == "tsm") {
                    //old requset
                    val newFullUrl = request.url()
                    //new requset
                    val builder = request.newBuilder()
                    builder.removeHeader("base")
                    // addHeader appends, so these sit beside any vendor or model headers the
                    // request already carries.
                    builder.addHeader("x-snbps-mobvdr", DeviceUtil.getDeviceBrand())
                    builder.addHeader("x-snbps-mobmod", DeviceUtil.getMobileVersion())
                    val newBaseUrl = HttpUrl.parse(host("https://formal-pay.example:6446/"))
                    val newUrl = newBaseUrl!!.newBuilder()
                    newUrl.addPathSegment(
                        newFullUrl.pathSegments().get(newFullUrl.pathSegments().size - 2)
                    )
                    newUrl.addPathSegment(
                        newFullUrl.pathSegments().get(newFullUrl.pathSegments().size - 1)
                    )
                    val u = newUrl.build()
                    Log.i("net", "URL:" + u)
                    response = chain.proceed(builder.url(u).build())
                } else {
                    response = chain.proceed(request)
                }
                return response
            }
        }
    }

    /**
     * Rebuilds the request around a URL built from the request's own URL, then passes it on.
     */
    private fun addQueryParameterInterceptor(): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val url = request.url()
                    .newBuilder()
                    .build()
                val newRequest = request.newBuilder().url(url).build()
                return chain.proceed(newRequest)
            }
        }
    }

    /**
     * Stamps the same device and account headers on every request through the main client.
     * header() replaces any value the request already set, except partner id, which keeps a
     * caller-supplied value.
     */
    private fun addHeaderInterceptor(): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // When the request has no partner id header, this default is sent instead.
                val partnerId = request.header("x-snbps-partner-id") ?: "YOUR_PARTNER_ID"
                val builder = request.newBuilder()
                builder.header("x-snbps-cplc", ConfigTool.getCplc())
                    .header("x-snbps-vendor", DeviceUtil.getDeviceBrand())
                    .header("x-snbps-module", DeviceUtil.getMobileVersion())
                    .header("x-snbps-imei", ConfigTool.getImei())
                    .header("x-snbps-rom-version", Build.MANUFACTURER)
                    .header("x-snbps-com.oem.os-version", DeviceUtil.getSystemVersion())
                    .header("x-snbps-account-id", ConfigTool.getImei())
                    .header("x-snbps-partner-id", partnerId)
                    .method(request.method(), request.body())

                // method() is called with the request's own method and body, so both are kept
                // unchanged.
                return chain.proceed(builder.build())
            }
        }
    }

    /**
     * When no network is available, the request asks for a cached response only, so it can be
     * answered from the OkHttp cache without going to the server.
     */
    private fun addCacheInterceptor(): Interceptor {
        return object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                if (!NetworkUtil.isNetworkAvailable(WalletApplication.context)) {
                    request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
                }
                val response = chain.proceed(request)
                if (NetworkUtil.isNetworkAvailable(WalletApplication.context)) {
                    val maxAge = 0
                    response.newBuilder()
                        .header("Cache-Control", "public, max-age=$maxAge")
                        .removeHeader("Retrofit")
                        .build()
                } else {
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds.
                    val maxStale = 60 * 60 * 24 * 28 // tolerate 4-weeks stale
                    response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                        .removeHeader("nyn")
                        .build()
                }
                return response
            }
        }
    }


    /**
     * Makes a TLS context whose only trust manager is the one passed in, with no client keys. If
     * the algorithm is not available or init fails, the error is printed and null is returned.
     */
    private fun getSSLSocketFactory(trustManager: TrustManager): SSLSocketFactory? {
        try {
            val trustAllCerts = arrayOf<TrustManager>(trustManager)
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustAllCerts, SecureRandom())
            return sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }

        return null
    }


}

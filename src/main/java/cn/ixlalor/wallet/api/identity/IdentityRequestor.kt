package cn.ixlalor.wallet.api.identity

import cn.ixlalor.wallet.api.beam.IdentityResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Client of the real-name check service.
 */
object IdentityRequestor {
    val BASE_URL = "https://identity.example/"

    /**
     * JSON of the next request body, handed over before the call (the service's signing scheme is
     * not known here, so it is only kept).
     */
    private var signatureSource = ""

    val service: IdentityService by lazy {
        Retrofit.Builder()
            .baseUrl(cn.ixlalor.wallet.api.net.RetrofitManager.host(BASE_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IdentityService::class.java)
    }

    fun setSignatureSource(source: String) {
        signatureSource = source
    }
}

interface IdentityService {

    @POST("authentication")
    fun authentication(@Body body: RequestBody): Observable<IdentityResult>
}

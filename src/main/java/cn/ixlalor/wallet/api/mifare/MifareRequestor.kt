/*
 * Builds one Retrofit client the first time service is read, with RxJava2 call adapting and Gson
 * conversion, so each endpoint returns an Observable of the JSON reply parsed into ApplyResult.
 * BASE_URL is passed through RetrofitManager.host before use.
 */
package cn.ixlalor.wallet.api.mifare

import cn.ixlalor.wallet.api.beam.ApplyResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Client of the door-card (Mifare) issue/delete script service.
 */
object MifareRequestor {
    val BASE_URL = "https://mifare.example/"

    val service: MifareService by lazy {
        Retrofit.Builder()
            .baseUrl(cn.ixlalor.wallet.api.net.RetrofitManager.host(BASE_URL))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MifareService::class.java)
    }
}

interface MifareService {

    /**
     * Both endpoints post a request body built by the caller and get back the same ApplyResult
     * reply shape.
     */
    @POST("initApply")
    fun initApply(@Body body: RequestBody): Observable<ApplyResult>

    @POST("scriptApply")
    fun scriptApply(@Body body: RequestBody): Observable<ApplyResult>
}

/*
 * Contract for card queries and activation changes, where each call hands back an RxJava
 * Observable that carries its result instead of blocking.
 */
package cn.ixlalor.wallet.omapi

import cn.ixlalor.wallet.activity.bean.SeCard

import io.reactivex.Observable

interface IOmaService {
    fun getCplc(): Observable<String>
    fun getCardDetail(instanceId: String): Observable<SeCard>
    fun getActivatedCard(): Observable<OperationResult>
    fun activateCard(instanceId: String): Observable<OperationResult>
    fun deactivateCard(instanceId: String): Observable<OperationResult>
}

/*
 * Singleton facade that answers each card query or activation change by building a fresh operation
 * object and returning the Observable from its execute call; nothing is cached between calls.
 */
package cn.ixlalor.wallet.omapi

import cn.ixlalor.wallet.activity.bean.SeCard
import cn.ixlalor.wallet.activity.common.ResTool
import cn.ixlalor.wallet.omapi.operations.BaseApduOperation
import cn.ixlalor.wallet.omapi.operations.local.OperationCardActivate
import cn.ixlalor.wallet.omapi.operations.local.OperationCardDeactivate
import cn.ixlalor.wallet.omapi.operations.local.OperationCardDetail
import cn.ixlalor.wallet.omapi.operations.local.OperationGetActivated
import cn.ixlalor.wallet.omapi.operations.local.OperationGetCplc

import io.reactivex.Observable

class OmaService : IOmaService {
    companion object {
        /**
         * Built lazily under a lock so all callers share one instance; the getter's JVM name lets
         * Java code call instance().
         */
        @get:JvmName("instance") val instance: OmaService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OmaService() }
        fun getInstance() = instance
    }

    private constructor()

    override fun getCplc(): Observable<String> {
        return OperationGetCplc("").execute()
    }

    override fun getCardDetail(instanceId: String): Observable<SeCard> {
        return OperationCardDetail(ResTool.getRealInstanceIdFor2in1Card(instanceId)).execute()
    }

    override fun getActivatedCard(): Observable<OperationResult> {
        return OperationGetActivated(SeConstants.ACTIVE_CARD_INSTANCE).execute()
    }

    override fun activateCard(instanceId: String): Observable<OperationResult> {
        // The operation is bound to the fixed active-card instance, and the card to switch is
        // passed as the execute argument; deactivateCard uses the same split.
        return OperationCardActivate(SeConstants.ACTIVE_CARD_INSTANCE).execute(instanceId)
    }

    override fun deactivateCard(instanceId: String): Observable<OperationResult> {
        return OperationCardDeactivate(SeConstants.ACTIVE_CARD_INSTANCE).execute(instanceId)
    }
}

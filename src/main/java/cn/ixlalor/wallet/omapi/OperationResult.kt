/*
 * Carries an operation's outcome; equality and hashCode use only instanceId, not the fields set
 * later.
 */
package cn.ixlalor.wallet.omapi

import cn.ixlalor.wallet.activity.bean.Card

data class OperationResult(val instanceId: String) {
    var responses: ArrayList<String>? = null
    var cardList: ArrayList<String>? = null
    var card: Card? = null
}

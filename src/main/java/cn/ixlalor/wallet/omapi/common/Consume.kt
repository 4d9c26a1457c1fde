/*
 * Holds one transaction's amount, type and balance as strings.
 */
package cn.ixlalor.wallet.omapi.common

data class Consume(
        var amount: String,
        var type: String,
        var balance: String
)

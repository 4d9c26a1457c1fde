/*
 * Holds one question, its answer, and a mutable collapsed display flag.
 */
package cn.ixlalor.wallet.activity

data class FAQ(val question: String, val answer: String, var collapsed: Boolean = false)

/*
 * Chooses the layout resource id for an item, and that id also serves as its view type.
 */
package cn.ixlalor.wallet.base.adapter

interface MultipleType<in T> {
    fun getLayoutId(item: T, position: Int): Int
}

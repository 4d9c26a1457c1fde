/*
 * Shows a scrolling list of question-and-answer pairs built from string resources, picking one of
 * two sets by the integer "type" extra of the launching intent. initData fills the list, initView
 * attaches it through the adapter, and a row tap passes its position to the adapter.
 */
package cn.ixlalor.wallet.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.activity.adapter.FAQListAdapter
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.base.adapter.CommonAdapter
import cn.ixlalor.wallet.base.adapter.ViewHolder
import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity(), CommonAdapter.OnItemClickListener {

  // The same list object the adapter receives; it must be assigned before listAdapter is first
  // read, or the lateinit access throws.
  private lateinit var mData: MutableList<FAQ>

  // Created on first access, so it captures whatever list mData holds at that moment.
  private val listAdapter by lazy { FAQListAdapter(this, mData, R.layout.item_faq) }

  override fun initTitle(): CharSequence? = getText(R.string.faq)

  override fun initData() {
    mData = ArrayList()
    // A missing extra defaults to 1; any other value, such as 0 or 2, falls to the second branch.
    when (intent.getIntExtra("type", 1)) {
      1 -> {
        mData.add(FAQ(getString(R.string.q1), getString(R.string.a1)))
        mData.add(FAQ(getString(R.string.q2), getString(R.string.a2)))
        mData.add(FAQ(getString(R.string.q3), getString(R.string.a3)))
        mData.add(FAQ(getString(R.string.q4), getString(R.string.a4)))
        mData.add(FAQ(getString(R.string.q5), getString(R.string.a5)))
        mData.add(FAQ(getString(R.string.q6), getString(R.string.a6)))
        mData.add(FAQ(getString(R.string.q7), getString(R.string.a7)))
        mData.add(FAQ(getString(R.string.q8), getString(R.string.a8)))
        mData.add(FAQ(getString(R.string.q9), getString(R.string.a9)))
        mData.add(FAQ(getString(R.string.q10), getString(R.string.a10)))
      }

      else -> {
        // This set has nine entries, against ten in the first branch.
        mData.add(FAQ(getString(R.string.q1_access), getString(R.string.a1_access)))
        mData.add(FAQ(getString(R.string.q2_access), getString(R.string.a2_access)))
        mData.add(FAQ(getString(R.string.q3_access), getString(R.string.a3_access)))
        mData.add(FAQ(getString(R.string.q4_access), getString(R.string.a4_access)))
        mData.add(FAQ(getString(R.string.q5_access), getString(R.string.a5_access)))
        mData.add(FAQ(getString(R.string.q6_access), getString(R.string.a6_access)))
        mData.add(FAQ(getString(R.string.q7_access), getString(R.string.a7_access)))
        mData.add(FAQ(getString(R.string.q8_access), getString(R.string.a8_access)))
        mData.add(FAQ(getString(R.string.q9_access), getString(R.string.a9_access)))
      }
    }
  }

  override fun initView() {
    rvFaqList.layoutManager = LinearLayoutManager(this)
    rvFaqList.adapter = listAdapter
    // The activity itself receives the item clicks handled in onItemClick.
    listAdapter.setOnItemClickListener(this)
  }

  override fun handlerRxEvent(any: Any) {
  }

  override fun layoutId(): Int = R.layout.activity_faq

  override fun onItemClick(holder: ViewHolder, data: Any?, position: Int) {
    // Forwards the tapped row's index to the adapter; the activity keeps no selection state of its
    // own.
    listAdapter.setPosition(position)
  }

  override fun start() {
  }

}

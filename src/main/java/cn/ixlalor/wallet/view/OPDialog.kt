/*
 * Builds a dialog around one inflated layout with a title, a message and two buttons. The Builder
 * creates the dialog and looks up the four views when it is constructed. Each setter writes text
 * into its view and returns the Builder for chaining, and the button setters also store their
 * listeners. create attaches click handlers that first dismiss the dialog and then call the stored
 * listener, so the listeners are read at click time, not when create runs.
 */
package cn.ixlalor.wallet.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.ixlalor.wallet.R

public class OPDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(context: Context) {

        /**
         * The dialog exists from the start, and create returns this same instance, so one Builder
         * yields one dialog.
         */
        private val mDialog = OPDialog(context, R.style.mdialog)
        private val mLayout: View

        private val mTitle: TextView
        private val mMessage: TextView
        private val mPositive: TextView
        private val mNegative: TextView

        private var mPositiveClickListener: View.OnClickListener? = null
        private var mNegativeClickListener: View.OnClickListener? = null

        init {
            val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            mLayout = inflater.inflate(R.layout.layout_op_dialog, null, false)
            // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            mDialog.addContentView(mLayout, ViewGroup.LayoutParams(-1, -2))
            mTitle = mLayout.findViewById(R.id.dialog_title)
            mMessage = mLayout.findViewById(R.id.dialog_message)
            mPositive = mLayout.findViewById(R.id.dialog_positive)
            mNegative = mLayout.findViewById(R.id.dialog_negative)
        }

        /**
         * Besides setting the text, this forces the title to be visible.
         */
        fun setTitle(title: String): OPDialog.Builder {
            mTitle.text = title
            mTitle.visibility = View.VISIBLE
            return this
        }

        fun setMessage(message: String): OPDialog.Builder {
            mMessage?.text = message
            return this
        }

        /**
         * Shows the button and keeps the listener for the click handler that create installs.
         */
        fun setPositiveButton(message: String, listener: View.OnClickListener):
                OPDialog.Builder {
            mPositive.visibility = View.VISIBLE
            mPositive.text = message

            mPositiveClickListener = listener
            return this
        }

        fun setNegativeButton(message: String, listener: View.OnClickListener):
                OPDialog.Builder {
            mNegative.visibility = View.VISIBLE
            mNegative.text = message
            mNegativeClickListener = listener
            return this
        }

        fun create(): OPDialog {
            // each button dismisses the dialog, then forwards the click to its listener
            mPositive.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mDialog.dismiss()
                    mPositiveClickListener!!.onClick(v)
                }
            })

            mNegative.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mDialog.dismiss()
                    // The negative listener is optional; without one, the button only dismisses
                    // the dialog.
                    mNegativeClickListener?.onClick(v)
                }
            })
            mDialog.setContentView(mLayout)
            mDialog.setCancelable(true)
            // The back key can cancel the dialog, but a touch outside it cannot.
            mDialog.setCanceledOnTouchOutside(false)
            return mDialog
        }

    }
}

/*
 * Builds and shows the app's AlertDialogs on a BaseActivity: GPS, network and NFC default-payment
 * prompts, login consent, renaming, deleting, and recovery from failed orders. Each public
 * function first checks that the activity is neither finishing nor destroyed. It then builds the
 * dialog with AlertDialogTheme and hands each button a listener class holding whatever that button
 * needs (activity, ids, order, callback, views). It registers the dialog through addDialog and
 * shows it. What a button does is decided by those listener classes, not here, and the object
 * keeps no state between calls.
 */
package cn.ixlalor.wallet.activity.common

import android.app.AlertDialog
import android.content.Intent
import android.nfc.cardemulation.CardEmulation
import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.ixlalor.wallet.Constants
import cn.ixlalor.wallet.R
import cn.ixlalor.wallet.WalletApplication
import cn.ixlalor.wallet.activity.model.QueryOrderResponse
import cn.ixlalor.wallet.api.beam.ExtraInfo
import cn.ixlalor.wallet.api.beam.OrderResult
import cn.ixlalor.wallet.base.BaseActivity
import cn.ixlalor.wallet.omapi.SeConstants
import cn.ixlalor.wallet.utils.ext.toast

/**
 * Stateless holder of dialog factories; callers pass in the activity each time, and nothing is
 * cached, so two calls produce two separate dialogs.
 */
object DialogTool {

    /**
     * Passed to startActivityForResult for the system change-default-payment screen, so the
     * activity's result handler can recognise that launch by this code.
     */
    const val REQUEST_DEFAULT_PAYMENT_CODE = 666

    /**
     * Kept distinct from the other two request codes so a result handler can tell the launches
     * apart.
     */
    const val REQUEST_OPEN_NFC_CODE = 777

    const val REQUEST_SETTINGS_CODE = 888

    /**
     * Single-button dialog; the confirm listener receives the activity so it can act on it when
     * pressed.
     */
    fun requestGPSDialog(activity: BaseActivity) {
        // Showing a dialog on a finishing or destroyed activity can fail with a bad window token,
        // so every function here does nothing in that state.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val mDialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(activity.getString(R.string.gps_disabled))
                    .setMessage(activity.getString(R.string.gps_disabled_msg))
                    .setPositiveButton(activity.getString(R.string.confirm), RequestGpsConfirmListener(activity))
                    .create()
            // Registered with the activity before showing; every function here hands its dialog to
            // addDialog.
            activity.addDialog(mDialog)
            mDialog.show()
        }
    }

    /**
     * appCode is not used in the dialog text; it is only carried to the confirm listener for use
     * when the user agrees.
     */
    fun requestEnterDialog(activity: BaseActivity, appCode: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val mDialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setTitle("")
                    .setMessage(activity.getString(R.string.enter_tip1))
                    .setNegativeButton(activity.getString(R.string.cancel), RequestEnterDismissListener)
                    .setPositiveButton(activity.getString(R.string.confirm), RequestEnterConfirmListener(activity, appCode))
                    .create()
            activity.addDialog(mDialog)
            mDialog.show()
        }
    }

    /**
     * Only a positive button is offered; its listener gets the activity so it can lead the user to
     * network settings or similar handling.
     */
    fun requestNetWorkDialog(activity: BaseActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val mDialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(activity.getString(R.string.network_error))
                    .setMessage(activity.getString(R.string.network_error_msg))
                    .setPositiveButton(activity.getString(R.string.confirm), NetWorkSettingsClickListener(activity))
                    .create()
            activity.addDialog(mDialog)
            mDialog.show()
        }
    }

    /**
     * Either skips the dialog or shows one. The system change-default intent is launched directly
     * only when NFC is on, this app is not the default payment app, and Constants.isAutoSwitchCard
     * is set. Example: NFC off with auto-switch on makes the first test false, so the checkbox
     * dialog is shown instead.
     */
    fun requestNfcEnableDialog(activity: BaseActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (ConfigTool.isNFCEnable(activity) && !ConfigTool.isDefaultPaymentApp(activity) && Constants.isAutoSwitchCard) {
                // ACTION_CHANGE_DEFAULT with CATEGORY_PAYMENT and the service component asks the
                // system to make that service the default payment service; the outcome returns
                // under REQUEST_DEFAULT_PAYMENT_CODE.
                val intent = Intent(CardEmulation.ACTION_CHANGE_DEFAULT)
                intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT)
                intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, Constants.COMPONENT)
                activity.startActivityForResult(intent, REQUEST_DEFAULT_PAYMENT_CODE)
            } else {
                val parent = LinearLayout(activity)
                parent.orientation = LinearLayout.HORIZONTAL
                // Padding order is left, top, right, bottom: margin_left2, margin_left3, none on
                // the right, margin_left2 at the bottom.
                parent.setPadding(activity.resources.getDimensionPixelOffset(R.dimen.margin_left2),
                        activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                        0,
                        activity.resources.getDimensionPixelOffset(R.dimen.margin_left2))
                // NfcEnableSettingsClickListener gets this checkbox so it can read its state when
                // the positive button is pressed.
                val checkBox = CheckBox(activity)
                // getColor with a null theme reads the plain resource colour without theme
                // attribute resolution.
                checkBox.setTextColor(activity.resources.getColor(R.color.dialog_checkbox_text_color, null))
                checkBox.text = activity.getString(R.string.checkbox_auto_changed)
                parent.addView(checkBox)

                val dialog = AlertDialog
                        .Builder(activity, R.style.AlertDialogTheme)
                        .setTitle(activity.getString(R.string.setting_default_payment_title))
                        .setMessage(activity.getString(R.string.set_default_msg))
                        .setView(parent)
                        .setNegativeButton(activity.getString(R.string.cancel), NfcEnableTipClickListener(activity))
                        .setPositiveButton(activity.getString(R.string.setting), NfcEnableSettingsClickListener(checkBox, activity))
                        .create()
                // Tapping outside does not close this dialog, so the user has to answer with a
                // button (or the back key, which this call does not block).
                dialog.setCanceledOnTouchOutside(false)
                activity.addDialog(dialog)
                dialog.show()
            }
        }
    }

    /**
     * Same dialog shape for both cases; only the text and the flag given to the positive listener
     * differ.
     */
    fun refundCardForSHT(activity: BaseActivity, isAppInstalled: Boolean) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val contentStr: String
            val btnStr: String
            // The same flag picks the message and button text, and is passed to
            // RefundCardForSHTOpenListener, so the text and the action stay in step.
            if (isAppInstalled) {
                contentStr = activity.getString(R.string.sht_installed_tip_content)
                btnStr = activity.getString(R.string.sht_installed_tip_btn)
            } else {
                contentStr = activity.getString(R.string.sht_not_installed_tip_content)
                btnStr = activity.getString(R.string.sht_not_installed_tip_btn)
            }
            val mDialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setMessage(contentStr)
                    .setPositiveButton(btnStr, RefundCardForSHTOpenListener(isAppInstalled, activity))
                    .setNegativeButton(R.string.cancel, RefundCardForSHTDismissListener)
                    .create()
            activity.addDialog(mDialog)
            mDialog.show()
        }
    }

    /**
     * Uses the application context rather than an activity, so it can be called where no activity
     * is at hand.
     */
    fun showNetError() {
        WalletApplication.context.getString(R.string.network_unreachable).toast()
    }


    /**
     * Acts only on a successful response (resp_code "0000"). For the two SHT instance ids, status
     * "1007" offers a retry with no cancel button, and any other status calls setFailOrder and
     * shows nothing. For other ids, "1001", "1002", "1006" and "1007" offer continue or cancel.
     * "1004" and "1008" call setFailOrder and show a close-only message. Any other status does
     * nothing.
     */
    fun requestFailOrderDialog(order: OrderResult, activity: BaseActivity, instanceId: String, actionType: String) {
        if (!activity.isFinishing && !activity.isDestroyed && order.resp_code == "0000") {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(activity.getString(R.string.tips))
            // The SHT ids use the Retry listener, while every other id uses the Process listener,
            // even for the shared status "1007".
            if (instanceId == SeConstants.SHT_MOC_AID || instanceId == SeConstants.SHT_AID) {
                when (order.resp_data.order_status) {
                    "1007" -> {
                        builder.setMessage(activity.getString(R.string.operation_error_message))
                                .setPositiveButton(activity.getString(R.string.continue_operation),
                                        RequestFailOrderDialogRetryListener(activity, instanceId, order, actionType))
                        // builder.show() creates and shows in one step, so the dialog is
                        // registered after it is already visible.
                        val dialog = builder.show()
                        activity.addDialog(dialog)
                        // With only a positive button and outside taps disabled, the retry prompt
                        // can be left only by the button or the back key.
                        dialog.setCanceledOnTouchOutside(false)
                    }
                    else -> {
                        // No dialog for this status; setFailOrder is called with an empty value
                        // for this instance.
                        ConfigTool.setFailOrder("", instanceId)
                    }
                }
            } else {
                when (order.resp_data.order_status) {
                    "1001", "1002", "1006", "1007" -> {
                        builder.setMessage(activity.getString(R.string.operation_error_message))
                                .setPositiveButton(activity.getString(R.string.continue_operation),
                                        RequestFailOrderDialogProcessListener(activity, instanceId, order, actionType))
                                .setNegativeButton(R.string.cancel, RequestFailOrderDialogCancelListener)
                        // Cancel uses a shared listener object, so it carries no activity or
                        // order.
                        activity.addDialog(builder.show())
                    }
                    "1004", "1008" -> {
                        // setFailOrder runs before the dialog appears, so it has already happened
                        // whatever the user does with the dialog.
                        ConfigTool.setFailOrder("", instanceId)
                        builder.setMessage(activity.getString(R.string.operation_error_message_2))
                                .setPositiveButton(activity.getString(R.string.confirm), RequestFailOrderDialogCloseListener)
                        activity.addDialog(builder.show())
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Also gated on resp_code "0000". "801" and "802" behave identically (process or cancel),
     * "803" goes to a personalisation listener, "900" to a top-up listener that is the only one
     * given the order, and other statuses show nothing.
     */
    fun requestVFCFailOrderDialog2(order: OrderResult, activity: BaseActivity, instanceId: String, actionType: String) {
        if (!activity.isFinishing && !activity.isDestroyed && order.resp_code == "0000") {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(activity.getString(R.string.tips))
            when (order.resp_data.order_status) {
                "801" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    RequestVFCFailOrderDialog2ProcessListener(activity, instanceId, actionType))
                            .setNegativeButton(R.string.cancel, RequestVFCFailOrderDialog2CancelListener)
                    activity.addDialog(builder.show())
                }
                "802" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    RequestVFCFailOrderDialog2ProcessListener(activity, instanceId, actionType))
                            .setNegativeButton(R.string.cancel, RequestVFCFailOrderDialog2CancelListener)
                    activity.addDialog(builder.show())
                }
                "803" -> {
                    // Neither listener here receives actionType or the order; only the instance id
                    // and activity are carried.
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    RequestVFCFailOrderDialog2PersonalizedListener(activity, instanceId))
                            .setNegativeButton(R.string.cancel, RequestVFCFailOrderDialog2CloseListener)
                    activity.addDialog(builder.show())
                }
                "900" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    RequestVFCFailOrderDialog2TopupListener(activity, instanceId, order))
                            .setNegativeButton(R.string.cancel, RequestVFCFailOrderDialog2OkListener)
                    activity.addDialog(builder.show())
                }
                else -> {
                }
            }
        }
    }

    /**
     * Works on the first entry of orderList. Callers must pass a non-null response with at least
     * one order, because the lookup runs before the actionType test and so holds for every call.
     */
    fun requestVFCFailOrderDialog(order: QueryOrderResponse?, activity: BaseActivity, instanceId: String, actionType: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val orderDetail = order!!.orderList[0]
            // A "carddetail" caller gets no dialog at all, whatever the order status.
            if (actionType == "carddetail") {
                return
            }
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(activity.getString(R.string.tips))
            // "801" and "802" resume a top-up and "803" resumes personalisation. "900" offers
            // continuing the top-up or applying for a refund. Unknown statuses show nothing.
            when (orderDetail.status) {
                "801" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    VfcFailTopupClickListener(activity, instanceId, actionType, orderDetail))
                            .setNegativeButton(R.string.cancel, VfcFailNoopClickListener)
                    activity.addDialog(builder.show())
                }
                "802" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    VfcFailTopupClickListener(activity, instanceId, actionType, orderDetail))
                            .setNegativeButton(R.string.cancel, VfcFailNoopClickListener)
                    activity.addDialog(builder.show())
                }
                "803" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    VfcFailPersonalizedClickListener(activity, instanceId, orderDetail))
                            .setNegativeButton(R.string.cancel, VfcFailNoopClickListener)
                    activity.addDialog(builder.show())
                }
                "900" -> {
                    builder.setMessage(activity.getString(R.string.operation_error_message))
                            .setPositiveButton(activity.getString(R.string.continue_operation),
                                    VfcFailTopupGoonClickListener(activity, instanceId, orderDetail))
                            .setNegativeButton(R.string.apply_refund,
                                    VfcFailRefundClickListener(activity, instanceId, orderDetail))
                    activity.addDialog(builder.show())
                }
                else -> {
                }
            }
        }
    }

    /**
     * Unlike most dismiss listeners in this object, the cancel listener here is constructed with
     * the activity, so cancelling can act on it.
     */
    fun requestFinishDialog(activity: BaseActivity, appCode: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val dialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setMessage(activity.getString(R.string.enter_complete_tip))
                    .setPositiveButton(activity.getString(R.string.confirm), RequestFinishConfirmListener(appCode, activity))
                    .setNegativeButton(R.string.cancel, RequestFinishDismissListener(activity))
                    .create()
            activity.addDialog(dialog)
            dialog.show()
        }
    }

    /**
     * The message is a custom TextView rather than setMessage, because it needs a span with its
     * own behaviour inside the text.
     */
    fun requestLoginDialog(activity: BaseActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val message = TextView(activity)
            message.setPadding(activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    0)
            val accessMessage = activity.getString(R.string.access_lisen_message)
            val messageStr = SpannableString(accessMessage)
            val span = LoginLicenseSpan(activity)
            // The span covers the four characters before the final one. For a 20-character string
            // that is indices 15 to 18, with index 19 left out. A string shorter than five
            // characters would give a negative start and make setSpan throw. EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside the span.
            messageStr.setSpan(span, accessMessage.length - 5, accessMessage.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.text = messageStr
            message.setTextColor(activity.resources.getColor(R.color.dialog_text, null))
            val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(activity.getString(R.string.access_lisen_title)).
                    setView(message).setPositiveButton(activity.getString(R.string.access_confirm), LoginIdentityClickListener(activity))
                    .setNegativeButton(R.string.accesc_exit, LoginCancelClickListener(activity)).create()
            activity.addDialog(dialog)
            dialog.show()
            // A TextView only passes taps to clickable spans when it has a movement method such as
            // this one; without it the span above would only be drawn.
            message.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Same layout and span range as requestLoginDialog, but with other strings. Both buttons'
     * listeners also receive the message TextView.
     */
    fun requestLogin2Dialog(activity: BaseActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val message = TextView(activity)
            message.setPadding(activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left3),
                    0)
            val accessMessage = activity.getString(R.string.access_lisen2_message)
            val messageStr = SpannableString(accessMessage)
            val span = RequestLogin2LicenseSpan(activity)
            // Same range as the first login dialog, so this string also needs at least five
            // characters and keeps the span off its last character.
            messageStr.setSpan(span, accessMessage.length - 5, accessMessage.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.text = messageStr
            message.setTextColor(activity.resources.getColor(R.color.dialog_text, null))
            val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(activity.getString(R.string.access_lisen2_title)).
                    setView(message).setPositiveButton(activity.getString(R.string.access_confirm), Login2ConfirmClickListener(message, activity))
                    .setNegativeButton(R.string.accesc_exit, Login2CancelClickListener(message, activity)).create()
            activity.addDialog(dialog)
            dialog.show()
            message.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Edits a name: the field starts with currentName. callback goes only to the confirm listener,
     * together with the EditText, so the text is read when confirm is pressed, not when the dialog
     * is built.
     */
    fun requestInputDialog(activity: BaseActivity, currentName: String, callback: (String) -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val tipView = TextInputLayout(activity)
            tipView.setPadding(activity.resources.getDimensionPixelOffset(R.dimen.margin_left2),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left2),
                    activity.resources.getDimensionPixelOffset(R.dimen.margin_left2),
                    0)
            val text = EditText(activity)
            // Plain text class without the multi-line flag, so the keyboard offers a single-line
            // text entry.
            text.inputType = InputType.TYPE_CLASS_TEXT
            text.setText(currentName)
            text.maxLines = 20
            tipView.addView(text)
            val doorNameDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(activity.getString(R.string.door_card_name_title))
                    .setView(tipView)
                    .setNegativeButton(activity.getText(R.string.cancel), RequestInputCancelListener)
                    .setPositiveButton(activity.getString(R.string.confirm), RequestInputConfirmListener(callback, text))
                    .create()
            activity.addDialog(doorNameDialog)
            doorNameDialog.show()
        }
    }

    /**
     * appCode reaches only the delete listener; cancelling uses a shared listener object with no
     * state.
     */
    fun requestDeleteDialog(activity: BaseActivity, appCode: String) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val dialog = AlertDialog
                    .Builder(activity, R.style.AlertDialogTheme)
                    .setMessage(activity.getString(R.string.delete_confirm_tip))
                    .setPositiveButton(activity.getString(R.string.delete), RequestDeleteConfirmListener(activity, appCode))
                    .setNegativeButton(R.string.cancel, RequestDeleteDismissListener)
                    .create()
            activity.addDialog(dialog)
            dialog.show()
        }
    }

    /**
     * callback is handed only to the confirm listener, and outside taps are disabled so the refund
     * warning is not closed by accident.
     */
    fun requestDeleteBusCardDialog(activity: BaseActivity, callback: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(activity.getString(R.string.dialog_title_refund))
                    .setMessage(activity.getString(R.string.dialog_content_refund))
                    .setPositiveButton(activity.getString(R.string.delete),
                            RequestDeleteBusCardConfirmListener(callback))
                    .setNegativeButton(R.string.cancel, RequestDeleteBusCardDismissListener)
                    .create()

            dialog.setCanceledOnTouchOutside(false)
            activity.addDialog(dialog)
            dialog.show()
        }
    }

    /**
     * currentInfo may be null and is passed on unchanged to the confirm listener. Cancel gets only
     * the activity.
     */
    fun requestEnterEncryptionDialog(activity: BaseActivity, currentInfo: ExtraInfo?) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setMessage(R.string.dialog_enter_title)
                    .setPositiveButton(R.string.dialog_enter, RequestEnterEncryptionConfirmListener(activity, currentInfo))
                    .setNegativeButton(R.string.cancel, RequestEnterEncryptionCancelListener(activity))
                    .create()
            activity.addDialog(dialog)
            dialog.show()
        }
    }
}

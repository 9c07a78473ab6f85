/*
 * Listens for SMS Retriever broadcasts and, on success, pulls a four-digit code from the message
 * text. It passes the code to the rest of the app as a local "INTENT_FILTER_SMS" broadcast with a
 * "PARAM_SMS" extra. If no code is found or parsing fails, it sends the same action without the
 * extra.
 */
package co.valmera.app.utils.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

class SMSRetrieverBroadcastReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // This runs before the try, so missing extras or a failed cast are not caught by the
            // handler below.
            val status = extras!!.get(SmsRetriever.EXTRA_STATUS) as Status
            // Only SUCCESS is handled, so any other status code sends no local broadcast.
            when(status.statusCode) {
                CommonStatusCodes.SUCCESS -> try {
                    // Takes the first four-digit code found in the message
                    val p = Pattern.compile("(|^)\\d{4}")
                    val m = p.matcher(extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String)
                    if (m.find()) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                            Intent("INTENT_FILTER_SMS")
                                .putExtra("PARAM_SMS", m.group(0)))
                    }else{
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("INTENT_FILTER_SMS"))
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    // Listeners get the same extra-less intent as in the no-match case.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("INTENT_FILTER_SMS"))
                }
            }

        }
    }
}

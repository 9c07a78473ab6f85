package base

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/**
 * The list rows' base holder: keeps the context its row was made in, for the short messages a row
 * shows (a toast).
 */
open class BaseViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showToastRes(@StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String?) = showToast(message)
}

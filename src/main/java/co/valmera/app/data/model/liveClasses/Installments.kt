/*
 * Wraps one integer installment flag, made parcelable by Parcelize.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Installments(val isInstallmentEnabled: Int) : Parcelable

package feerecord

import android.content.Intent
import android.net.Uri
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse

/** The create-a-fee-record screen (FeeRecordActivity) as its presenter sees it. */
interface FeeRecordView : feesettings.FeeSettingsView {
    fun closeScreen()

    /** The EzCredit lead made from the info note: its link opens in the browser. */
    override fun onLeadCreated(createLeadResponse: CreateLeadResponse) {
        val link = createLeadResponse.data?.lead_link
        if (!link.isNullOrEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}

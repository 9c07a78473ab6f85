/*
 * Shows the history of one enquiry, taken from the param_enquiry extra, in a list. onCreate puts
 * the enquiry name on the toolbar and attaches the adapter to the entries list. It then injects
 * and attaches the presenter and asks it for the history by enquiry id. The presenter answers
 * through showHistory, which replaces entries and toggles the empty message. The inner adapter
 * reads entries and the presenter's displayTime directly, and onDestroy detaches the presenter.
 */
package co.valmera.app.ui.tutor.enquiry.details.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.enquiry.Enquiry
import co.valmera.app.data.model.enquiry.EnquiryHistory
import co.valmera.app.ui.base.BaseActivity
import javax.inject.Inject

/** What happened to an enquiry (param_enquiry), newest as the server orders it: title, text, who, when. */
class EnquiryHistoryActivity : BaseActivity(), EnquiryHistoryView {

    @Inject
    lateinit var presenter: EnquiryHistoryPresenter<EnquiryHistoryView>

    /**
     * Shared with HistoryAdapter; only showHistory changes it, and each change must be followed by
     * a notify so the rows match.
     */
    private val entries = ArrayList<EnquiryHistory>()
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_history)
        val enquiry: Enquiry? = intent.getParcelableExtra("param_enquiry")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = enquiry?.name
        list = findViewById(R.id.rv_history)!!
        list.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before any data arrives and shows nothing until showHistory
        // fills entries.
        list.adapter = HistoryAdapter()
        // presenter is lateinit, so it must not be used before this injection runs.
        appComponent.inject(this)
        presenter.onAttach(this)
        // Without an enquiry no request is made; showHistory is never called, so tv_no_history
        // keeps its layout visibility.
        enquiry?.let { presenter.fetchHistory(it.id) }
    }

    override fun onDestroy() {
        // The isInitialized check guards onDetach in case onCreate ended before injection.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    override fun showHistory(history: ArrayList<EnquiryHistory>?) {
        entries.clear()
        history?.let { entries.addAll(it) }
        // A null or empty history shows tv_no_history; any entries hide it.
        findViewById<View>(R.id.tv_no_history)!!.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        list.adapter?.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {
        override fun getItemCount() = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_enquiry_history, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val entry = entries[position]
            holder.title.text = entry.title
            holder.text.text = entry.messageText
            // The assignee and the time are joined as "assignee · time". A null assignee leaves
            // only the time, and a null time leaves only the assignee. Empty strings are not
            // dropped.
            holder.time.text = listOfNotNull(entry.assignee, presenter.displayTime(entry.createdAt)).joinToString(" · ")
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_history_title)!!
            val text: TextView = view.findViewById(R.id.tv_history_text)!!
            val time: TextView = view.findViewById(R.id.tv_history_time)!!
        }
    }
}

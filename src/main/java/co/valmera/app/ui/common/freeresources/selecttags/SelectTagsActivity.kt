/*
 * Shows the tags passed in as a checkbox list. Each tick updates the NameId object in the list
 * directly. Done returns that same list, so the caller reads the new state from each tag's
 * isSelected.
 */
package co.valmera.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivitySelectTagsBinding
import databinding.ItemSelectTagBinding

/**
 * Tick tags: gets the tags as "param_selectable_list" (with their selection) and, on Done, gives the
 * same list back with the new selection as "PARAM_ITEMS".
 */
class SelectTagsActivity : BaseActivity() {

    private lateinit var binding: ActivitySelectTagsBinding
    /**
     * The list handed to the adapter. Its objects are edited in place as boxes are ticked.
     */
    private var tags = ArrayList<NameId>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectTagsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With no extra, the screen shows an empty list.
        tags = intent.getParcelableArrayListExtra("param_selectable_list") ?: ArrayList()
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.select_tags)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = TagHolderAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up leaves without setting a result, so the caller gets no list back.
            android.R.id.home -> finish()
            R.id.option_1 -> {
                // The ticks are already in each tag, so the list goes back as it is.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private inner class TagHolderAdapter : RecyclerView.Adapter<TagHolder>() {
        override fun getItemCount() = tags.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TagHolder(ItemSelectTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: TagHolder, position: Int) {
            val tag = tags[position]
            // A recycled holder still carries the previous tag's listener. Setting isChecked first
            // would write this tag's state into that other tag.
            holder.binding.cbTag.setOnCheckedChangeListener(null)
            holder.binding.cbTag.text = tag.name
            holder.binding.cbTag.isChecked = tag.isSelected
            // The listener is attached last, so only user taps change the tag.
            holder.binding.cbTag.setOnCheckedChangeListener { _, checked -> tag.setIsSelected(checked) }
        }
    }

    private class TagHolder(val binding: ItemSelectTagBinding) : RecyclerView.ViewHolder(binding.root)
}

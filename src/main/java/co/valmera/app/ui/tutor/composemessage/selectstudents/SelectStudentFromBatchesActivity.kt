/*
 * Gathers the students of all passed batches into one list, keyed by student id. It shows them in
 * a multiple-choice list whose row positions match the students list one to one. On done it reads
 * the checked positions back through the same indexes.
 */
package co.valmera.app.ui.tutor.composemessage.selectstudents

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import databinding.ActivitySelectStudentFromBatchesBinding

/**
 * Picks students from the batches CreateMessageActivity passes ("param_batches_with_students"),
 * the ones already picked ticked ("param_selected_students"); done returns the ticked students
 * under "param_selected_students". A student in several batches is listed once.
 */
class SelectStudentFromBatchesActivity : BaseActivity() {

    private lateinit var binding: ActivitySelectStudentFromBatchesBinding
    /**
     * Filled once in onCreate. Index i here is row i of the list view.
     */
    private val students = ArrayList<Selectable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectStudentFromBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.select_students)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val batches = intent.getParcelableArrayListExtra<BatchList>("param_batches_with_students") ?: ArrayList()
        val selected = intent.getParcelableArrayListExtra<Selectable>("param_selected_students") ?: ArrayList()
        // Insertion order keeps the order in which students first appear. With batches A {1,2} and
        // B {2,3}, the list is 1, 2, 3, and student 2 holds B's entry.
        val byId = LinkedHashMap<Int, StudentBaseModel>()
        for (batch in batches) batch.students?.forEach { byId[it.studentId] = it }
        students.addAll(byId.values)

        binding.listStudents.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, students.map { it.itemName })
        // A pre-selected student found in none of the batches has no row and is left out of the
        // result.
        val selectedIds = selected.map { it.itemId }.toSet()
        students.forEachIndexed { index, student -> binding.listStudents.setItemChecked(index, student.itemId in selectedIds) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).setTitle(R.string.done)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Going up finishes without a result, so the caller gets RESULT_CANCELED.
            android.R.id.home -> finish()
            R.id.option_1 -> {
                val checked = binding.listStudents.checkedItemPositions
                val picked = ArrayList<Selectable>()
                // checkedItemPositions returns false for any position never ticked.
                students.forEachIndexed { index, student -> if (checked.get(index)) picked.add(student) }
                // The result can be an empty list when nothing is ticked.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("param_selected_students", picked))
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}

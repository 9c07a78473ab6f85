package co.valmera.app.ui.common.videostore.batchdetail

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * A store course's page as the coupon course step opens it (PARAM_COURSE_ID, PARAM_COURSE_NAME):
 * for now the course's name under a toolbar; the store's full course page is not in the build yet.
 */
class OnlineBatchDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val name = intent.getStringExtra("PARAM_COURSE_NAME")
        supportActionBar?.title = name
        findViewById<TextView>(R.id.tv_course_name)!!.text = name
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

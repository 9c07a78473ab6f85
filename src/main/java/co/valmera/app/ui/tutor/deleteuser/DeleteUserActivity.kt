/*
 * The presenter loads the users and hands them to showUsers. The inner adapter reads the
 * activity's users list directly. The delete icon opens a ConfirmDialog with the user id as its
 * request id. A positive click sends that id to presenter.deleteUser, and onUserDeleted then drops
 * the user from the list without a reload.
 */
package co.valmera.app.ui.tutor.deleteuser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.base.BaseActivity
import databinding.ActivityDeleteUserBinding
import databinding.ItemRegisteredUserBinding
import dialogs.ConfirmDialog
import utils.ImageLoader
import javax.inject.Inject

/**
 * The org's registered users (opened from Settings by a tutor who may delete users): each can be
 * deleted after a confirmation.
 */
class DeleteUserActivity : BaseActivity(), DeleteUserView {

    @Inject
    lateinit var presenter: DeleteUserPresenter

    private lateinit var binding: ActivityDeleteUserBinding
    /**
     * Backing list of UsersAdapter; replaced only through showUsers.
     */
    private val users = ArrayList<ChatUser>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeleteUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getAppComponent().inject(this)
        presenter.attachView(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.reg_users)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.rvUsers.layoutManager = LinearLayoutManager(this)
        binding.rvUsers.adapter = UsersAdapter()
        presenter.loadUsers()
    }

    override fun showUsers(users: List<ChatUser>) {
        // This works for onUserDeleted because filter builds a new list before clear empties this
        // one.
        this.users.clear()
        this.users.addAll(users)
        binding.rvUsers.adapter?.notifyDataSetChanged()
        // The empty label follows the list just shown, so deleting the last user shows it.
        binding.tvEmpty.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onUserDeleted(userId: Int) {
        showMessage(R.string.user_deleted)
        // Removes every entry with that id from the list already loaded.
        showUsers(users.filter { it.userId != userId })
    }

    private fun confirmDelete(user: ChatUser) {
        // The user id travels as requestId, so the positive click deletes the user the dialog was
        // opened for.
        ConfirmDialog(this, requestId = user.userId, imageRes = R.drawable.ic_delete_dialog,
            titleString = getString(R.string.delete_user_confirm), subTitleString = user.name,
            yesBtnString = getString(R.string.delete_account),
            listener = object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveClick(requestId: Int) = presenter.deleteUser(requestId)

                // Cancelling leaves the list unchanged.
                override fun onNegativeClick(requestId: Int) {}
            }).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up behaves like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Inner so it can read users and call confirmDelete.
     */
    private inner class UsersAdapter : RecyclerView.Adapter<UsersAdapter.Holder>() {
        inner class Holder(val binding: ItemRegisteredUserBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemRegisteredUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = users.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val user = users[position]
            ImageLoader.loadAvatar(holder.binding.ivUser, user.imageUrl, user.name)
            holder.binding.tvName.text = user.name
            holder.binding.tvSubName.text = user.subName
            // The click handler keeps the user bound at this position, not the position itself.
            holder.binding.ivDelete.setOnClickListener { confirmDelete(user) }
        }
    }
}

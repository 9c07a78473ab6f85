/*
 * Backs a tutor screen that lists student sign-ups page by page or by search, loads the tutor's
 * batches, adds chosen students to one or several batches, and reveals a student's unmasked mobile
 * number. Each request method first sets its LiveData to loading, runs the call on the io
 * scheduler and posts success or error from the ui scheduler. Most failures hand handleError a
 * Bundle of the call's arguments plus a string tag, and onApiRetry later routes that tag back to
 * the same method with those arguments. fetchSignUps and resetPagination share the offset,
 * hasMorePages and loading fields, and BaseView calls are forwarded to the injected BaseViewModel.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.batch.list.BatchBaseListModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.signups.SignUpsModel
import co.valmera.app.data.model.signups.SignUpsStudentModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import utils.AppConstants
import constants.BatchConstants
import data.DataManager
import common.ApiError
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * BaseView is implemented by delegation to base, and only handleError, getHelpVideos,
 * getOrgDetails and getOrganizationDetails are overridden, each just forwarding to base.
 */
class SignUpsViewModel @Inject constructor(
    private val base: BaseViewModel,
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
) : ViewModel(base), BaseView by base {

    init {
        // Registers this instance as base's view so base can call back into it, e.g. through
        // onApiRetry.
        base.setView(this)
    }


    //variables
    private val signUpsData = MutableLiveData<Resource<Triple<Boolean, Boolean, SignUpsModel>>>()
    /**
     * Holds the batch list used when choosing batches.
     */
    private val batchListData = MutableLiveData<Resource<BatchBaseListModel>>()
    private val singleBatchMessage = MutableLiveData<Resource<String>>()
    private val multiBatchMessage = MutableLiveData<Resource<String>>()
    /**
     * The Int is the list position the caller passed in, so an observer can update just that row.
     */
    private val unmaskedStudentData = MutableLiveData<Resource<Pair<Int, SignUpsStudentModel>>>()
    /**
     * Sent unchanged as the user type filter on every sign-ups request.
     */
    private val userType = 1
    /**
     * Offset of the next sign-ups page; grows by PAGE_LIMIT after each full page and goes back to
     * 0 in resetPagination.
     */
    private var studentOffset = 0
    /**
     * True from the start of fetchSignUps until its response or error arrives; no other request
     * touches it.
     */
    private var loading = false
    private var hasMorePages = true

    companion object {
        /**
         * Both the page size sent to the server and the threshold for a full page: 20 or more
         * users means another page may follow.
         */
        private const val PAGE_LIMIT = 20
    }

    /**
     * Uses LiveData.value for the loading state, so it must be called on the main thread; results
     * arrive later through postValue.
     */
    fun addStudentsToMultipleBatches(
        newStudents: Int,
        isAllSelected: Boolean,
        selected: ArrayList<Int>?,
        unSelected: ArrayList<Int>?,
        batchIds: ArrayList<Int>?
    ) {
        multiBatchMessage.value = Resource.loading()
        // The subscription is kept in the shared CompositeDisposable along with the other requests
        // of this class.
        compositeDisposable.add(
            dataManager.addStudentsToBatches(
                dataManager.getAccessToken(),
                buildMultipleBatchRequest(newStudents, isAllSelected, selected, unSelected, batchIds)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    multiBatchMessage.postValue(Resource.success(response.message))
                }, { throwable ->
                    val bundle = Bundle()
                    // These keys and the tag below must match what retryApiCall reads, or a retry
                    // gets default values.
                    bundle.putInt("PARAM_NEW_STUDENTS", newStudents)
                    bundle.putBoolean("PARAM_IS_ALL_SELECTED", isAllSelected)
                    bundle.putIntegerArrayList("PARAM_SELECTED_IDS", selected)
                    bundle.putIntegerArrayList("PARAM_UNSELECTED_IDS", unSelected)
                    bundle.putIntegerArrayList("PARAM_SELECTED_BATCH_IDS", batchIds)
                    handleError(
                        throwable as? RetrofitException,
                        bundle,
                        "API_ADD_MULITPLE_STUDENT_IN_MULTIPLE_BATCH"
                    )
                    // A throwable that is not a RetrofitException reaches both handleError and
                    // ApiError as null.
                    multiBatchMessage.postValue(Resource.error(ApiError(throwable as? RetrofitException)))
                })
        )
    }

    /**
     * Same flow as addStudentsToMultipleBatches, but for one batch and with no all-selected or
     * unselected lists.
     */
    fun addStudentsToSingleBatch(
        newStudents: Int,
        selected: ArrayList<Int>?,
        batchId: Int
    ) {
        singleBatchMessage.value = Resource.loading()
        compositeDisposable.add(
            dataManager.addStudentsToBatches(
                dataManager.getAccessToken(),
                buildSingleBatchRequest(newStudents, selected, batchId)
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    singleBatchMessage.postValue(Resource.success(response.message))
                }, { throwable ->
                    val bundle = Bundle()
                    bundle.putInt("PARAM_NEW_STUDENTS", newStudents)
                    bundle.putIntegerArrayList("PARAM_SELECTED_IDS", selected)
                    // The single id is stored as an Int under the plural-named key, and
                    // retryApiCall reads it back with getInt for this tag.
                    bundle.putInt("PARAM_SELECTED_BATCH_IDS", batchId)
                    handleError(
                        throwable as? RetrofitException,
                        bundle,
                        "API_ADD_MULITPLE_STUDENT_IN_SINGLE_BATCH"
                    )
                    singleBatchMessage.postValue(Resource.error(ApiError(throwable as? RetrofitException)))
                })
        )
    }


    /**
     * Leaves loading untouched; fetchSignUps calls it when toClear is true, before it builds the
     * request.
     */
    fun resetPagination() {
        studentOffset = 0
        hasMorePages = true
    }

    fun getMultiBatchMessage(): LiveData<Resource<String>> {
        return multiBatchMessage
    }

    /**
     * Null lists become empty JSON arrays rather than missing fields. Example: selected [3, 5],
     * unSelected null, batchIds [9] gives selected [3,5], unSelected [], batchIds [9].
     */
    fun buildMultipleBatchRequest(
        newStudents: Int,
        isAllSelected: Boolean,
        selected: ArrayList<Int>?,
        unSelected: ArrayList<Int>?,
        batchIds: ArrayList<Int>?
    ): JsonObject {
        val requestBody = JsonObject()
        requestBody.addProperty("newStudents", newStudents)
        requestBody.addProperty("isAllSelected", isAllSelected)

        val selectedArr = JsonArray()
        selected?.forEach { selectedArr.add(it) }
        requestBody.add("selected", selectedArr)

        val unSelectedArr = JsonArray()
        unSelected?.forEach { unSelectedArr.add(it) }
        requestBody.add("unSelected", unSelectedArr)

        val batchIdsArr = JsonArray()
        batchIds?.forEach { batchIdsArr.add(it) }
        requestBody.add("batchIds", batchIdsArr)
        return requestBody
    }

    fun getSingleBatchMessage(): LiveData<Resource<String>> {
        return singleBatchMessage
    }

    override fun handleError(error: RetrofitException?, bundle: Bundle?, tag: String?) {
        base.handleError(error, bundle, tag)
    }

    override fun onApiRetry(bundle: Bundle, endpoint: String?) = retryApiCall(bundle, endpoint)

    /**
     * A null bundle or an unknown tag does nothing; BATCH_LIST_API needs no bundle because
     * fetchBatchList takes no arguments.
     */
    fun retryApiCall(bundle: Bundle?, tag: String?) {
        when (tag) {
            "API_SIGN_UPS" -> bundle?.let {
                // A retried sign-ups call always passes pageNum 0, so the first-page flag is not
                // sent, and it reuses the current offset unless PARAM_TO_CLEAR was true.
                fetchSignUps(
                    it.getBoolean("PARAM_TO_CLEAR"),
                    0,
                    it.getString("PARAM_SEARCH_QUERY")
                )
            }
            "API_ADD_MULITPLE_STUDENT_IN_SINGLE_BATCH" -> bundle?.let {
                addStudentsToSingleBatch(
                    it.getInt("PARAM_NEW_STUDENTS"),
                    it.getIntegerArrayList("PARAM_SELECTED_IDS"),
                    it.getInt("PARAM_SELECTED_BATCH_IDS")
                )
            }
            "API_ADD_MULITPLE_STUDENT_IN_MULTIPLE_BATCH" -> bundle?.let {
                addStudentsToMultipleBatches(
                    it.getInt("PARAM_NEW_STUDENTS"),
                    it.getBoolean("PARAM_IS_ALL_SELECTED"),
                    it.getIntegerArrayList("PARAM_SELECTED_IDS"),
                    it.getIntegerArrayList("PARAM_UNSELECTED_IDS"),
                    it.getIntegerArrayList("PARAM_SELECTED_BATCH_IDS")
                )
            }
            "BATCH_LIST_API" -> fetchBatchList()
        }
    }

    /**
     * Builds the same body shape as buildMultipleBatchRequest with isAllSelected fixed to false,
     * an empty unSelected array and a one-element batchIds array.
     */
    fun buildSingleBatchRequest(
        newStudents: Int,
        selected: ArrayList<Int>?,
        batchId: Int
    ): JsonObject {
        val requestBody = JsonObject()

        requestBody.addProperty("newStudents", newStudents)
        requestBody.addProperty("isAllSelected", false)

        val selectedArr = JsonArray()
        selected?.forEach { selectedArr.add(it) }
        requestBody.add("selected", selectedArr)


        requestBody.add("unSelected", JsonArray())

        val batchIdArr = JsonArray()
        batchIdArr.add(batchId)
        requestBody.add("batchIds", batchIdArr)

        return requestBody
    }

    fun getBatchListData(): LiveData<Resource<BatchBaseListModel>> {
        return batchListData
    }

    fun getUnmaskedStudentData(): LiveData<Resource<Pair<Int, SignUpsStudentModel>>> {
        return unmaskedStudentData
    }

    fun getSignUpsData(): LiveData<Resource<Triple<Boolean, Boolean, SignUpsModel>>> {
        return signUpsData
    }

    /**
     * Stays false after a short page until resetPagination sets it back to true.
     */
    fun hasMorePages(): Boolean {
        return hasMorePages
    }

    /**
     * Only pageNum 1 sends the value 1; any other number sends null. An empty query counts as no
     * query for limit and offset, so those two are sent.
     */
    fun fetchSignUps(
        toClear: Boolean,
        pageNum: Int,
        query: String?
    ) {
        signUpsData.value = Resource.loading()
        loading = true

        if (toClear) {
            resetPagination()
        }

        // Limit and offset are only sent when there is no search query
        compositeDisposable.add(
            dataManager.getSignUps(
                dataManager.getAccessToken(),
                if (pageNum == 1) 1 else null,
                if (query.isNullOrEmpty()) PAGE_LIMIT else null,
                if (query.isNullOrEmpty()) studentOffset else null,
                query,
                userType
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ signUpsModel ->
                    loading = false

                    // If the response has no users list, pagination state is left as it was.
                    // Example: offset 40 and 20 users gives offset 60; 7 users sets hasMorePages
                    // false and keeps offset 40.
                    signUpsModel?.signUps?.usersList?.let { usersList ->
                        if (usersList.size >= PAGE_LIMIT) {
                            hasMorePages = true
                            studentOffset += PAGE_LIMIT
                        } else {
                            hasMorePages = false
                        }
                    }
                    // The Triple carries toClear, then whether query was non-null (true even for
                    // an empty string), then the response model.
                    signUpsData.postValue(
                        Resource.success(
                            Triple(
                                toClear,
                                query != null,
                                signUpsModel
                            )
                        )
                    )
                }, { throwable ->
                    loading = false
                    // pageNum is not saved, which is why retryApiCall passes 0.
                    val bundle = Bundle()
                    bundle.putBoolean("PARAM_TO_CLEAR", toClear)
                    bundle.putString("PARAM_SEARCH_QUERY", query)
                    handleError(
                        throwable as? RetrofitException,
                        bundle,
                        "API_SIGN_UPS"
                    )
                    signUpsData.postValue(Resource.error(ApiError(throwable as? RetrofitException)))
                })
        )
    }

    /**
     * Reflects only fetchSignUps, not the batch or unmask requests.
     */
    fun isLoading(): Boolean {
        return loading
    }

    /**
     * Writes the revealed number straight into the caller's model object, or null if the response
     * lacks it, then posts that same object with its index.
     */
    fun unmaskStudentMobile(index: Int, signUpsStudentModel: SignUpsStudentModel) {
        unmaskedStudentData.value = Resource.loading()
        compositeDisposable.add(
            dataManager.getUnmaskedUser(
                dataManager.getAccessToken(),
                signUpsStudentModel.id
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ unmaskedModel ->
                    signUpsStudentModel.unMaskedMobile = unmaskedModel?.maskedData?.mobile
                    unmaskedStudentData.postValue(Resource.success(Pair(index, signUpsStudentModel)))
                }, { throwable ->
                    handleError(throwable as? RetrofitException)
                    unmaskedStudentData.postValue(Resource.error(ApiError(throwable as? RetrofitException)))
                })
        )
    }

    override fun getHelpVideos(): ArrayList<HelpVideoData>? {
        return base.getHelpVideos()
    }

    override fun getOrgDetails(shouldReload: Boolean) {
        base.getOrgDetails(shouldReload)
    }

    override fun getOrganizationDetails(): OrganizationDetails? {
        return base.getOrganizationDetails()
    }

    fun isNetworkAvailable(): Boolean {
        return base.isNetworkAvailable()
    }

    /**
     * Gives callers direct access to the same DataManager this class uses for its requests.
     */
    fun getDataManager(): DataManager {
        return dataManager
    }

    /**
     * Requests only batches matching the CAN_MANAGE_STUDENTS permission and the OFFLINE mode
     * constant.
     */
    fun fetchBatchList() {
        batchListData.value = Resource.loading()
        compositeDisposable.add(
            dataManager.getBatchList(
                dataManager.getAccessToken(),
                AppConstants.Permission.CAN_MANAGE_STUDENTS.value,
                BatchConstants.Mode.OFFLINE.value
            )
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({ response ->
                    batchListData.postValue(Resource.success(response))
                }, { throwable ->
                    handleError(throwable as? RetrofitException, null, "BATCH_LIST_API")
                    // The BATCH_LIST_API tag lets retryApiCall call this method again with no
                    // saved arguments.
                    batchListData.postValue(Resource.error(ApiError(throwable as? RetrofitException)))
                })
        )
    }

    fun getUserId(): Int {
        return base.getUserId()
    }

    enum class ContactAction {
        ADD_TO_ENQUIRY,
        CALL,
        SMS
    }

}

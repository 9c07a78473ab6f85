/*
 * Keeps one LiveData per request. The batch's settings and subjects, chapters and topics go
 * through the generic load, which posts loading and then success with the picked field, or an
 * error. Saving builds a JSON body from TestBaseModel plus either sections and maxMarks or marks,
 * time limit and attachments, and create posts it to createBatchTest. A non-blank cmsUrl in the
 * reply goes to cmsUrl with testAssigned set to success(null). Otherwise the test takes the
 * returned batchTestId and is posted with its sharing data. setBatchCode must come before
 * loadBatchSettings.
 */
package kg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.CreateTestOkModel
import co.valmera.app.data.model.tests.TestSections
import co.valmera.app.data.model.tests.TopicsModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.AppConstants
import utils.createRetrofitException
import javax.inject.Inject

/**
 * A new batch test (CreateTestActivity and its steps): the batch's settings and subjects, a
 * subject's chapters, a chapter's topics, and the save. A saved test the test platform still has to
 * set up answers a page to open (cmsUrl) instead of the assigned test.
 */
class CreateTestViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val testAssigned = MutableLiveData<Resource<Pair<TestBaseModel, AppSharingData?>>>()
    private val batchSettings = MutableLiveData<Resource<BatchSettingsModel.BatchSettings>>()
    private val subjectList = MutableLiveData<Resource<ArrayList<NameId>>>()
    private val cmsUrl = MutableLiveData<Resource<String>>()
    val chapters = MutableLiveData<Resource<ArrayList<NameId>>>()
    val topics = MutableLiveData<Resource<TopicsModel.Topics>>()
    /**
     * Read only by loadBatchSettings, and null until setBatchCode sets it.
     */
    private var batchCode: String? = null

    /**
     * Read from DataManager on every access, not cached.
     */
    val organizationDetails: OrganizationDetails? get() = dataManager.getOrganization()

    fun getTestAssigned(): LiveData<Resource<Pair<TestBaseModel, AppSharingData?>>> = testAssigned
    fun getBatchSettings(): LiveData<Resource<BatchSettingsModel.BatchSettings>> = batchSettings
    fun getSubjectList(): LiveData<Resource<ArrayList<NameId>>> = subjectList
    fun getCmsUrl(): LiveData<Resource<String>> = cmsUrl

    fun getUserPreferences(): DataManager = dataManager
    fun getUserId() = dataManager.getUserId()
    fun getTutorName(): String? = dataManager.getUserName()
    /**
     * Compares the stored user type with the tutor value, so any other type gives false.
     */
    fun isTutor() = dataManager.getUserType() == AppConstants.UserType.TUTOR.value

    /** Offline tests get a sections step when the org has custom tests. */
    fun canDefineTest() = organizationDetails?.getIsCustomTestFeature() == AppConstants.YesNo.YES.value

    /**
     * Call this before loadBatchSettings, because getBatchSettings is sent whatever this holds,
     * null included.
     */
    fun setBatchCode(batchCode: String?) {
        this.batchCode = batchCode
    }

    /** The batch's settings (who owns it) and its subjects. */
    fun loadBatchSettings(batchId: Int, courseId: Int) {
        // The two requests run independently and post to separate LiveData, so either may finish
        // first.
        load(batchSettings, dataManager.getBatchSettings(batchCode)) { it.batchSettings }
        // A courseId of zero or less is sent as null, for example 0 becomes null and 12 stays 12.
        load(subjectList, dataManager.getBatchSubjects(batchId, courseId.takeIf { it > 0 })) { it.data ?: ArrayList() }
    }

    /**
     * Public and mutable, unlike the getter-backed LiveData above. A newer subject's chapters
     * overwrite the older ones in the same LiveData.
     */
    fun loadChapters(subjectId: Int, batchId: Int) = load(chapters, dataManager.getChapters(subjectId, batchId)) { it.data ?: ArrayList() }

    fun loadTopics(chapterId: Int, batchId: Int) = load(topics, dataManager.getTopics(chapterId, batchId)) { it.topics }

    /** An online or offline test; [maxMarks] -1 when not given. */
    fun saveTest(test: TestBaseModel?, sections: ArrayList<TestSections>?, maxMarks: Int) {
        // A null test returns before any loading state is posted, so observers see nothing.
        test ?: return
        val body = body(test).apply {
            // The default -1 leaves maxMarks out, while 0 is sent.
            if (maxMarks >= 0) addProperty("maxMarks", maxMarks)
            // Null sections leave the key out, while an empty list sends an empty array.
            sections?.let {
                add("sections", JsonArray().apply {
                    it.forEach { section ->
                        add(JsonObject().apply {
                            addProperty("sectionName", section.sectionName)
                            addProperty("maxMarks", section.maxMarks)
                        })
                    }
                })
            }
        }
        create(test, body)
    }

    /** A practice test: its uploaded paper, marks and time limit (minutes). */
    fun saveTestWithMarks(attachments: ArrayList<Attachment>, test: TestBaseModel?, positiveMarks: Double, negativeMarks: Double,
                          unattemptedMarks: Double, timeLimit: Int) {
        // A null test does nothing here too, and the attachments are ignored with it.
        test ?: return
        val body = body(test).apply {
            add("marks", JsonObject().apply {
                addProperty("positive", positiveMarks)
                addProperty("negative", negativeMarks)
                addProperty("unattempted", unattemptedMarks)
            })
            // Always sent, in minutes.
            addProperty("timeLimit", timeLimit)
            add("attachments", JsonArray().apply {
                attachments.forEach {
                    add(JsonObject().apply {
                        addProperty("url", it.url)
                        addProperty("fileName", it.fileName)
                        addProperty("format", it.format)
                    })
                }
            })
        }
        create(test, body)
    }

    /**
     * Fields shared by both save paths. chapterId is sent only when it is positive, and the online
     * fields only when testType equals the Online value.
     */
    private fun body(test: TestBaseModel) = JsonObject().apply {
        addProperty("testName", test.testName)
        addProperty("testType", test.testType)
        addProperty("batchCode", test.batchCode)
        addProperty("subjectId", test.subjectId)
        if (test.chapterId > 0) addProperty("chapterId", test.chapterId)
        if (test.testType == AppConstants.TestType.Online.value) {
            addProperty("onlineTestType", test.onlineTestType)
            addProperty("cmsTestId", test.cmsTestId)
            addProperty("numberOfAttempts", test.numberOfAttempts)
            addProperty("resultCheck", test.resultCheck)
            addProperty("resultTime", test.resultTime)
        }
        addProperty("startTime", test.startTime)
        addProperty("endTime", test.endTime)
        addProperty("resultSMS", test.resultSMS)
        addProperty("sendSMS", test.sendSMS)
    }

    /**
     * testAssigned gets loading first, then exactly one success or error.
     */
    private fun create(test: TestBaseModel, body: JsonObject) {
        testAssigned.value = Resource.loading()
        disposables.add(dataManager.createBatchTest(test.batchId, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ response: CreateTestOkModel ->
                val data = response.createTest
                val url = data?.cmsUrl
                // A blank url counts as absent, for example "  " takes the else branch.
                if (!url.isNullOrBlank()) {
                    // Success with null data tells testAssigned observers the save finished, so
                    // they must handle a null pair, while the page to open arrives on cmsUrl.
                    testAssigned.value = Resource.success(null)
                    cmsUrl.value = Resource.success(url)
                } else {
                    // Writes batchTestId into the caller's own test object before posting it back.
                    data?.let { test.batchTestId = it.batchTestId }
                    testAssigned.value = Resource.success(Pair(test, data?.appShareabilityData))
                }
            }, { testAssigned.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * pick chooses the field to publish, and a null pick still posts success(null).
     */
    private fun <R, T> load(target: MutableLiveData<Resource<T>>, call: Observable<R>, pick: (R) -> T?) {
        target.value = Resource.loading()
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(pick(it)) },
                { target.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    /**
     * clear rather than dispose: it cancels the running requests but leaves the container usable.
     */
    override fun onCleared() {
        disposables.clear()
    }
}

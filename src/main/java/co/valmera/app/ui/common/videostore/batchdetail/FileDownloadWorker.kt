/*
 * Downloads one file per WorkManager job, shows its progress in a notification and reports the
 * outcome as the job's Result. The companion builds a request that needs a network connection and
 * enqueues it as unique work named after the file. doWork reads the inputs, posts the first
 * notification, starts a PRDownloader download and then blocks on a latch until a download
 * callback records the result. showInitialNotification sets up the notification manager and
 * builder that the progress and result methods share; those methods do nothing until both are set.
 * The Cancel action reaches ZIPFileReceiver, whose cancellation makes the cancel callback fail the
 * job.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import utils.AudioFileHelper
import utils.FileUtils
import update.ApkInstaller
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import utils.ViewUtils

@Suppress("DEPRECATION")

class FileDownloadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * The initial, progress and result notifications all use this one id, so each replaces the
     * last on screen; ZIPFileReceiver gets it through the cancel intent.
     */
    private val notificationId = 112
    /**
     * At this percent updateProgressNotification shows the finished text instead of a bar; it is
     * also the bar's maximum.
     */
    private val maxProgress = 100
    private var fileName: String? = ""
    private var directoryName: String? = ""
    /**
     * One-element holder that the download callbacks write and doWork returns; it starts as retry,
     * so a wait that ends before any callback asks WorkManager to run the job again.
     */
    private var workResult: Array<Result> = arrayOf(Result.retry())
    /**
     * Counted down by the error, cancel or complete callback, which releases doWork's wait.
     */
    private var latch = CountDownLatch(1)
    /**
     * Minimum gap in milliseconds between two progress notification posts.
     */
    private var progressIntervalMs = 1000
    private var lastUpdateTime = System.currentTimeMillis()
    /**
     * Last percent seen by the progress listener; while it is 0 nothing is posted, so the first
     * callback only records its percent.
     */
    private var lastProgress = 0
    private lateinit var notificationManager: NotificationManager
    private lateinit var notification: NotificationCompat.Builder
    private var bigTextStyle: NotificationCompat.BigTextStyle? = null

    //Notification creation logic
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel() {
        // This channel id must match the one given to both NotificationCompat builders below.
        val notificationChannel = NotificationChannel(
            "co.valmera.disha.notifications_default",
            "Default", NotificationManager.IMPORTANCE_HIGH
        )

        notificationChannel.enableLights(true)
        notificationChannel.lightColor = android.graphics.Color.BLUE
        notificationChannel.enableVibration(true)
        // Adds a notification channel audio attribution.
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Builds the URI to the audio file in the raw resource directory.
        val alarmSound = "android.resource://${applicationContext.packageName}/${R.raw.juntos}"
        notificationChannel.setSound(Uri.parse(alarmSound), audioAttributes)
        // The pattern waits 0 ms, then vibrates for 100 ms.
        notificationChannel.vibrationPattern = longArrayOf(0L, 100L)
        // Needs notificationManager to be set already; showInitialNotification sets it before
        // calling this.
        notificationManager.createNotificationChannel(notificationChannel)
    }

    companion object {

        /**
         * Returns the manager and the request so the caller can watch the work.
         */
        fun enqueue(context: Context, url: String?, name: String?): Pair<WorkManager, OneTimeWorkRequest> {
            val workManager = WorkManager.getInstance(context)

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val data = Data.Builder()
                .putString("param_download_url", url)
                .putString("param_file_name", name)
                .build()

            // Retries back off exponentially from 1 second, but doWork limits how many attempts
            // actually download.
            val request = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .build()

            // REPLACE cancels an earlier request queued under the same file name. With a null name
            // nothing is enqueued, yet the request is still returned.
            name?.let {
                workManager.beginUniqueWork(it, ExistingWorkPolicy.REPLACE, request).enqueue()
            }
            return Pair(workManager, request)
        }

        fun enqueueWithDirectory(context: Context, url: String?, name: String?, path: String?): Pair<WorkManager, OneTimeWorkRequest> {
            val workManager = WorkManager.getInstance(context)

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // The directory key must match the one doWork reads; an empty path makes startDownload
            // use AudioFileHelper's default directory.
            val data = Data.Builder()
                .putString("param_download_url", url)
                .putString("param_file_name", name)
                .putString("PARAM_DIRECTORY_NAME", path)
                .build()

            val request = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .build()

            name?.let {
                workManager.beginUniqueWork(it, ExistingWorkPolicy.REPLACE, request).enqueue()
            }
            return Pair(workManager, request)
        }
    }

    private fun startDownload(url: String?) {
        // A null or empty directory input falls back to AudioFileHelper's directory for this
        // context.
        val directory = if(ViewUtils.isNotEmpty(directoryName)){
            directoryName
        }else{
            AudioFileHelper.getDirectoryPath(applicationContext)
        }

        PRDownloader
            .download(url, directory, fileName)
            .build()
            .setOnStartOrResumeListener {
            }
            .setOnPauseListener {
            }
            .setOnCancelListener {
                // The result is written before countDown so that doWork, once released, returns it
                // and not the initial retry.
                workResult[0] = Result.failure()
                latch.countDown()
                showResultNotification(applicationContext.getString(R.string.download_failed), fileName)
                PRDownloader.cancel(1)
            }
            .setOnProgressListener { progress ->
                val total = progress.totalBytes

                // An unknown or zero total size skips the update, which also keeps the division
                // below from dividing by zero.
                if (total <= 0) {
                    return@setOnProgressListener
                }

                // Example: 750,000 of 3,000,000 bytes gives 75,000,000 / 3,000,000 = 75.
                val percent = (progress.currentBytes * 100 / total).toInt()

                // Throttle notification updates to one per progress interval
                if (lastProgress != 0 && lastProgress != percent && System.currentTimeMillis() - lastUpdateTime > progressIntervalMs) {
                    // A post needs a nonzero previous percent, a changed percent and more than
                    // progressIntervalMs since the last post. For example, 42 after 41 at 1.2 s is
                    // shown, but a repeated 41 is not.
                    updateProgressNotification(percent)
                    lastUpdateTime = System.currentTimeMillis()
                }

                // Recorded on every callback, shown or not, so the next check compares against the
                // latest percent.
                lastProgress = percent
            }
            .start(object : OnDownloadListener {
                override fun onError(error: Error) {
                    workResult[0] = Result.failure()
                    latch.countDown()
                    showResultNotification(applicationContext.getString(R.string.download_failed), fileName)
                    PRDownloader.cancel(1)
                }

                override fun onDownloadComplete() {
                    // As in the cancel and error callbacks, the result is stored before the latch
                    // is released.
                    workResult[0] = Result.success()
                    latch.countDown()
                    showResultNotification(applicationContext.getString(R.string.downloaded_successfully), fileName, true)
                    PRDownloader.cancel(1)
                    fileName?.let{fileName ->
                        if(ApkInstaller.isApkFile(fileName)){
                            val fileKey = ApkInstaller.getFileKey(url)
                            ValmeraApplication.getInstance().preferenceStore.storeFileKey(fileKey)
                            // The APK is looked up in the same directory the download wrote to.
                            val file = File(directory, fileName)
                            ApkInstaller.installApk(file, ValmeraApplication.context)
                        }
                    }
                }
            }
            )
    }

    /**
     * Redraws the shared builder as a determinate bar at the given percent, or as the finished
     * text at maxProgress. It is skipped if showInitialNotification has not run.
     */
    private fun updateProgressNotification(progress: Int) {

        if (!this::notification.isInitialized || !this::notificationManager.isInitialized) {
            return
        }
        when (progress) {
            maxProgress -> {
                notification.setContentText(
                    applicationContext.getString(R.string.downloaded_successfully))
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true)
            }
            else -> {
                notification.setContentText("$progress%")
                    .setProgress(maxProgress, progress, false)
                    .setOngoing(true)
                    .setAutoCancel(false)
            }
        }
        notificationManager.notify(notificationId, notification.build())
    }

    private fun showResultNotification(message: String, path: String?, showActionOpen: Boolean = false) {

        if (!this::notification.isInitialized || !this::notificationManager.isInitialized) {
            return
        }

        // Removes the download notification before the result is posted under the same id.
        notificationManager.cancel(notificationId)

        bigTextStyle = NotificationCompat.BigTextStyle()
            .bigText("$path $message")

        // A new builder replaces the shared one, which drops the ongoing flag, the progress bar
        // and the Cancel action.
        notification =
            NotificationCompat.Builder(applicationContext, "co.valmera.disha.notifications_default")
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(message)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setContentText(path)
                .setProgress(0, 0, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_doc))
                .setAutoCancel(true)
                .setStyle(bigTextStyle)

        if(showActionOpen){
            try{
                // Here path holds the file name, and AudioFileHelper resolves the file from that
                // name alone.
                val file = path?.let { path ->
                    AudioFileHelper.getDownloadedFile(applicationContext,path)
                }
                val intent = FileUtils.getFileIntent(applicationContext, file)
                // A time-based request code gives each result its own PendingIntent, so
                // FLAG_UPDATE_CURRENT does not rewrite an earlier one.
                val pendingIntent = PendingIntent.getActivity(applicationContext,System.currentTimeMillis().toInt(),intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                notification.setContentIntent(pendingIntent)
            }catch (e : Exception){
                // If the open intent cannot be built, the notification is posted without a tap
                // action and a toast is shown.
                Toast.makeText(applicationContext,applicationContext.getString(R.string.no_application_found_to_open_the_file),Toast.LENGTH_SHORT).show()
            }
        }
        notificationManager.notify(notificationId, notification.build())
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showInitialNotification() {

        // Sets the manager and, below, the builder that the other notification methods check
        // before they use them.
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel()
        }
        // cancel pending intent
        val broadcastIntent = Intent(ValmeraApplication.context, ZIPFileReceiver::class.java)
        broadcastIntent.putExtra("NOTIFICATION_ID", notificationId)

        // The Cancel action's broadcast uses the fixed request code 101 and carries the
        // notification id to ZIPFileReceiver.
        val btPendingIntent = PendingIntent.getBroadcast(ValmeraApplication.context, 101, broadcastIntent,
            PendingIntent.FLAG_MUTABLE)


        // Starts as an indeterminate, ongoing notification with only-alert-once, so later updates
        // to it stay silent.
        notification = NotificationCompat.Builder(applicationContext, "co.valmera.disha.notifications_default")
            .setSmallIcon(R.drawable.ic_download)
            .setContentTitle(applicationContext.getString(R.string.downloading_file))
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            .setContentText(applicationContext.getString(R.string.downloading))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_doc))
            .setOngoing(true)
            .setProgress(maxProgress, 0, true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_close, applicationContext.getString(R.string.cancel), btPendingIntent)

        notificationManager.notify(notificationId, notification.build())
    }

    override fun doWork(): Result {

        val fileUrl = inputData.getString("param_download_url")
        fileName = inputData.getString("param_file_name")
        directoryName = inputData.getString("PARAM_DIRECTORY_NAME")

        // runAttemptCount is 0 on the first run, so the first run and one retry go ahead; any
        // later attempt fails at once.
        if (runAttemptCount > 1) {
            return Result.failure()
        }

        // An empty URL fails the job without posting any notification.
        if (ViewUtils.isNotEmpty(fileUrl)) {
            showInitialNotification()
            startDownload(fileUrl)
        } else {
            return Result.failure()
        }

        try {
            // Blocks the worker thread until a callback counts down. If the wait is interrupted,
            // the stored result is returned as it is, which is still retry when no callback has
            // fired.
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return workResult[0]
    }

    /**
     * Handles the Cancel action of the download notification.
     */
    class ZIPFileReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {

                val notificationId = intent.getIntExtra("NOTIFICATION_ID", -1)

                // cancelAll stops every PRDownloader download, not only this worker's; the cancel
                // callback then fails the job.
                PRDownloader.cancelAll()

                if (context != null)
                    // Removes the notification whose id came in the intent; without that extra the
                    // id is -1.
                    NotificationManagerCompat.from(context).cancel(notificationId)
            }
        }
    }
}

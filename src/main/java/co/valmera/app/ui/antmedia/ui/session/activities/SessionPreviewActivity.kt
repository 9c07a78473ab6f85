/*
 * Shows a pre-join screen for a live session: a CameraX preview, camera and mic toggles, a lens
 * spinner, an audio-level dot meter and a private-chat switch, then hands off to one of two
 * session activities. onCreate copies intent extras into the shared SessionViewModel, which
 * carries the camera, mic, lens and session values through to the next activity. The camera and
 * audio pipeline starts only once both permissions are held, either directly or through
 * openSettingsIfDenied, so every camera path checks that the provider future exists. Join
 * responses observed from the view model decide whether the private-chat customisations are shown.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.ParamList
import co.valmera.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import data.DataManager
import com.google.gson.Gson
import co.valmera.app.ui.antmedia.ui.session.viewmodels.LiveSessionViewModel
import co.valmera.app.ui.antmedia.ui.session.viewmodels.SessionViewModel
import analytics.AnalyticsTracker
import utils.ViewUtils
import utils.AppLogger
import utils.PermissionUseCase
import databinding.SessionPreviewBinding
import co.valmera.app.ui.antmedia.ui.session.audio.AudioAnalyzer
import co.valmera.app.ui.antmedia.ui.session.audio.AudioListener
import co.valmera.app.ui.antmedia.ui.session.audio.SessionManager
import javax.inject.Inject
import kotlin.math.sqrt

class SessionPreviewActivity : BaseActivity() {

    @Inject
    lateinit var dataManager: DataManager

    /**
     * Scoped to this activity through vmFactory; it holds the toggle flags, lens facing and
     * session details that onStartClicked forwards to the next activity.
     */
    private val sessionViewModel: SessionViewModel by lazy {
        ViewModelProvider(this, vmFactory).get(SessionViewModel::class.java)
    }

    /**
     * Created lazily on its first use in initHelpers, where it is handed to the SessionManager as
     * the receiver of raw audio.
     */
    private val audioListener: AudioLevelListener by lazy { AudioLevelListener(this) }
    /**
     * Stays null until initHelpers runs, so audio callbacks arriving earlier skip the UI update
     * through the safe call.
     */
    private var mainHandler: Handler? = null

    lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    lateinit var binding: SessionPreviewBinding
    private lateinit var previewViewModel: LiveSessionViewModel

    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        // Clears earlier bindings first, so switching lens or re-enabling the camera never leaves
        // the old preview bound alongside the new one.
        cameraProvider.unbindAll()
        val previewUseCase = Preview.Builder().build()

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(sessionViewModel.cameraFacing)
            .build()

        previewUseCase.setSurfaceProvider(binding.previewView.surfaceProvider)
        // Binding to this activity's lifecycle lets CameraX open and close the camera as the
        // activity starts and stops.
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase)
    }

    private fun getIntentData() {
        AppLogger.d("SessionPreviewActivity", "getIntentData: ")
        sessionViewModel.existingSession = intent.getStringExtra("PARAM_IS_EXISTING_SESSION")
        title = intent.getStringExtra("PARAM_TITLE")
        sessionViewModel.sessionTitle = intent.getStringExtra("PARAM_TITLE") ?: ""
        sessionViewModel.whoCalledMe = intent.getStringExtra("PARAM_WHO_CALLED_ME") ?: ""
        sessionViewModel.trialClass = intent.getBooleanExtra("PARAM_IS_TRIAL_CLASS", false)
        sessionViewModel.agora = intent.getIntExtra("PARAM_IS_AGORA", -1)
        // The id is taken only when the extra is non-empty and not the literal text "null";
        // otherwise liveSessionId keeps its earlier value.
        if (ViewUtils.isNotNullOrEmpty(intent.getStringExtra("LIVE_SESSION_ID")) && intent.getStringExtra(
                "LIVE_SESSION_ID"
            ) != "null"
        )
            sessionViewModel.liveSessionId =
                intent.getStringExtra("LIVE_SESSION_ID")?.toInt() ?: -1
    }

    private fun setupFullscreen() {
        supportActionBar?.hide()
        // Combines the immersive and hide flags so that both the status bar and the navigation bar
        // stay hidden while the layout draws under them.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun observeLiveSessions() {
        val joinMessage = sessionViewModel.joinHmsSession
        // Both join responses feed the same visibility switch; a hybrid session hides the
        // private-chat controls.
        joinMessage.observe(this) { response ->
            setCustomisationsVisible(response.data.hybridSession)
        }
        val joinMessageV3 = sessionViewModel.joinHmsV3Session
        joinMessageV3.observe(this) { response ->
            setCustomisationsVisible(response.data.hms.hybridSession)
        }
    }

    private fun initHelpers() {
        // Only the SessionManager is given audioListener, which in turn feeds the analyzer created
        // on the next line.
        sessionViewModel.sessionManager = SessionManager(audioListener)
        sessionViewModel.audioAnalyzer = AudioAnalyzer()
        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun initCameraProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the future has completed, so the get() in
        // startCameraWhenReady does not block.
        cameraProviderFuture.addListener({ startCameraWhenReady() }, ContextCompat.getMainExecutor(this))
    }

    private fun startCameraWhenReady() {
        // The provider future is created only after permissions are granted, so callers that may
        // run earlier must check it first.
        if (::cameraProviderFuture.isInitialized) {
            val cameraProvider = cameraProviderFuture.get()
            bindPreview(cameraProvider)
        }
    }


    private fun initPreviewAndSession() {
        initCameraProvider()
        initHelpers()
    }

    private fun setupClickListeners() {
        binding.tvTitle.text = title
        // Method references fit View.OnClickListener because each handler takes the clicked View.
        binding.ivCamera.setOnClickListener(::onCameraToggleClicked)
        binding.ivMic.setOnClickListener(::onMicToggleClicked)
        binding.btnClose.setOnClickListener(::onCloseClicked)

        // Camera devices spinner setup
        val cameraDevicesAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.live_class_camera_devices,
            android.R.layout.simple_spinner_item
        )
        cameraDevicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCamera.adapter = cameraDevicesAdapter
        binding.spinnerCamera.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 1 selects the front lens and every other position selects the back
                // lens; the value is also forwarded to the next activity.
                sessionViewModel.cameraFacing =
                    if (position == 1) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK

                // The preview is rebound only while the camera is on and the provider exists;
                // otherwise the new facing takes effect on the next bindPreview.
                if (sessionViewModel.cameraEnabled && this@SessionPreviewActivity::cameraProviderFuture.isInitialized) {
                    bindPreview(cameraProviderFuture.get())
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Selecting position 1 makes the front lens the initial choice by way of the listener
        // above.
        binding.spinnerCamera.setSelection(1)

        // Mic devices spinner setup
        val micDevicesAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.live_class_mic_devices,
            android.R.layout.simple_spinner_item
        )
        micDevicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerMic.adapter = micDevicesAdapter

        // The mic spinner gets an adapter but no selection listener, so its choice changes no
        // state here.
        binding.btnStart.setOnClickListener { onStartClicked(it) }
    }

    private fun onCameraToggleClicked(view: View) {
        // The flag is flipped first so the branch below and the analytics status both read the new
        // value.
        sessionViewModel.cameraEnabled = !sessionViewModel.cameraEnabled

        if (sessionViewModel.cameraEnabled) {
            // Turning the camera on rebinds with the currently selected lens, which may have
            // changed while it was off.
            if (::cameraProviderFuture.isInitialized) {
                bindPreview(cameraProviderFuture.get())
            }
            binding.ivCamera.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_video_enabled
                )
            )
            binding.ivCamera.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_enabled
            )
            sessionViewModel.cameraPublishing = true
            ViewUtils.hide(binding.includeTutorVideoDisabledLayout.root)
        } else {
            if (::cameraProviderFuture.isInitialized) {
                // Unbinding every use case stops the preview while keeping the provider for a
                // later rebind.
                cameraProviderFuture.get().unbindAll()
            }
            sessionViewModel.cameraPublishing = false
            binding.ivCamera.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_live_class_video_disabled)
            )
            binding.ivCamera.background =
                ContextCompat.getDrawable(this, R.drawable.circular_bg_live_class_buttons_disabled)

            // The status text is refreshed before the avatar overlay is shown, so the overlay
            // opens with a message that matches the mic state.
            updateMicVideoStatusText()
            showTutorAvatar()
        }

        // Logs the new camera state as a boolean "status" after the UI has been updated.
        HashMap<String, Any>().apply {
            put("status", sessionViewModel.cameraEnabled)
            AnalyticsTracker.trackEvent("live_class_preview_camera", this, this@SessionPreviewActivity)
        }
    }


    private fun onMicToggleClicked(view: View) {
        sessionViewModel.micEnabled = !sessionViewModel.micEnabled

        // Mirrors the camera toggle: the flag is flipped first, then the icon, background,
        // publishing flag and overlay text follow it.
        if (sessionViewModel.micEnabled) {
            binding.ivMic.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_live_class_mic_enabled)
            )
            binding.ivMic.background = ContextCompat.getDrawable(
                this, R.drawable.circular_bg_live_class_buttons_enabled
            )
            sessionViewModel.micPublishing = true
            updateMicVideoStatusText()
        } else {
            sessionViewModel.micEnabled = false
            binding.ivMic.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_live_class_mic_disabled
                )
            )
            binding.ivMic.background = ContextCompat.getDrawable(
                this,
                R.drawable.circular_bg_live_class_buttons_disabled
            )
            sessionViewModel.micPublishing = false
            updateMicVideoStatusText()
            // Setting -1 clears the dot meter, and updateAudioLevelDots ignores levels while the
            // mic is off, so the meter stays cleared.
            binding.audioLevelDots.currentProgressDot = -1
        }

        HashMap<String, Any>().apply {
            put("status", sessionViewModel.micEnabled)
            AnalyticsTracker.trackEvent("live_class_preview_mic", this, this@SessionPreviewActivity)
        }
    }


    private fun onCloseClicked(view: View) {
        this.finish()
    }

    private fun onStartClicked(view: View) {
        // The switch is read only at start time; toggling it earlier changes nothing in the view
        // model.
        updateTutorPrivateChat(binding.switchPrivateChat.isChecked)

        // A valid access token opens LiveSessionActivity and any other token opens
        // HMSLiveClassActivity; both receive the same arguments, including whether userRole equals
        // 3.
        if (ViewUtils.isTokenValid(dataManager.accessToken)) {
            startActivity(
                LiveSessionActivity.createIntent(
                    this,
                    dataManager.userRole == 3,
                    sessionViewModel.liveSessionId.toString(),
                    false,
                    sessionViewModel.existingSession,
                    sessionViewModel.whoCalledMe,
                    null,
                    sessionViewModel.sessionTitle,
                    intent.getStringExtra("PARAM_LIST"),
                    "",
                    sessionViewModel.trialClass,
                    sessionViewModel.newServicesEnabled,
                    sessionViewModel.cameraFacing,
                    sessionViewModel.hybridSession,
                    sessionViewModel.batchName,
                    sessionViewModel.batchCode
                )
            )
        } else {
            startActivity(
                HMSLiveClassActivity.createIntent(
                    this,
                    dataManager.userRole == 3,
                    sessionViewModel.liveSessionId.toString(),
                    false,
                    sessionViewModel.existingSession,
                    sessionViewModel.whoCalledMe,
                    null,
                    sessionViewModel.sessionTitle,
                    intent.getStringExtra("PARAM_LIST"),
                    "",
                    sessionViewModel.trialClass,
                    sessionViewModel.newServicesEnabled,
                    sessionViewModel.cameraFacing,
                    sessionViewModel.hybridSession,
                    sessionViewModel.batchName,
                    sessionViewModel.batchCode
                )
            )
        }

        // The preview closes after either launch, so pressing back from the session does not
        // return here.
        this.finish()
    }

    private fun setCustomisationsVisible(hide: Boolean) {
        // Passing true hides the four private-chat views and passing false shows them; the callers
        // pass the hybrid-session flag.
        if (hide) {
            ViewUtils.hide(binding.switchPrivateChat)
            ViewUtils.hide(binding.tvCustomisations)
            ViewUtils.hide(binding.tvPrivateChat)
            ViewUtils.hide(binding.tvPrivateChatDescription)
        } else {
            ViewUtils.show(binding.switchPrivateChat)
            ViewUtils.show(binding.tvCustomisations)
            ViewUtils.show(binding.tvPrivateChat)
            ViewUtils.show(binding.tvPrivateChatDescription)
        }
    }

    private fun showTutorAvatar() {
        ViewUtils.show(binding.includeTutorVideoDisabledLayout.root)

        val profilePicImageView = binding.includeTutorVideoDisabledLayout.ivProfilePic

        // Loads the profile image from its URL into the overlay avatar shown while video is off.
        Glide.with(this).load(dataManager.profileImageUrl).into(profilePicImageView)
    }

    private fun updateMicVideoStatusText() {
        // Picks the combined mic-and-video message only when both are off; every other state,
        // including mic off with camera on, gets the video-only message.
        val micVideoStatusText =
            if (!sessionViewModel.micEnabled && !sessionViewModel.cameraEnabled) getString(R.string.you_have_turned_off_their_mic_and_video) else getString(
                R.string.you_has_turned_off_their_video
            )

        binding.includeTutorVideoDisabledLayout.tvStatusMessage.text = micVideoStatusText
    }

    private fun updateTutorPrivateChat(enabled: Boolean) {
        AppLogger.d("SessionPreviewActivity", "updateTutorPrivateChatValue: $enabled")
        sessionViewModel.privateChatEnabled = enabled
    }

    override fun openSettingsIfDenied(permissionUseCase: PermissionUseCase) {
        // The base handling runs first; then a granted PermissionRequest starts the preview and
        // pipeline, while a refusal or any other use case shows an error and closes the screen.
        super.openSettingsIfDenied(permissionUseCase)
        when (permissionUseCase) {
            is PermissionUseCase.PermissionRequest -> {
                if (permissionUseCase.isGranted()) {
                    initPreviewAndSession()
                } else {
                    showErrorMessage(getString(R.string.camera_storage_permission_required))
                    finish()
                }
            }

            else -> {
                showErrorMessage(getString(R.string.camera_audio_permission_required))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays;
        // KEEP_SCREEN_ON stops the screen from dimming during the preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        var paramList: ParamList? = null
        // On a restored launch this writes the key into the bundle before it reaches
        // super.onCreate; on a first launch the bundle is null and nothing is written.
        savedInstanceState?.putBoolean("IS_PERMISSION_DIALOG_CANCELABLE", false)
        super.onCreate(savedInstanceState)
        binding = SessionPreviewBinding.inflate(layoutInflater)
        previewViewModel = ViewModelProvider(this, vmFactory).get(LiveSessionViewModel::class.java)
        // Observers are attached after the binding is inflated because their callbacks touch
        // binding views.
        observeLiveSessions()
        setContentView(binding.root)
        sessionViewModel.type = intent?.getIntExtra("PARAM_TYPE", -1) ?: -1
        sessionViewModel.newServicesEnabled = intent?.getBooleanExtra("PARAM_IS_NEW_SERVICE_ENABLED", false) ?: false
        setupFullscreen()
        getIntentData()
        // Injection happens here, so dataManager must not be touched before this point; it is
        // first used on the start and avatar paths.
        appComponent.inject(this)

        // Both permissions must be present to start right away; otherwise only the missing ones
        // are requested under code 1026, and openSettingsIfDenied continues from there.
        if (isPermissionGranted(Manifest.permission.CAMERA) && isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            initPreviewAndSession()
        } else {
            val missingPermissions = sessionViewModel.missingPermissions(Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA)
            requestPermissionAction(PermissionUseCase.PermissionRequest(1026, missingPermissions))
        }
        // Listeners are set up whether or not permission is granted, which is why the camera
        // handlers guard on the provider future.
        setupClickListeners()
        val paramListJson = intent.getStringExtra("PARAM_LIST")
        // A missing PARAM_LIST extra gives a null ParamList, which is still passed to the view
        // model.
        paramList =  if (paramListJson != null)Gson().fromJson(paramListJson, ParamList::class.java) else null

        sessionViewModel.setParamList(paramList)
    }

    /**
     * Held by the SessionManager; it reaches the activity's view model, handler and binding
     * through the stored activity reference.
     */
    private class AudioLevelListener(private val activity: SessionPreviewActivity) : AudioListener {
        override fun onAudioData(bytes: ByteArray) {
            // The analyzer is fed and read on the calling thread, and only the view update is
            // posted to the main looper, since views may be changed only there.
            activity.sessionViewModel.audioAnalyzer?.feed(bytes)
            val level = activity.sessionViewModel.audioAnalyzer?.level()
            activity.mainHandler?.post {
                updateAudioLevelDots(activity, level)
            }
        }

        private fun updateAudioLevelDots(activity: SessionPreviewActivity, level: Int?) {
            if (activity.sessionViewModel.micEnabled && level != null) {
                // Uses the integer part of the square root divided by ten, so a level of 2500
                // gives 50/10 = 5 dots and a level of 99 gives 9/10 = 0.
                val newDotsCount = (sqrt(level.toDouble()).toInt() / 10)
                activity.binding.audioLevelDots.currentProgressDot = newDotsCount
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The safe call skips pausing when permissions were never granted and initHelpers has not
        // created the manager.
        sessionViewModel.sessionManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        sessionViewModel.sessionManager?.resume()
    }

    companion object {
        fun createIntent(
            context: Context,
            isTutor: Boolean,
            sessionID: String,
            isDeeplink: Boolean,
            existingSession: String?,
            whoCalledMe: String,
            isTrialClass: Boolean?,
            agora: Int?,
            title: String?,
            type: Int,
            shouldUseNewServices: Boolean
        ): Intent {
            // Each extra is stored under the same key that onCreate and getIntentData read back,
            // with sessionID stored as a String that getIntentData converts with toInt.
            return Intent(context, SessionPreviewActivity::class.java)
                .putExtra("PARAM_IS_TUTOR", isTutor)
                .putExtra("LIVE_SESSION_ID", sessionID)
                .putExtra("PARAM_IS_DEEPLINK", isDeeplink)
                .putExtra("PARAM_IS_EXISTING_SESSION", existingSession)
                .putExtra("PARAM_WHO_CALLED_ME", whoCalledMe)
                .putExtra("PARAM_IS_TRIAL_CLASS", isTrialClass)
                .putExtra("PARAM_IS_AGORA", agora)
                .putExtra("PARAM_TITLE", title)
                .putExtra("PARAM_TYPE", type)
                .putExtra("PARAM_IS_NEW_SERVICE_ENABLED", shouldUseNewServices)
        }
    }

}

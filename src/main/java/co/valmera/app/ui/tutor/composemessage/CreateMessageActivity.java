/*
 * Runs the compose screen where a user writes a text, optionally adds images, documents or
 * recorded audio, and sends it. The param_message_type intent extra picks the mode: a batch
 * announcement, an edited announcement, an online-course notice, a broadcast, a multi-batch
 * announcement, or an SMS to one or several enquiries. onCreate reads the extras for that mode,
 * configureForType shows or hides the recipient, attachment and SMS controls and wires the text
 * watcher and debounced count stream, and initSmsOption then presets the SMS checkbox. Images,
 * documents, audio and prefilled files sit in separate lists that are shared by the pickers, the
 * recorder, the adapters and the send methods. Announcement-style sends pass local file paths to
 * SendNewNoticeService and close the screen. Broadcasts upload at most one file here and send
 * through the presenter, whose callbacks finish the flow.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.chat.Message;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;
import co.valmera.app.ui.common.utils.multipleselection.MultipleSelectionActivity;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;
import co.valmera.app.ui.tutor.composemessage.selectstudents.SelectStudentFromBatchesActivity;
import co.valmera.app.utils.picker.PickerUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import messaging.CreateMessageView;
import messaging.MvpPresenter;

import utils.AppConstants;
import utils.AudioFileHelper;
import utils.FileUtils;
import utils.PermissionUseCase;
import utils.ProfileImageUploadTask;
import utils.UiHelper;

import view.ViewHelper;

import databinding.ActivityCreateMessageBinding;

import utils.ViewUtils;

import upload.UploadCallback;

import analytics.AnalyticsTracker;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.disposables.Disposable;

/**
 * Acts as the presenter's view, so presenter results come back through the overridden callbacks
 * below. It also serves as the click listener for the recipient button, the add-recipient icon and
 * the attach row.
 */
public class CreateMessageActivity extends BaseActivity implements CreateMessageView, View.OnClickListener {
    /**
     * Inflated in onCreate. Every view access goes through it, so nothing touching views may run
     * before onCreate sets it.
     */
    public ActivityCreateMessageBinding binding;

    /**
     * Filled by onBatchesLoaded and passed to SelectStudentFromBatchesActivity together with
     * selectedItems.
     */
    public ArrayList<BatchList> batches;
    /**
     * Current recipients. onActivityResult replaces this with a new list object, so each
     * replacement is pushed to recipientsAdapter through updateItems.
     */
    public ArrayList<Selectable> selectedItems;

    public BottomSheetDialog attachSheet;
    /**
     * Stays null until showInfoSheet builds it from a non-empty message. Every handler that
     * touches it checks for null first.
     */
    public BottomSheetDialog infoSheet = null;
    /**
     * Created in the constructor with callbacks that route picked images and documents into
     * addImages and addDocs. The third callback ignores its uri and returns null. It receives
     * maxAttachments while that field still holds its initial 10; later changes reach the picker
     * only through the multi-select flag passed to openPicker.
     */
    public final PickerUtil pickerUtil;
    public AttachmentAdapter imageAdapter;
    public AttachmentAdapter docAdapter;
    public AttachmentAdapter audioAdapter;
    /**
     * Newly added images, documents and audio, one list per kind. Each is owned by its adapter
     * built in setupAttachmentLists and is read by the send methods as local paths.
     */
    public ArrayList<Attachment> imageAttachments;
    public ArrayList<Attachment> docAttachments;
    public ArrayList<Attachment> audioAttachments;
    public ArrayList<Selectable> recipients;
    /**
     * Everything offered in the multiple-selection screen. It is replaced by onBatchesModelLoaded
     * and by the 1001 and 1234 activity results.
     */
    public ArrayList<Selectable> availableItems;
    public SelectableAdapter recipientsAdapter;

    public String messageType;
    /**
     * Defaults to "0" but is overwritten from the PARAM_TWO extra in onCreate, so it can become
     * null. configureForType checks for null before comparing it.
     */
    public String extraFlag = "0";

    public String batchCode;
    public String batchName = "";
    /**
     * Set by both tracking helpers from the attachment_type property. It becomes null whenever
     * they are called with properties that lack that key.
     */
    public String attachmentType = null;
    public int batchId;
    /**
     * Cap on the combined size of the image, document, audio and prefilled lists, checked before
     * each pick or recording. configureForType sets it to 1 for broadcasts and 10 for the other
     * types it handles.
     */
    public int maxAttachments = 10;
    public int enquiryId;
    public int caretakerTutorId;
    public int courseId = -1;
    /**
     * Becomes true after the first onBatchesModelLoaded. Later recipient clicks in
     * multi-announcement mode then reopen selection from the cached availableItems instead of
     * fetching again.
     */
    public boolean batchesLoaded = false;
    /**
     * smsInfoShown makes the info-sheet decision in onSmsCountLoaded happen only once. isSmsMode,
     * set in onCreate for every type except broadcast, sends typed text to the presenter for
     * counting instead of using the local estimate.
     */
    public Boolean smsInfoShown = false, isSmsMode = false;
    public String enquiryMobile;
    /**
     * Parsed from the PARAM_ENQUIRY_JSON extra. sendMultiEnquirySms adds the text under
     * messageText before sending the whole object.
     */
    public JsonObject multiEnquiryModel;
    public boolean isOnlineCourse;
    /**
     * Carries each non-empty trimmed text from the watcher in SMS mode. The subscription built in
     * configureForType debounces it before it reaches the presenter.
     */
    public PublishSubject<String> messageTextSubject;
    public Disposable messageSubscription;
    public NoticeHistory noticeHistory = null;
    /**
     * Created in onCreate on the main thread, so posted work runs there. onDestroy clears its
     * queue.
     */
    public Handler handler;
    /**
     * Kept so onDestroy can cancel an upload still running.
     */
    public ProfileImageUploadTask uploadTask;

    // fields for prefilled attachments preview
    public AttachmentAdapter prefilledAdapter = null;
    /**
     * Starts empty so the attachment-count sums work in modes that never load a notice.
     * loadPrefilledAttachments replaces it in edit mode.
     */
    public ArrayList<Attachment> prefilledAttachments = new ArrayList<>();

    /**
     * Injected in injectDependencies. onCreate calls that before configureForType, which uses the
     * presenter for type checks, the audio option and SMS counts.
     */
    @Inject
    public MvpPresenter<CreateMessageView> presenter;


    // fields for audio recording
    public MediaRecorder recorder;
    /**
     * Found inside the recording dialog by showRecordDialog. startRecording and stopRecording play
     * and cancel it, so the dialog must be shown first.
     */
    public LottieAnimationView recordingAnimation;
    /**
     * Holds the path of the take in progress. stopRecording drops it when the take lasted at most
     * 1000 ms and otherwise moves it into audioAttachments.
     */
    public Attachment recordedAttachment;
    public long recordingStartTime = 0;
    /**
     * Becomes true only after recorder.start succeeds. A failed start therefore makes the
     * following ACTION_UP a no-op.
     */
    public boolean isRecording = false;

    /**
     * Runs before onCreate, so the picker is set up before any view exists. Its callbacks only
     * fire later, once the user picks something.
     */
    public CreateMessageActivity() {
        pickerUtil = new PickerUtil(this, maxAttachments, this,
                uris -> {
                    // Multi-image pick: the uris are copied into a new ArrayList because addImages
                    // edits the list it gets.
                    addImages(new ArrayList<>(uris));
                    return null;
                },
                uri -> {
                    // A single picked image is wrapped in a one-element list so it goes through
                    // the same path as a multi-pick.
                    addImages(new ArrayList<>(java.util.Collections.singletonList(uri)));
                    return null;
                },
                uri -> null,
                uris -> {
                    addDocs(new ArrayList<>(uris));
                    return null;
                },
                uri -> {
                    addDocs(new ArrayList<>(java.util.Collections.singletonList(uri)));
                    return null;
                },
                uri -> {
                    onPickedImage(uri);
                    return null;
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreateMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        injectDependencies();

        // Without a message type the screen has no mode, so it shows an error and finishes. The
        // early return keeps every setup step below from running.
        if (getIntent() == null || getIntent().getStringExtra("param_message_type") == null) {
            showInfoMessage(R.string.error);

            finish();
            return;
        }

        messageType = getIntent().getStringExtra("param_message_type");
        // extraFlag is later read only for TYPE_MULTI_ANNOUNCEMENT, where a YES value opens
        // recipient selection on start.
        extraFlag = getIntent().getStringExtra("PARAM_TWO");
        availableItems = new ArrayList<>();
        selectedItems = new ArrayList<>();

        // Reads the extras each mode needs. type_broadcast has no case here, so it keeps isSmsMode
        // false and later uses the local SMS estimate.
        switch (messageType) {
            case "type_announcement":
                // The batch code is read only for tutors. For other users batchCode stays null and
                // is sent that way by sendAnnouncement.
                if (presenter.isTutor()) {
                    batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                }

                batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                isSmsMode = true;
                break;

            case "type_announcement_edit":
                batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                batchId = getIntent().getIntExtra("PARAM_BATCH_ID", -1);
                batchName = getIntent().getStringExtra("PARAM_BATCH_NAME");
                // The notice being edited. configureForType and setupAttachmentLists read its text
                // and attachments, so this mode needs the extra to be present.
                noticeHistory = getIntent().getParcelableExtra("PARAM_NOTICE");
                isSmsMode = true;
                break;
            case "type_online_course_announcement":
                if (presenter.isTutor()) {
                    // courseId keeps its -1 default for non-tutors and is sent that way in the
                    // service bundle.
                    courseId = getIntent().getIntExtra("PARAM_COURSE_ID", -1);
                }
                isOnlineCourse = getIntent().getBooleanExtra("PARAM_IS_ONLINE_COURSE", false);
                isSmsMode = true;
                break;
            case "TYPE_ENQUIRY_SMS":
                enquiryId = getIntent().getIntExtra("PARAM_ENQUIRY_ID", -1);
                enquiryMobile = getIntent().getStringExtra("PARAM_ENQUIRY_MOBILE");
                caretakerTutorId = getIntent().getIntExtra("CARETAKER_TUTOR_ID", -1);
                isSmsMode = true;
                break;

            case "TYPE_MULTI_ENQUIRY_SMS":
                String data = getIntent().getStringExtra("PARAM_ENQUIRY_JSON");
                Gson jsonConverter = new Gson();
                // Gson parses the JSON string into a JsonObject that stays open to additions, so
                // sendMultiEnquirySms can add the message text before sending.
                multiEnquiryModel = jsonConverter.fromJson(data, JsonObject.class);
                isSmsMode = true;
                break;

            case "TYPE_MULTI_ANNOUNCEMENT":
                isSmsMode = true;
                break;
        }

        // Needs messageType, isSmsMode and the extras above, which is why it runs after the
        // switch.
        configureForType();

        // The handler has to exist before any upload callback posts to it, and before onDestroy
        // clears it.
        handler = new Handler();
        // Runs last because setting the checkbox here can fire the check listener that
        // configureForType installs.
        initSmsOption();
    }

    /**
     * Checking the box shows the message bar. In SMS mode it also sends the current trimmed text
     * for an immediate count and attaches the watcher. Unchecking hides the bar and, in SMS mode,
     * detaches the watcher so the count stops updating.
     */
    private void onSmsToggled(TextWatcher textWatcher, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            binding.messageBar.setVisibility(View.VISIBLE);
            if (isSmsMode) {
                if (!TextUtils.isEmpty(binding.messageEditText.getText().toString().trim())) {
                    presenter.updateMessageText(binding.messageEditText.getText().toString().trim(), messageType, batchName);
                }

                binding.messageEditText.addTextChangedListener(textWatcher);
            }
        } else {
            binding.messageBar.setVisibility(View.GONE);
            if (isSmsMode) {
                binding.messageEditText.removeTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Simulates a tap on the recipient button, which routes through onClick into
     * onAddRecipientClicked.
     */
    private void performBroadcastRecipientsClick() {
        binding.recipientsButton.performClick();
    }

    private void performMultiRecipientsClick() {
        binding.recipientsButton.performClick();
    }

    /**
     * Only dismisses the sheet. The same sheet can be shown again through smsInfoView.
     */
    private void dismissInfoSheetApply(View view) {
        if (infoSheet != null) {
            infoSheet.dismiss();
        }
    }

    private void dismissInfoSheetClose(View view) {
        if (infoSheet != null) {
            infoSheet.dismiss();
        }
    }

    /**
     * Shows the sheet only when it has been built and is not already on screen, so repeated taps
     * do not stack it.
     */
    private void onInfoSheetClicked(View view) {
        if (infoSheet != null && !infoSheet.isShowing()) {
            infoSheet.show();
        }
    }

    /**
     * Injection must come before attachView, because the presenter field is null until the
     * component fills it.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    /**
     * Lays out the screen for messageType and installs the text watcher, the debounced count
     * stream, the recipient list, the attachment lists, the attach sheet and the listeners. It
     * needs onCreate to have set messageType, isSmsMode and the extras.
     */
    public final void configureForType() {
        setupToolbar();
        binding.titleText.setText(R.string.type_message);
        if (isSmsMode) {
            // A single space is sent for counting right away. That lets an SMS count response, and
            // with it the first info-sheet decision in onSmsCountLoaded, arrive before any typing.
            presenter.updateMessageText(" ", messageType, batchName);
        }

        // Each case picks which controls this mode shows. The enquiry modes hide attachments and
        // the SMS checkbox. Broadcast hides the message bar and allows one attachment; the other
        // cases here allow ten.
        switch (messageType) {
            case "TYPE_ENQUIRY_SMS":
                binding.recipientsContainer.setVisibility(View.GONE);
                binding.selectedCountText.setVisibility(View.GONE);
                binding.llAttach.setVisibility(View.GONE);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);
                binding.messageEditText.setHint(R.string.enter_text_here);
                binding.recipientLabel.setVisibility(View.GONE);
                break;

            case "TYPE_MULTI_ENQUIRY_SMS":
                binding.recipientsContainer.setVisibility(View.VISIBLE);
                binding.selectedCountText.setVisibility(View.VISIBLE);
                binding.recipientLabel.setVisibility(View.VISIBLE);
                // The multi-enquiry recipients are fixed by the incoming JSON, so only the label
                // and count text show. The add button and the chip list stay hidden.
                binding.recipientsButton.setVisibility(View.GONE);
                binding.recipientsRecycler.setVisibility(View.GONE);
                binding.llAttach.setVisibility(View.GONE);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);
                // The recipient label keeps its layout default unless the caller supplies a text.
                if (getIntent().hasExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL")) {
                    binding.recipientLabel.setText(getIntent().getStringExtra("PARAM_MULTI_ENQUIRY_SMS_RECIPIENT_LABEL"));
                }
                binding.messageEditText.setHint(R.string.enter_text_here);
                break;

            case "type_announcement_edit":
                maxAttachments = 10;
                binding.recipientsContainer.setVisibility(View.GONE);
                binding.selectedCountText.setVisibility(View.GONE);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);
                binding.recipientLabel.setVisibility(View.GONE);
                binding.prefilledRecycler.setVisibility(View.VISIBLE);
                break;

            case "type_announcement":
                maxAttachments = 10;
                binding.recipientsContainer.setVisibility(View.GONE);
                binding.selectedCountText.setVisibility(View.GONE);
                binding.messageEditText.setHint(R.string.type_message_here);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);
                binding.recipientLabel.setVisibility(View.GONE);
                break;
            case "type_online_course_announcement":
                maxAttachments = 10;
                binding.recipientsContainer.setVisibility(View.GONE);
                binding.selectedCountText.setVisibility(View.GONE);
                binding.messageEditText.setHint(R.string.type_message_here);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);
                binding.recipientLabel.setVisibility(View.GONE);
                break;
            case "type_broadcast":
                maxAttachments = 1;
                binding.recipientsContainer.setVisibility(View.VISIBLE);
                binding.selectedCountText.setVisibility(View.VISIBLE);
                binding.messageEditText.setHint(R.string.type_message_here);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.GONE);
                // Posted so the click runs after this setup finishes. That way recipient selection
                // opens on its own as soon as a broadcast screen starts.
                binding.recipientsButton.post(this::performBroadcastRecipientsClick);
                binding.recipientLabel.setVisibility(View.GONE);
                break;

            case "TYPE_MULTI_ANNOUNCEMENT":
                maxAttachments = 10;
                binding.recipientsContainer.setVisibility(View.VISIBLE);
                binding.selectedCountText.setVisibility(View.VISIBLE);
                binding.messageEditText.setHint(R.string.type_message_here);
                binding.smsCheckBox.setVisibility(View.GONE);
                binding.messageBar.setVisibility(View.VISIBLE);

                // Recipient selection opens on start only when PARAM_TWO carried the YES value as
                // a string. A missing extra leaves the user to tap the button.
                if (extraFlag != null && extraFlag.equals(String.valueOf(AppConstants.YesNo.YES.getValue()))) {
                    binding.recipientsButton.post(this::performMultiRecipientsClick);
                }

                binding.recipientLabel.setVisibility(View.GONE);
                break;
        }

        // Updates the SMS counter after each edit. Empty or blank text resets it to 0. In SMS mode
        // the text goes to the debounced subject for a server count. Otherwise a local estimate is
        // computed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    binding.smsCountProgress.setProgress(0);
                    binding.smsCountProgress.setText("0");
                } else if (isSmsMode) {
                    messageTextSubject.onNext(editable.toString().trim());
                } else {
                    // local estimate: the first SMS holds 100 characters, every further one 160
                    int numberSms;
                    int steps = 160;
                    int firstPageCount = 100;
                    int length = editable.length();
                    // Up to 100 characters counts as one message, with the bar shown against a
                    // maximum of 100.
                    if (length < firstPageCount + 1) {
                        binding.smsCountProgress.setMax(firstPageCount);
                        binding.smsCountProgress.setProgress(editable.length());
                        binding.smsCountProgress.setText("1");
                    } else {
                        // Example: 101 characters gives (101 - 101) / 160 + 2 = 2 messages. 260
                        // characters gives 159 / 160 + 2 = 2. 261 characters gives 160 / 160 + 2 =
                        // 3.
                        numberSms = (length - (firstPageCount + 1)) / steps + 2;

                        binding.smsCountProgress.setMax(steps);
                        // Past the first message the bar's maximum becomes 160, and the length is
                        // offset by 160 - 100 = 60 before being set as progress.
                        binding.smsCountProgress.setProgress(editable.length() + (steps - firstPageCount));
                        binding.smsCountProgress.setText(String.valueOf(numberSms));
                    }
                }
            }
        };
        // The watcher is attached here for every mode. onSmsToggled later adds or removes this
        // same instance when the box changes.
        binding.messageEditText.addTextChangedListener(textWatcher);
        // The listener gets the watcher so the toggle can attach or detach it. It is installed
        // before initSmsOption sets the box, which lets that call reach onSmsToggled.
        binding.smsCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSmsToggled(textWatcher, compoundButton, isChecked));

        messageTextSubject = PublishSubject.create();
        // debounce keeps only the last text after 500 ms without new input. Example: typing "abc"
        // quickly sends one "abc" request instead of three. Results are handled on the main
        // thread, and errors are printed, which ends the stream.
        messageSubscription = messageTextSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                            onMessageTextDebounced(text);
                        },
                        Throwable::printStackTrace);

        // Needs selectedItems, which onCreate creates, because the recipient adapter is built on
        // that list.
        setupRecipientList();

        ViewHelper.setViewEnabled(binding.messageEditText, false);
        ViewHelper.setViewEnabled(binding.imageRecycler, false);
        ViewHelper.setViewEnabled(binding.docRecycler, false);
        ViewHelper.setViewEnabled(binding.audioRecycler, false);
        // Must run before any send or pick, because all attachment lists and adapters are created
        // here. It also loads the notice's prefilled files in edit mode.
        setupAttachmentLists();
        setupAttachSheet();

        // Edit mode fills the field with the notice's current text and puts the cursor at its end.
        // Setting the text also fires the watcher, which produces a count for the loaded text.
        if (messageType.equals("type_announcement_edit")) {
            binding.messageEditText.setText(noticeHistory.getDescription());
            binding.messageEditText.setSelection(binding.messageEditText.getText().toString().length());
        }
        binding.smsInfoView.setOnClickListener(view -> onInfoSheetClicked(view));

        setupListeners();
    }

    /**
     * Delivers a debounced text to the presenter together with the type and batch name it needs
     * for the count.
     */
    private void onMessageTextDebounced(String text) throws Exception {
        presenter.updateMessageText(text, messageType, batchName);
    }

    public final void setupListeners() {
        binding.ivAddRecipient.setOnClickListener(this);
        binding.recipientsButton.setOnClickListener(this);
        binding.llAttach.setOnClickListener(this);

        // The touch handler only adjusts the parent's intercept flag and returns false, so the
        // field still receives the event for typing and scrolling.
        binding.messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onMessageTouch(v, event);
                return false;
            }
        });
    }


    /**
     * In broadcast mode it opens recipient selection directly. In multi-announcement mode it opens
     * the selection screen from cached batches if they are loaded, and otherwise asks the
     * presenter to fetch them. Other modes ignore the click.
     */
    public void onAddRecipientClicked() {
        if (messageType.equals("type_broadcast")) {
            openRecipientSelection();
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            if (batchesLoaded) {
                openMultiSelection();
            } else {
                presenter.fetchBatches();
            }
        }
    }

    public final void openRecipientSelection() {
        Intent intent = new Intent(this, SelectRecipientActivity.class);
        intent.putExtra("extra_title", getString(R.string.select_receipients));
        intent.putExtra("extra_type", "broadcast");
        // Its result comes back as request 1001 and is handled in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    /**
     * Passes the loaded batches and the current selection, so the picker starts with the existing
     * choices. The result returns as request 669.
     */
    public final void openStudentSelection() {
        Intent intent = new Intent(this, SelectStudentFromBatchesActivity.class);
        intent.putParcelableArrayListExtra("param_batches_with_students", batches)
                .putParcelableArrayListExtra("param_selected_students", selectedItems);
        startActivityForResult(intent, 669);
    }

    /**
     * Shares request code 1001 with the broadcast picker. The result is handled the same way,
     * replacing both availableItems and selectedItems.
     */
    public final void openMultiSelection() {
        Intent intent = new Intent(this, MultipleSelectionActivity.class);
        intent.putExtra("extra_selectable_items", availableItems);
        intent.putExtra("extra_selected_items", selectedItems);
        intent.putExtra("extra_type", "TYPE_MULTI_ANNOUNCEMENT");
        startActivityForResult(intent, 1001);
    }


    /**
     * Builds the attach menu once. Each option dismisses the sheet before starting its action, so
     * the picker or recording dialog opens with the sheet already closed.
     */
    public final void setupAttachSheet() {
        attachSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach, null);

        TextView audio = view.findViewById(R.id.tv_attach_audio);
        TextView doc = view.findViewById(R.id.tv_attach_doc);
        TextView image = view.findViewById(R.id.tv_attach_image);
        TextView cancel = view.findViewById(R.id.tv_cancel);

        audio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audiotrack, 0, 0, 0);
        doc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_black, 0, 0, 0);
        image.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_image_black, 0, 0, 0);

        // The audio row is shown and wired only when the presenter's recording option equals the
        // YES value. Otherwise it keeps its layout visibility and has no click handler.
        if (presenter.getAudioRecordingOption() == AppConstants.YesNo.YES.getValue()) {
            audio.setVisibility(View.VISIBLE);
            audio.setOnClickListener(this::onSheetAudioClicked);
        }

        doc.setOnClickListener(this::onSheetDocClicked);
        image.setOnClickListener(this::onSheetImageClicked);
        cancel.setOnClickListener(this::onSheetCancelClicked);

        attachSheet.setContentView(view);

    }

    private void onSheetAudioClicked(View view) {
        attachSheet.dismiss();
        onAttachAudioClicked();
    }

    private void onSheetCancelClicked(View view) {
        attachSheet.dismiss();
    }

    private void onSheetDocClicked(View view) {
        attachSheet.dismiss();
        onDocumentAttachClicked();
    }

    private void onSheetImageClicked(View view) {
        attachSheet.dismiss();
        onImageAttachClicked();
    }

    /**
     * Creates the three attachment lists and binds each to its own adapter, whose remove callback
     * deletes from that list and refreshes it. In edit mode the notice's existing files are loaded
     * first into a separate list.
     */
    public final void setupAttachmentLists() {

        if (messageType.equals("type_announcement_edit")) {
            loadPrefilledAttachments();
        }
        binding.imageRecycler.setHasFixedSize(true);
        binding.imageRecycler.setLayoutManager(new LinearLayoutManager(this));
        imageAttachments = new ArrayList<>();
        imageAdapter = new AttachmentAdapter(this, imageAttachments, presenter, false, true);
        binding.imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setListener(this::removeImageAttachment);

        binding.docRecycler.setHasFixedSize(true);
        binding.docRecycler.setLayoutManager(new LinearLayoutManager(this));
        docAttachments = new ArrayList<>();
        docAdapter = new AttachmentAdapter(this, docAttachments, presenter, false, true);
        binding.docRecycler.setAdapter(docAdapter);
        docAdapter.setListener(this::removeDocAttachment);

        binding.audioRecycler.setHasFixedSize(true);
        binding.audioRecycler.setLayoutManager(new LinearLayoutManager(this));
        audioAttachments = new ArrayList<>();
        audioAdapter = new AttachmentAdapter(this, audioAttachments, presenter, false, true);
        binding.audioRecycler.setAdapter(audioAdapter);
        audioAdapter.setListener(this::removeAudioAttachment);
    }

    public final void loadPrefilledAttachments() {
        prefilledAttachments = new ArrayList<>();
        // A copy of the notice's attachments is taken, so removing an entry here leaves
        // noticeHistory unchanged. The remaining entries are sent as PARAM_PREFILLED_ATTACHMENTS
        // when the edit is saved.
        prefilledAttachments.addAll(noticeHistory.getAttachments());
        binding.prefilledRecycler.setHasFixedSize(true);
        binding.prefilledRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Built with the flag set to true, unlike the new-attachment adapters, and switched to
        // preview mode.
        prefilledAdapter = new AttachmentAdapter(this, prefilledAttachments, presenter, true, true);
        prefilledAdapter.setPreviewMode(true);
        binding.prefilledRecycler.setAdapter(prefilledAdapter);
        prefilledAdapter.setListener(this::removePrefilledAttachment);
    }

    /**
     * Removing an entry also frees a slot under maxAttachments, because the pick checks include
     * this list.
     */
    private void removePrefilledAttachment(Attachment attachment) {
        prefilledAttachments.remove(attachment);
        prefilledAdapter.notifyDataSetChanged();
    }

    /**
     * Decides whether the recipient button shows and binds a horizontal chip list to
     * selectedItems. Removing a chip drops it from selectedItems and refreshes the count text.
     */
    public final void setupRecipientList() {
        if (messageType.equals("type_announcement") || messageType.equals("type_online_course_announcement") || messageType.equals("type_announcement_edit")) {
            binding.recipientsButton.setVisibility(View.GONE);
        } else if (messageType.equals("type_broadcast")) {
            binding.recipientsButton.setVisibility(View.VISIBLE);
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            binding.recipientsButton.setVisibility(View.VISIBLE);
        }

        binding.recipientsRecycler.setHasFixedSize(true);
        binding.recipientsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recipientsAdapter = new SelectableAdapter(this, selectedItems, true);

        // Multi-enquiry mode shows a fixed label. Every other mode shows the selected count, which
        // starts at 0 here.
        if (messageType.equals("TYPE_MULTI_ENQUIRY_SMS")) {
            binding.selectedCountText.setText(getString(R.string.text_recipients));
        } else {
            binding.selectedCountText.setText(getString(R.string.selected_text, selectedItems.size()));
        }
        recipientsAdapter.setListener(new SelectableAdapter.OnSelectableRemovedListener() {
            @Override
            public void onItemRemoved(Selectable selectable) {
                selectedItems.remove(selectable);
                binding.selectedCountText.setText(getString(R.string.selected_text, selectedItems.size()));
                recipientsAdapter.notifyDataSetChanged();
            }
        });
        binding.recipientsRecycler.setAdapter(recipientsAdapter);
    }


    /**
     * Clearing focus on the text field keeps typed input from competing with the sheet while the
     * menu is open.
     */
    public void showAttachSheet() {
        attachSheet.show();
        binding.messageEditText.clearFocus();
    }

    private void onPickedImage(Uri uri1) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri1);
        addImages(uris);
    }

    public void focusMessageInput() {
        binding.messageEditText.requestFocus();
        showKeyboard();
    }


    /**
     * Sums all four attachment lists, prefilled files included. Example: 2 documents + 1 image + 0
     * audio + 7 prefilled = 10, which reaches the cap of 10 and stops the picker. Multi-select is
     * offered only when the cap is above 1.
     */
    public final void pickImage() {
        int currentTotal = docAttachments.size() + audioAttachments.size() + imageAttachments.size() + prefilledAttachments.size();
        if (currentTotal >= maxAttachments) {
            showMessage(getString(R.string.cant_send_more_than_attachments, maxAttachments));
            return;
        }
        pickerUtil.openPicker("photo", maxAttachments > 1);
    }

    public final void onImageAttachClicked() {
        hideKeyboard();
        // On Android 10 and lower the picker opens only when storage read permission is reported
        // as granted. Newer versions open it without that check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                pickImage();
            }
        } else {
            pickImage();
        }

    }

    /**
     * Same four-list cap check as pickImage, but it opens the document picker.
     */
    public final void pickDocument() {
        int currentTotal = docAttachments.size() + audioAttachments.size() + imageAttachments.size() + prefilledAttachments.size();
        if (currentTotal >= maxAttachments) {
            showMessage(getString(R.string.cant_send_more_than_attachments, maxAttachments));
            return;
        }
        pickerUtil.openPicker("document", maxAttachments > 1);
    }

    public final void onDocumentAttachClicked() {
        hideKeyboard();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                pickDocument();
            }
        } else {
            pickDocument();
        }

    }


    /**
     * Logs an analytics event for an image attachment, clears the current image entries, and hands
     * the uris to the presenter to upload as Image. Each pick therefore replaces the image list
     * instead of adding to it.
     */
    public final void addImages(ArrayList<Uri> uris) {
        uris.removeAll(new ArrayList<>());
        HashMap<String, Object> props = new HashMap<>();
        props.put("attachment_type", "Image");
        sendTrackingEvent(messageType, "Announcement_add attachment click", props);

        imageAttachments.clear();
        presenter.uploadAttachments(uris, "Image");
    }

    /**
     * Document counterpart of addImages. It clears docAttachments and uploads the uris as Doc.
     */
    public final void addDocs(ArrayList<Uri> uris) {
        uris.removeAll(new ArrayList<>());
        HashMap<String, Object> props = new HashMap<>();
        props.put("attachment_type", "Doc");
        sendTrackingEvent(messageType, "Announcement_add attachment click", props);

        docAttachments.clear();
        presenter.uploadAttachments(uris, "Doc");
    }

    private void removeImageAttachment(Attachment attachment) {
        imageAttachments.remove(attachment);
        imageAdapter.notifyDataSetChanged();
    }

    private void removeDocAttachment(Attachment attachment) {
        docAttachments.remove(attachment);
        docAdapter.notifyDataSetChanged();
    }

    private void removeAudioAttachment(Attachment attachment) {
        audioAttachments.remove(attachment);
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * While a finger is on the message field, the parent is told not to intercept the touch, so
     * scrolling inside a long text is not taken over by the outer container. ACTION_UP gives
     * interception back.
     */
    public boolean onMessageTouch(View v, MotionEvent event) {
        if (v.getId() == binding.messageEditText.getId()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * Handles three request codes. 1001 brings back both the offered and the selected items. 669
     * brings back students and reopens selection when none were picked. 1234 brings back one list
     * whose selected entries are filtered out locally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK && data != null) {
                    // Both lists are replaced by what the selection screen returns. The adapter is
                    // updated only when at least one item is selected.
                    availableItems = data.getParcelableArrayListExtra("extra_selectable_items");
                    selectedItems = data.getParcelableArrayListExtra("extra_selected_items");

                    // With an empty selection, selectedItems is still replaced and the chips keep
                    // showing the earlier items, while the user sees a hint to pick at least one
                    // batch.
                    if (!selectedItems.isEmpty()) {
                        recipientsAdapter.updateItems(selectedItems);
                        binding.selectedCountText.setText(getString(R.string.selected_text, selectedItems.size()));
                    } else {
                        showInfoMessage(R.string.select_atleast_1_batch);
                    }
                }
                break;
            case 669:
                if (resultCode == RESULT_OK && data != null) {
                    selectedItems = data.getParcelableArrayListExtra("param_selected_students");
                    if (selectedItems.size() > 0) {
                        recipientsAdapter.updateItems(selectedItems);
                    } else {
                        showMessage(getString(R.string.select_atleast_one_student));
                        // An empty student selection reopens the picker right away, so the user
                        // cannot leave with no students.
                        openStudentSelection();
                    }
                }
                break;

            case 1234:
                if (resultCode == RESULT_OK && data != null) {
                    availableItems = data.getParcelableArrayListExtra("PARAM_ITEMS");
                    selectedItems = filterSelected(availableItems);
                    if (selectedItems.size() > 0) {
                        recipientsAdapter.updateItems(selectedItems);
                    } else {
                        showInfoMessage(R.string.select_atleast_1_batch);
                    }
                }
                break;
        }
    }

    /**
     * Returns a new list holding only the items whose isSelected is true, in their original order.
     * Empty input gives an empty list.
     */
    public final ArrayList<Selectable> filterSelected(ArrayList<Selectable> arrayList) {
        ArrayList<Selectable> selectedItems = new ArrayList<>();

        for (Selectable selectable : arrayList) {
            if (selectable.isSelected()) {
                selectedItems.add(selectable);
            }
        }

        return selectedItems;
    }

    @Override
    public void onPermissionRequestResult(int request, boolean isGranted) {
        // Only requests 346 and 345 get a message on denial. Granted results and other codes do
        // nothing here.
        if (!isGranted && request == 346) {
            showMessage(getString(R.string.camera_storage_permission_required_for_media));
        } else if (!isGranted && request == 345) {
            showMessage(getString(R.string.storage_permission_required_for_attaching_media));
        }
    }

    @Override
    public void openSettingsIfDenied(PermissionUseCase permissionUseCase) {
        // For a Request use case, a grant opens the recording dialog right away and a denial
        // explains why the microphone is needed. The base handling runs in both cases.
        if (permissionUseCase instanceof PermissionUseCase.Request) {
            if (permissionUseCase.isGranted()) {
                showRecordDialog();
            } else {
                showMessage(getString(R.string.microphone_storage_permission_required));
            }
        }
        super.openSettingsIfDenied(permissionUseCase);
    }

    @Override
    public void onClick(View view) {
        // The recipient button is matched by comparing ids before the switch, so it is handled
        // even though the switch does not list it.
        if (view.getId() == binding.recipientsButton.getId()) {
            onAddRecipientClicked();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_add_recipient:
                onAddRecipientClicked();
                break;
            case R.id.ll_attach:
                showAttachSheet();
                break;
            case R.id.rl_recycler_parent:
                focusMessageInput();
                break;
        }
    }

    /**
     * Requires at least one recipient. It then rejects only when the text is empty and there are
     * no document or image attachments. Audio alone does not count toward that check.
     */
    public final void sendBroadcast() {
        if (selectedItems.size() > 0) {
            if (TextUtils.isEmpty(String.valueOf(binding.messageEditText.getText()))
                    && docAttachments.size() < 1
                    && imageAttachments.size() < 1) {
                showErrorMessage(getString(R.string.message_cant_empty));
            } else {
                hideKeyboard();
                uploadAndSend();
            }
        } else {
            showErrorMessage(getString(R.string.select_recipients_first));
        }
    }

    /**
     * Only one file is uploaded for a broadcast. When several lists hold items, audio wins over
     * image and image wins over document, and only the first entry of that list is used. With no
     * file the text is sent at once.
     */
    public final void uploadAndSend() {
        File file = null;
        if (docAttachments.size() > 0) {
            file = new File(docAttachments.get(0).getLocalPath());
        }
        if (imageAttachments.size() > 0) {
            file = new File(imageAttachments.get(0).getLocalPath());
        }


        if (audioAttachments.size() > 0) {
            file = new File(audioAttachments.get(0).getLocalPath());
        }
        if (file != null) {
            showProgress(getString(R.string.step_1_of_2), getString(R.string.uploading_file));
            uploadFile(file);
        } else {
            showProgress(getString(R.string.broadcast_message), getString(R.string.sending_broadcast_message));
            presenter.sendBroadcastMessage(selectedItems, buildMessage(null));
        }
    }

    /**
     * Uploads the file and, on success, sends the broadcast with the returned url as a multimedia
     * message. Failure handling is posted through handler, so hiding the progress and showing the
     * error run on the main thread.
     */
    public final void uploadFile(File file) {
        uploadTask = new ProfileImageUploadTask(file, presenter.getUser());
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onUploadSuccess(Attachment result) {
                showProgress(getString(R.string.step_2_of_2), getString(R.string.sending_broadcast_message));
                presenter.sendBroadcastMessage(selectedItems, buildMessage(result.getUrl()));
            }

            @Override
            public void onUploadFailed(Exception e) {
                handler.post(() -> handleUploadError());
            }


            @Override
            public void onUploadProgress(Long aLong) {

            }

            private void handleUploadError() {
                hideProgress();
                showMessage(getString(R.string.error_uploading_attachments_try_again));
            }
        });
        // Keeping the task in uploadTask lets onDestroy cancel it if the screen closes during the
        // upload.
        uploadTask.execute();
    }

    /**
     * The type is TEXT when there is no url and MULTIMEDIA when there is one. The url itself is
     * stored as given, null included.
     */
    public final Message buildMessage(String url) {
        Message message = new Message();
        message.setMessage(String.valueOf(binding.messageEditText.getText()));
        message.setMessageType((url == null ? Message.MESSAGE_TYPE.TEXT : Message.MESSAGE_TYPE.MULTIMEDIA).getName());
        message.setAttachmentUrl(url);
        return message;
    }

    public void showProgress(String title, String message) {
        UiHelper.showProgress(this, message, title);
    }

    @Override
    public void hideProgress() {
        UiHelper.dismissProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.send);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            onSendClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The trimmed text must be non-empty for every mode. Dispatch then goes by messageType.
     * Multi-announcement mode also needs at least one selected batch. Unknown types do nothing.
     */
    public final void onSendClicked() {
        if (TextUtils.isEmpty(binding.messageEditText.getText().toString().trim())) {
            showError(R.string.enter_non_empty_message);
        } else if (messageType.equals("type_online_course_announcement")) {
            sendOnlineCourseNotice();
        } else if (messageType.equals("type_announcement")) {
            sendAnnouncement(null);
        } else if (messageType.equals("type_announcement_edit")) {
            sendEditedAnnouncement();
        } else if (messageType.equals("type_broadcast")) {
            sendBroadcast();
        } else if (messageType.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            if (selectedItems != null && selectedItems.size() > 0) {
                sendAnnouncement(selectedItems);
            } else {
                showErrorMessage(getString(R.string.select_atleast_1_batch));
            }
        } else if (messageType.equals("TYPE_ENQUIRY_SMS")) {
            sendEnquirySms();
        } else if (messageType.equals("TYPE_MULTI_ENQUIRY_SMS")) {
            sendMultiEnquirySms();
        }
    }

    /**
     * Checks the untrimmed text, so a space-only message already stopped by onSendClicked would
     * pass here. The presenter sends it and reports back through onSmsSent.
     */
    public final void sendEnquirySms() {
        String message = String.valueOf(binding.messageEditText.getText());
        if (TextUtils.isEmpty(message)) {
            showError(R.string.empty_message);
        } else {
            presenter.sendEnquiry(message, enquiryMobile, enquiryId, caretakerTutorId);
        }
    }


    /**
     * Hands the text, SMS flag, course data and the local paths of each non-empty attachment list
     * to SendNewNoticeService, then closes the screen. The service does the upload and send after
     * this activity is gone.
     */
    public final void sendOnlineCourseNotice() {
        String message = String.valueOf(binding.messageEditText.getText());
        if (TextUtils.isEmpty(message)) {
            showErrorMessage(getString(R.string.enter_non_empty_message));
        } else {
            Intent intent = new Intent(this, SendNewNoticeService.class);
            Bundle bundle = new Bundle();
            bundle.putString("param_message", message);
            bundle.putBoolean("PARAM_SEND_SMS", binding.smsCheckBox.isChecked());

            if (docAttachments != null && docAttachments.size() > 0) {
                bundle.putStringArrayList("param_docs", toLocalPaths(docAttachments));
            }
            if (imageAttachments != null && imageAttachments.size() > 0) {
                bundle.putStringArrayList("param_photos", toLocalPaths(imageAttachments));
            }
            if (audioAttachments != null && audioAttachments.size() > 0) {
                bundle.putStringArrayList("param_audios", toLocalPaths(audioAttachments));
            }

            bundle.putInt("PARAM_COURSE_ID", courseId);
            bundle.putBoolean("PARAM_IS_ONLINE_COURSE", isOnlineCourse);
            intent.putExtra("param_bundle", bundle);
            startService(intent);
            // The confirmation text depends on the online-course flag and on the app info's build
            // type being 6. Otherwise the generic announcement message is shown.
            if (isOnlineCourse && presenter.getAppInfo() != null && presenter.getAppInfo().getBuildType() == 6) {
                showInfoMessage(R.string.sending_notices);
            } else {
                showInfoMessage(R.string.sending_announcements);
            }
            finish();
        }
    }

    /**
     * Maps attachments to their local paths in the same order. A null path is added as is.
     */
    public final ArrayList<String> toLocalPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> localPaths = new ArrayList<>();
        for (Attachment a : attachments) {
            localPaths.add(a.getLocalPath());
        }
        return localPaths;
    }

    /**
     * Like sendAnnouncement, but it marks the bundle as an edit with the notice id and includes
     * whatever prefilled attachments the user did not remove.
     */
    public final void sendEditedAnnouncement() {
        String message = String.valueOf(binding.messageEditText.getText());
        if (TextUtils.isEmpty(message)) {
            showError(R.string.enter_non_empty_message);
        } else {
            Intent intent = new Intent(this, SendNewNoticeService.class);
            Bundle bundle = new Bundle();
            bundle.putString("param_message", message);
            bundle.putBoolean("PARAM_EDIT_ANNOUNCEMENT", true);
            bundle.putInt("PARAM_ANNOUNCEMENT_ID", noticeHistory.getId());
            bundle.putBoolean("PARAM_SEND_SMS", binding.smsCheckBox.isChecked());
            if (docAttachments != null && docAttachments.size() > 0) {
                bundle.putStringArrayList("param_docs", toLocalPaths(docAttachments));
            }
            if (imageAttachments != null && imageAttachments.size() > 0) {
                bundle.putStringArrayList("param_photos", toLocalPaths(imageAttachments));
            }
            if (audioAttachments != null && audioAttachments.size() > 0) {
                bundle.putStringArrayList("param_audios", toLocalPaths(audioAttachments));
            }
            if (prefilledAttachments != null && prefilledAttachments.size() > 0) {
                bundle.putParcelableArrayList("PARAM_PREFILLED_ATTACHMENTS", prefilledAttachments);
            }

            bundle.putString("PARAM_BATCH_CODE", batchCode);
            intent.putExtra("param_bundle", bundle);
            startService(intent);
            showInfoMessage(R.string.sending_announcements);
            finish();
        }
    }

    /**
     * Adds the text to the parsed enquiry JSON under messageText and lets the presenter send it. A
     * second send call would overwrite that property on the same object.
     */
    public final void sendMultiEnquirySms() {
        String message = String.valueOf(binding.messageEditText.getText());

        if (TextUtils.isEmpty(message)) {
            showErrorMessage(getString(R.string.empty_message));
        } else {
            multiEnquiryModel.addProperty("messageText", message);
            presenter.sendMultiEnquiry(multiEnquiryModel);
        }
    }


    /**
     * With selectables it sends to those batches. With null it sends to the single batch from the
     * intent. For tutors an analytics event is logged first inside try/catch, so a tracking
     * failure is only logged and cannot block the send.
     */
    public final void sendAnnouncement(ArrayList<Selectable> selectables) {
        if (presenter.isTutor()) {
            try {
                if (selectables != null) {
                    trackSimpleEvent("chat_multi_batch_announcement_send");
                } else {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("batch_id", batchId);
                    properties.put("batch_name", batchName);
                    properties.put("tutor_id", presenter.getUser().getTutorId());

                    // attachmentType is passed only when set, so trackAnnouncementEvent reads back
                    // the same value instead of resetting it to null.
                    if (attachmentType != null) {
                        properties.put("attachment_type", attachmentType);
                    }

                    trackAnnouncementEvent(messageType, "batch_announcement_send_click", properties);
                }
            } catch (Exception e) {
                UiHelper.logError(e);
            }
        }


        String message = String.valueOf(binding.messageEditText.getText());
        if (TextUtils.isEmpty(message)) {
            showError(R.string.enter_non_empty_message);
        } else {
            Intent intent = new Intent(this, SendNewNoticeService.class);
            Bundle bundle = new Bundle();
            bundle.putString("param_message", message);
            bundle.putBoolean("PARAM_SEND_SMS", binding.smsCheckBox.isChecked());

            if (docAttachments != null && docAttachments.size() > 0) {
                bundle.putStringArrayList("param_docs", toLocalPaths(docAttachments));
            }
            if (imageAttachments != null && imageAttachments.size() > 0) {
                bundle.putStringArrayList("param_photos", toLocalPaths(imageAttachments));
            }

            if (audioAttachments != null && audioAttachments.size() > 0) {
                bundle.putStringArrayList("param_audios", toLocalPaths(audioAttachments));
            }

            // The bundle carries either the selected batch list or the single batch code and id,
            // never both.
            if (selectables != null) {
                bundle.putParcelableArrayList("param_batches", selectables);
            } else {
                bundle.putString("PARAM_BATCH_CODE", batchCode);
                bundle.putInt("PARAM_BATCH_ID", batchId);
            }

            intent.putExtra("param_bundle", bundle);
            startService(intent);
            showInfoMessage(R.string.sending_announcements);
            finish();
        }
    }

    /**
     * Needs the layout set and messageType known. The title follows messageType, and the
     * online-course check needs app info with build type 6.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        if (messageType.equals("type_broadcast")) {
            getSupportActionBar().setTitle(R.string.create_broadcast);
        } else if (messageType.equals("TYPE_ENQUIRY_SMS")) {
            getSupportActionBar().setTitle(R.string.message);
        } else if (messageType.equals("TYPE_MULTI_ENQUIRY_SMS")) {
            getSupportActionBar().setTitle(R.string.message);
        } else if (messageType.equals("type_announcement_edit")) {
            getSupportActionBar().setTitle(R.string.edit_announcement);
        } else if (isOnlineCourse && presenter.getAppInfo() != null && presenter.getAppInfo().getBuildType() == 6) {
            getSupportActionBar().setTitle(R.string.create_notice);
        } else {
            getSupportActionBar().setTitle(R.string.make_announcement);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds the reported picked files to the list matching attachmentType and refreshes its
     * adapter. It also builds one size label per entry of uris and shows the error dialog whenever
     * that first list is non-empty.
     */
    @Override
    public void onFilesPicked(ArrayList<Uri> uris, ArrayList<Uri> pickedUris, String attachmentType) {
        ArrayList<Attachment> attachments = toAttachments(uris);
        StringBuilder invalidFiles = new StringBuilder();
        for (Attachment a : attachments) {
            invalidFiles.append(presenter.getFileSizeLabel(a.getLocalPath())).append(" ");
        }

        switch (attachmentType) {
            case "Doc":
                docAttachments.addAll(toAttachments(pickedUris));
                docAdapter.notifyDataSetChanged();
                break;
            case "Voice":
                audioAttachments.addAll(toAttachments(pickedUris));
                audioAdapter.notifyDataSetChanged();
                break;
            case "Image":
                imageAttachments.addAll(toAttachments(pickedUris));
                imageAdapter.notifyDataSetChanged();
                break;
        }

        if (invalidFiles.length() > 0) {
            UiHelper.showErrorDialog(this, getString(R.string.invalid_file_size,
                    invalidFiles.toString()));
        }
    }

    /**
     * Turns each uri into an Attachment holding both the uri and the file path resolved through
     * FileUtils, in input order.
     */
    public final ArrayList<Attachment> toAttachments(ArrayList<Uri> uris) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            String path = FileUtils.getPathFromUri(this, uri.toString());
            Attachment attachment = new Attachment();
            attachment.setPathUri(uri);
            attachment.setLocalPath(path);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Teardown order: cancel a running upload, detach the view so presenter results stop arriving,
     * drop pending handler posts, and dispose the debounce subscription. Only then does super run.
     */
    @Override
    public void onDestroy() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (presenter != null) {
            presenter.detachView();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (messageSubscription != null && !messageSubscription.isDisposed()) {
            messageSubscription.dispose();
        }
        super.onDestroy();
    }


    /**
     * Gathers the students of every loaded batch, with each student id kept once, into recipients,
     * then opens student selection with the batches.
     */
    @Override
    public void onBatchesLoaded(ArrayList<BatchList> batchLists) {
        this.batches = batchLists;
        SparseArray<Selectable> students = collectStudents(batchLists);

        recipients = sparseToList(students);

        openStudentSelection();
    }

    @Override
    public void onBatchesModelLoaded(GetBatchesModel model) {
        // Setting the flag first lets later recipient clicks skip fetching. Without a batch list
        // in the model, availableItems keeps its previous contents.
        batchesLoaded = true;
        if (model.getBatchesModel() != null && model.getBatchesModel().getBatchesList() != null) {
            availableItems = toSelectables(model.getBatchesModel().getBatchesList());
        }
        openMultiSelection();
    }

    /**
     * Returns the values in SparseArray order, which is ascending by key, so here students come
     * out sorted by id.
     */
    public final ArrayList<Selectable> sparseToList(SparseArray<Selectable> items) {
        ArrayList<Selectable> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.valueAt(i));
        }

        return list;
    }

    /**
     * Keys by student id, so a student found in several batches appears once, holding the object
     * from the last batch that contains it.
     */
    public final SparseArray<Selectable> collectStudents(ArrayList<BatchList> batchLists) {
        SparseArray<Selectable> students = new SparseArray<>();
        for (BatchList b : batchLists) {
            for (StudentBaseModel s : b.getStudents()) {
                students.put(s.getStudentId(), s);
            }
        }
        return students;
    }

    public final void trackSimpleEvent(String event) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tutor_id", presenter.getUser().getTutorId());
        map.put("screen_name", "chat");
        AnalyticsTracker.Analytics.track(event, map, this);
    }

    @Override
    public void onBroadcastSent() {
        trackSimpleEvent("chat_broadcast_message_sent");
        showMessage(getString(R.string.broadcast_sent));
        finish();
    }

    @Override
    public void onSmsSent() {
        showMessage(getString(R.string.sms_sent_successfully));
        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * The count and percentage are shown only while the field has non-blank text, so a response
     * for the initial placeholder space leaves the counter alone. The info-sheet decision is made
     * on the first response only.
     */
    @Override
    public void onSmsCountLoaded(SmsCountDetailModel smsCountDetailModel) {
        if (!TextUtils.isEmpty(binding.messageEditText.getText().toString().trim())) {
            binding.smsCountProgress.setText(String.valueOf(smsCountDetailModel.getSmsLength()));
            binding.smsCountProgress.setProgress(smsCountDetailModel.getSmsPercentage());
        }
        if (!smsInfoShown) {
            smsInfoShown = true;
            // The sheet and its trigger icon appear only when the flag equals the YES value and a
            // message is present. Otherwise the icon is hidden for the rest of the screen's life.
            boolean isShow = smsCountDetailModel.getShowInfoMessage() == AppConstants.YesNo.YES.getValue();
            String infoMsg = smsCountDetailModel.getInfoMessage();
            if (isShow && infoMsg != null) {
                binding.smsInfoView.setVisibility(View.VISIBLE);
                showInfoSheet(infoMsg);

            } else {
                binding.smsInfoView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the sheet but does not show it. smsInfoView's click handler shows it later. An empty
     * message leaves infoSheet as it was.
     */
    public final void showInfoSheet(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            infoSheet = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.sms_info_bottomsheet, null);

            TextView txContent = view.findViewById(R.id.tv_content);
            txContent.setText(msg);
            ImageView iv_close = view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view1 -> dismissInfoSheetClose(view1));
            TextView apply = view.findViewById(R.id.tv_apply);
            apply.setOnClickListener(view1 -> dismissInfoSheetApply(view1));
            infoSheet.setContentView(view);
            infoSheet.setCancelable(true);
        }
    }

    /**
     * Copies the batches into a new list typed as Selectable, so the multiple-selection screen can
     * take them.
     */
    public final ArrayList<Selectable> toSelectables(ArrayList<BatchBaseModel> baseModels) {
        return new ArrayList<>(baseModels);
    }


    /**
     * For the announcement modes this hides the message bar and presets the SMS box from the
     * user's stored setting. When that changes the box state, the check listener shows the bar
     * again and sends the text for counting.
     */
    public final void initSmsOption() {
        String type = getIntent().getStringExtra("param_message_type");
        if (type.equals("type_announcement") || type.equals("type_announcement_edit")
                || type.equals("type_online_course_announcement")
                || type.equals("TYPE_MULTI_ANNOUNCEMENT")) {
            binding.messageBar.setVisibility(View.GONE);
            binding.smsCheckBox.setChecked(ViewUtils.parseBoolean(presenter.getUser().getSmsSetting()));
        }
    }


    /**
     * Null source or event skips everything. Otherwise attachmentType is set from the properties.
     * The event reaches analytics only for the plain and edit announcement sources.
     */
    public final void trackAnnouncementEvent(String source, String event, HashMap<String, Object> properties) {
        if (source == null || event == null) {
            return;
        }
        if (properties == null) {
            properties = new HashMap<>();
        }

        attachmentType = (String) properties.get("attachment_type");

        switch (source) {
            case "type_announcement_edit":
            case "type_announcement":
                AnalyticsTracker.Analytics.track(event, properties, this);
                break;
        }
    }

    /**
     * Same rules as trackAnnouncementEvent: a null source or event returns early, attachmentType
     * is copied from the properties, and only the two announcement sources are tracked.
     */
    public final void sendTrackingEvent(String source, String event, HashMap<String, Object> properties) {
        if (source == null || event == null) {
            return;
        }
        if (properties == null) {
            properties = new HashMap<>();
        }

        attachmentType = (String) properties.get("attachment_type");

        switch (source) {
            case "type_announcement_edit":
            case "type_announcement":
                AnalyticsTracker.Analytics.track(event, properties, this);
                break;
        }
    }


    // audio recording


    public final void showRecordDialog() {
        // A fresh dialog per recording. Its button is press-and-hold: pressing starts the
        // recording and releasing it stops, saves and closes the dialog.
        final Dialog recordingDialog = new Dialog(this);
        recordingDialog.setContentView(R.layout.layout_dialog_audio_record);
        recordingAnimation = recordingDialog.findViewById(R.id.lavVoice);
        Button startstoprecord = recordingDialog.findViewById(R.id.btnStartStopRecording);
        startstoprecord.setOnTouchListener((v, event) -> onRecordTouch(recordingDialog, v, event));
        recordingDialog.show();

    }

    /**
     * ACTION_DOWN starts recording. ACTION_UP stops it only if recording actually began,
     * dismissing the dialog first. Returning true keeps the rest of the gesture coming to this
     * button.
     */
    private boolean onRecordTouch(Dialog recordingDialog, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;

            case MotionEvent.ACTION_UP:
                if (isRecording) {
                    if (recordingDialog != null && recordingDialog.isShowing()) {
                        recordingDialog.dismiss();
                    }
                    stopRecording();
                }
                return true;
        }
        return false;
    }

    /**
     * Applies the same combined attachment cap as the pickers. Without microphone permission it
     * asks with request 1005, and openSettingsIfDenied opens the dialog once permission is
     * granted.
     */
    public final void onAttachAudioClicked() {
        int currentTotal = docAttachments.size() + audioAttachments.size() + imageAttachments.size() + prefilledAttachments.size();
        if (currentTotal >= maxAttachments) {
            showMessage(getString(R.string.cant_send_more_than_attachments, maxAttachments));
            return;
        }
        if (isPermissionGranted("android.permission.RECORD_AUDIO")) {
            showRecordDialog();
        } else {
            requestPermissionAction(new PermissionUseCase.Request(1005,
                    presenter.shouldShowRationale("android.permission.RECORD_AUDIO")));
        }

    }

    /**
     * Records mono AAC audio into an MPEG-4 file, for at most 300000 ms (5 minutes), at 16000 bps
     * and a 48000 Hz sample rate. If no file can be created nothing starts, and isRecording stays
     * false.
     */
    public final void startRecording() {
        File audioFile = AudioFileHelper.INSTANCE.createRecordingFile(this);
        if (audioFile == null) {
            return;
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(audioFile.getPath());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setMaxDuration(300000);
        recorder.setAudioEncodingBitRate(16000);
        recorder.setAudioSamplingRate(48000);

        // isRecording, the start time and recordedAttachment are set only after start succeeds. A
        // failure therefore leaves them unset, and release of the button does nothing.
        try {
            recorder.prepare();
            recorder.start();
            recordingStartTime = System.currentTimeMillis();
            isRecording = true;
            recordedAttachment = new Attachment();
            recordedAttachment.setLocalPath(audioFile.getPath());

            recordingAnimation.playAnimation();
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibe != null) {
                // Android 8.0 and later use a 100 ms one-shot effect. Older versions use the plain
                // 100 ms call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibe.vibrate(100);
                }
            }

            showMessage(getString(R.string.recording_started));
        } catch (Exception e) {
            showMessage(getString(R.string.recording_failed));
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }


    /**
     * Stops and releases the recorder, then keeps the take only when it lasted more than 1000 ms.
     * Example: a take released after 800 ms is dropped with a too-short message, while one of 1500
     * ms is added to audioAttachments.
     */
    public final void stopRecording() {
        isRecording = false;
        recordingAnimation.cancelAnimation();
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibe != null) {
            vibe.vibrate(100);
        }
        try {
            // stop can throw for very short takes, so errors are caught and only printed; the
            // recorder is released and cleared either way.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) recorder.release();
            recorder = null;
        }

        // Length is measured from recordingStartTime to now, so it includes the time spent
        // stopping. Exactly 1000 ms still counts as too short.
        if ((System.currentTimeMillis() - recordingStartTime) <= 1000) {
            showMessage(getString(R.string.recording_too_short));
            recordedAttachment = null;
        }

        if (recordedAttachment != null) {
            audioAttachments.add(recordedAttachment);
            audioAdapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.recording_completed, Toast.LENGTH_SHORT).show();
        }
    }


}

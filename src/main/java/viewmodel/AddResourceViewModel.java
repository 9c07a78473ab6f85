/*
 * Gathers what is needed to save a YouTube video and then saves it. fetchYoutubeItem loads the
 * video and stores it in youtubeItem, fetchTags loads the org's tags, and setResourceLink builds
 * the save body from the stored item, selectedTags and the optional parentFolderId. Each request
 * reports loading, then success or error, through its own LiveData of Resource. Whether the save
 * goes to the batch or to the org's free videos is read from freeResource and batchModel when
 * setResourceLink runs, so those setters must be called first.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.YoutubeItem;
import co.valmera.app.ui.base.Resource;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import common.ApiError;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import scheduler.SchedulerProvider;
import utils.RetrofitErrorsKt;

/**
 * View model of the add-video screen (AddResourceActivity): a YouTube link's details, the tags it
 * gets, and the video saved to a batch (or, as a free resource, to the org's free videos, in a
 * folder when one is given).
 */
public class AddResourceViewModel extends ViewModel {

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /**
     * Holds every request; onCleared disposes it for good, which also cancels any still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final MutableLiveData<Resource<YoutubeItem>> youtubeItemResource = new MutableLiveData<>();
    private final MutableLiveData<Resource<AppSharingData>> sharingDataResource = new MutableLiveData<>();
    private final MutableLiveData<Resource<ArrayList<NameId>>> tagsResource = new MutableLiveData<>();

    private boolean freeResource;
    private boolean filterVisible = true;
    private BatchBaseModel batchModel;
    /**
     * Boxed so that null means no folder; the save body then leaves parentFolderId out.
     */
    private Integer parentFolderId;
    /**
     * Set by a successful fetchYoutubeItem or by setYoutubeItem; setResourceLink does nothing
     * while it is null.
     */
    private YoutubeItem youtubeItem;
    /**
     * Never null: setSelectedTags swaps null for an empty list, so the loops over it need no
     * check.
     */
    private ArrayList<NameId> selectedTags = new ArrayList<>();

    @Inject
    public AddResourceViewModel(DataManager dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public MutableLiveData<Resource<YoutubeItem>> getYoutubeItemResource() {
        return youtubeItemResource;
    }

    public MutableLiveData<Resource<AppSharingData>> getSharingDataResource() {
        return sharingDataResource;
    }

    public MutableLiveData<Resource<ArrayList<NameId>>> getTagsResource() {
        return tagsResource;
    }

    /**
     * Returns the DataManager itself, under this name.
     */
    public DataManager getUserPrefs() {
        return dataManager;
    }

    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    public boolean isBatchDetailsSet() {
        return batchModel != null;
    }

    public void setBatchModel(BatchBaseModel batchModel) {
        this.batchModel = batchModel;
    }

    public BatchBaseModel getBatchModel() {
        return batchModel;
    }

    /** Added to a batch (not as a free resource). */
    public boolean isBatchContext() {
        // The free flag wins: a free resource with a batch set still saves to the org's free
        // videos.
        return !freeResource && batchModel != null;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setFilterVisible(boolean filterVisible) {
        this.filterVisible = filterVisible;
    }

    /** Tags are given to free videos only, when the hub shows its tag filter. */
    public boolean shouldShowFilters() {
        // filterVisible starts true, so a free resource shows filters until the screen turns them
        // off.
        return freeResource && filterVisible;
    }

    public YoutubeItem getYoutubeItem() {
        return youtubeItem;
    }

    public void setYoutubeItem(YoutubeItem youtubeItem) {
        this.youtubeItem = youtubeItem;
    }

    public ArrayList<NameId> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(ArrayList<NameId> selectedTags) {
        this.selectedTags = selectedTags != null ? selectedTags : new ArrayList<>();
    }

    public String getSelectedTagsText() {
        StringBuilder text = new StringBuilder();
        for (NameId tag : selectedTags) {
            // The separator goes only between names: tags A and B give "A, B", and an empty list
            // gives an empty string.
            if (text.length() > 0) text.append(", ");
            text.append(tag.getName());
        }
        return text.toString();
    }

    /** "PT1H2M3S" as "1:02:03", "PT4M5S" as "4:05"; anything else unchanged. */
    public String formatDuration(String isoDuration) {
        if (isoDuration == null) return "";
        // The pattern is anchored and each unit is optional: a bare "PT" matches and gives "0:00",
        // while day parts ("P1DT2H") or fractional seconds ("PT4.5S") do not match and come back
        // unchanged.
        Matcher m = Pattern.compile("^PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?$").matcher(isoDuration);
        if (!m.matches()) return isoDuration;
        int h = m.group(1) != null ? Integer.parseInt(m.group(1)) : 0;
        int min = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        int s = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
        // Minutes are padded only after hours: "PT75M" has no hour part, so it shows as "75:00".
        // Locale.US keeps the digits ASCII.
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, min, s)
                : String.format(java.util.Locale.US, "%d:%02d", min, s);
    }

    /** The details of the video of a YouTube id. */
    public void fetchYoutubeItem(String videoId) {
        youtubeItemResource.setValue(Resource.Companion.loading(null));
        disposables.add(dataManager.getYoutubeVideoDetails(videoId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Stored only on success; on failure youtubeItem keeps its earlier value.
                    youtubeItem = response.getData();
                    // Falls back to the requested id, since setResourceLink sends getId as
                    // videoKey.
                    if (youtubeItem != null && youtubeItem.getId() == null) youtubeItem.setId(videoId);
                    youtubeItemResource.setValue(Resource.Companion.success(youtubeItem));
                }, error -> youtubeItemResource.setValue(Resource.Companion.error(
                        new ApiError(RetrofitErrorsKt.createRetrofitException(error, null)), null))));
    }

    /** The org's tags to give the video. */
    public void fetchTags() {
        tagsResource.setValue(Resource.Companion.loading(null));
        // A missing tag list or inner list still posts success, with an empty list.
        disposables.add(dataManager.fetchFreeResourceTags(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> tagsResource.setValue(Resource.Companion.success(
                                response.getTagsList() != null && response.getTagsList().getList() != null
                                        ? response.getTagsList().getList() : new ArrayList<>())),
                        error -> tagsResource.setValue(Resource.Companion.error(
                                new ApiError(RetrofitErrorsKt.createRetrofitException(error, null)), null))));
    }

    /** Saves the video (its title as the tutor left it) under the link given. */
    public void setResourceLink(String link) {
        // Without a fetched item nothing is posted, not even the loading state.
        if (youtubeItem == null) return;
        JsonObject body = new JsonObject();
        // Title and duration come from the stored item, so any edit must be written into it before
        // this call. The duration goes as the raw ISO string, not through formatDuration.
        body.addProperty("title", youtubeItem.getSnippet().getTitle());
        body.addProperty("url", link);
        body.addProperty("videoKey", youtubeItem.getId());
        body.addProperty("duration", youtubeItem.getContentDetails().getDuration());
        JsonArray tags = new JsonArray();
        for (NameId tag : selectedTags) tags.add(tag.getId());
        // tagIds is always sent, as an empty array when no tag is chosen.
        body.add("tagIds", tags);
        if (parentFolderId != null) body.addProperty("parentFolderId", parentFolderId);
        sharingDataResource.setValue(Resource.Companion.loading(null));
        // isBatchContext picks the endpoint; for a free video the org id comes from DataManager.
        disposables.add((isBatchContext() ? dataManager.addBatchVideo(batchModel.getBatchId(), body)
                        : dataManager.addFreeVideo(dataManager.getOrgId(), body))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> sharingDataResource.setValue(Resource.Companion.success(response.getData())),
                        error -> sharingDataResource.setValue(Resource.Companion.error(
                                new ApiError(RetrofitErrorsKt.createRetrofitException(error, null)), null))));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}

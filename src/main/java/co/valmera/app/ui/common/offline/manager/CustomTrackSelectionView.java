package co.valmera.app.ui.common.offline.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.ui.TrackNameProvider;
import androidx.media3.ui.TrackSelectionView;

import java.util.List;
import java.util.Map;

/**
 * The track list of one tab of TrackSelectionDialog: media3's TrackSelectionView, reporting each
 * change of selection to an {@link OnOverridesChangedListener}.
 */
public class CustomTrackSelectionView extends TrackSelectionView {

    /** Told about the selection each time the user changes it. */
    public interface OnOverridesChangedListener {
        void onOverridesChanged(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides);
    }

    /** Whether the dialog asked for the link checkbox; the list itself does not change with it. */
    public boolean showLinkCheckbox;

    public CustomTrackSelectionView(Context context) {
        super(context);
    }

    public CustomTrackSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTrackSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The overrides that apply to {@code trackGroups}; at most one unless multiple are allowed. */
    public static Map<TrackGroup, TrackSelectionOverride> getFilteredOverrides(
            Map<TrackGroup, TrackSelectionOverride> overrides,
            List<Tracks.Group> trackGroups,
            boolean allowMultipleOverrides) {
        return TrackSelectionView.filterOverrides(overrides, trackGroups, allowMultipleOverrides);
    }

    public void init(
            List<Tracks.Group> trackGroups,
            boolean isDisabled,
            Map<TrackGroup, TrackSelectionOverride> overrides,
            @Nullable TrackNameProvider trackNameProvider,
            @Nullable OnOverridesChangedListener listener,
            boolean showLinkCheckbox) {
        this.showLinkCheckbox = showLinkCheckbox;
        if (trackNameProvider != null) {
            setTrackNameProvider(trackNameProvider);
        }
        init(trackGroups, isDisabled, overrides, /* trackFormatComparator= */ null,
                listener == null ? null : listener::onOverridesChanged);
    }
}

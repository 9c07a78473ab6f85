/*
 * Shows a bottom-sheet dialog with one tab for each supported track type (video, audio, text)
 * found in a Tracks object. Each tab holds a TrackSelectionFragment that wraps a
 * CustomTrackSelectionView and keeps that type's disabled flag and overrides. newInstance calls
 * populateTabs right away, which fills trackFragments and tabRendererTypes; the pager adapter and
 * the tab-strip visibility in onCreateView read those collections, so populateTabs must run first.
 * On OK, the listener built in newInstance reads every fragment's state, rebuilds
 * TrackSelectionParameters from the ones passed in, and hands the result to the
 * TrackSelectionListener.
 */
package co.valmera.app.ui.common.offline.manager;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dialog to select tracks. */
public final class TrackSelectionDialog extends BottomSheetDialogFragment {
    public static String TAG ="TrackSelectionDialog";
    /** Listener for changes to the selected tracks. */
    public interface TrackSelectionListener {

        /** Called when tracks are selected. */
        void onApply(TrackSelectionParameters selectionParameters);
    }

    /** Video (2), audio (1) and text (3) track types, in tab order. */
    public static final ImmutableList<Integer> SUPPORTED_RENDERER_TYPES =
            ImmutableList.of(
                    2,
                    1,
                    3);

    /**
     * Keyed by track type (2, 1 or 3), not by tab position. Only types that have at least one
     * track group get an entry.
     */
    public final SparseArray<TrackSelectionFragment> trackFragments;
    /**
     * Pager position to track type, in tab order. It holds exactly the keys of trackFragments,
     * added in the same loop.
     */
    public final ArrayList<Integer> tabRendererTypes;

    /**
     * Set from initialRendererIndex in populateTabs.
     */
    public int requestCode;
    /**
     * Called by onOkClick with BUTTON_POSITIVE just before the dialog is dismissed.
     */
    public DialogInterface.OnClickListener okListener;
    /**
     * Forwarded from onDismiss after the superclass has handled the dismissal.
     */
    public DialogInterface.OnDismissListener dismissListener;


    public TrackSelectionDialog() {
        trackFragments = new SparseArray<>();
        tabRendererTypes = new ArrayList<>();
        // Retaining the instance keeps the maps filled by populateTabs across configuration
        // changes, because they are never written to a Bundle.
        setRetainInstance(true);
    }

    private void onOkClick(View view) {
        if (okListener != null) {
            // The listener runs before dismiss(), while getDialog() still returns the open dialog
            // and the fragments still hold the user's edits.
            okListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        dismiss();
    }

    /**
     * Works on the dialog from getDialog() rather than on the argument. It runs from the show
     * listener set in onCreateView, once the sheet's views exist.
     */
    private void expandBottomSheet(DialogInterface dialog) {
        // The sheet is expanded only when the dialog is a BottomSheetDialog. Otherwise the default sheet state
        // is kept.
        if (getDialog() instanceof BottomSheetDialog) {
            AppCompatDialog d = (BottomSheetDialog) getDialog();
            if (d != null) {
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // If the sheet container is not found, the sheet stays in its default state.
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    // 3 is the expanded state.
                    behavior.setState(3);
                }
            }
        }
    }

    /**
     * Returns whether a renderer is supported (i.e. showing a track selection dialog is allowed).
     *
     * @param mappedTrackInfo The mapped tracks.
     * @param rendererIndex The renderer index.
     */
    public static boolean hasSupportedRenderer(
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        // A renderer with no track groups is rejected even if its type is supported. For example,
        // an audio renderer with zero groups returns false.
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
            return false;
        }
        return isSupportedRendererType(mappedTrackInfo.getRendererType(rendererIndex));
    }

    /** Returns whether there is at least one selectable track. */
    public static boolean hasSupportedTracks(Player player) {
        // Checks the player's current tracks, so the result can change as the player loads media.
        return containsSupportedTracks(player.getCurrentTracks());
    }

    /** Returns whether there are any supported tracks in the given {@link androidx.media3.common.Tracks}. */
    public static boolean containsSupportedTracks(Tracks tracks) {
        // Returns true at the first group whose type is 2, 1 or 3. An empty group list returns
        // false.
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (SUPPORTED_RENDERER_TYPES.contains(trackGroup.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new {@link TrackSelectionDialog} instance with the given parameters.
     *
     * @param rendererIndex The initial renderer index.
     * @param tracks The tracks to select from.
     * @param trackSelectionParameters The current track selection parameters.
     * @param allowAdaptiveSelections Whether adaptive selections are allowed.
     * @param allowMultipleOverrides Whether multiple overrides are allowed.
     * @param trackSelectionListener Called when tracks are selected.
     * @param onDismissListener Called when the dialog is dismissed.
     * @param showLinkCheckbox Whether the track selection views show the link checkbox.
     * @return The dialog.
     */
    public static TrackSelectionDialog newInstance(
            int rendererIndex,
            Tracks tracks,
            TrackSelectionParameters trackSelectionParameters,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
            TrackSelectionListener trackSelectionListener,
            DialogInterface.OnDismissListener onDismissListener,
            boolean showLinkCheckbox) {

        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();

        // Tabs are built at once, so the fragments exist before the dialog is shown or its view is
        // created.
        trackSelectionDialog.populateTabs(
                tracks,
                trackSelectionParameters,
                rendererIndex,
                allowAdaptiveSelections,
                allowMultipleOverrides,
                (dialog, which) -> {
                    // Starts from the parameters given to newInstance, so every setting outside
                    // these three track types carries over unchanged.
                    TrackSelectionParameters.Builder parametersBuilder = trackSelectionParameters.buildUpon();
                    // Loops over all three types, including those without a tab. For a missing
                    // tab, getIsDisabled gives false and getOverrides gives an empty map. So if
                    // there are no text groups, the text type ends up enabled with its overrides
                    // removed.
                    for (int rendererType:SUPPORTED_RENDERER_TYPES) {
                        parametersBuilder.setTrackTypeDisabled(rendererType, trackSelectionDialog.getIsDisabled(rendererType));
                        // Old overrides of this type are cleared first, so only the fragment's
                        // current map decides the result.
                        parametersBuilder.clearOverridesOfType(rendererType);
                        Map<TrackGroup, TrackSelectionOverride> overrides = trackSelectionDialog.getOverrides(rendererType);
                        for (TrackSelectionOverride override : overrides.values()) {
                            parametersBuilder.addOverride(override);
                        }
                    }
                    // trackSelectionListener is called without a null check, so it must not be
                    // null.
                    trackSelectionListener.onApply(parametersBuilder.build());
                },
                onDismissListener,
                showLinkCheckbox);
        return trackSelectionDialog;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /** Returns whether the renderer is disabled. */
    public boolean getIsDisabled(int rendererType) {
        // A type with no tab counts as not disabled.
        TrackSelectionFragment rendererTrackSelectionFragment = trackFragments.get(rendererType);
        return rendererTrackSelectionFragment != null && rendererTrackSelectionFragment.isDisabled;
    }

    /** Returns the current selection overrides for the given renderer. */
    public Map<TrackGroup, TrackSelectionOverride> getOverrides(int rendererIndex) {
        // The argument is used as a track-type key, as in getOverrides(1). The method returns the
        // fragment's own map, or an empty map when there is no tab.
        TrackSelectionFragment rendererTrackSelectionFragment = trackFragments.get(rendererIndex);
        return rendererTrackSelectionFragment == null
                ? Collections.emptyMap()
                : rendererTrackSelectionFragment.overrides;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
        ImageView cancelButton = dialogView.findViewById(R.id.close);
        Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

        // Uses the child fragment manager, so the tab fragments are owned by this dialog fragment.
        TrackPagerAdapter trackPagerAdapter = new TrackPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(trackPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden when there are zero or one types. For example, audio only gives
        // a single page with no tabs.
        tabLayout.setVisibility(trackFragments.size() <= 1 ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onOkClick);

        // getDialog() can be null, in which case no show listener is set and the sheet is not
        // expanded.
        if (getDialog() != null) {
            getDialog().setOnShowListener(dialog -> expandBottomSheet(dialog));
        }
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Sets the listeners and builds one fragment for each supported type that has groups, adding
     * to both collections. Must be called before the view is created.
     */
    public final void populateTabs(
            Tracks tracks,
            TrackSelectionParameters trackSelectionParameters,
            int initialRendererIndex,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener,
            boolean showLinkCheckbox) {

        this.requestCode = initialRendererIndex;
        this.okListener = onClickListener;
        this.dismissListener = onDismissListener;


        for (int rendererType : SUPPORTED_RENDERER_TYPES) {
            ArrayList<Tracks.Group> trackGroups = new ArrayList<>();

            // Groups keep the order they have in tracks.getGroups().
            for (Tracks.Group trackGroup : tracks.getGroups()) {
                if (trackGroup.getType() == rendererType) {
                    trackGroup.isSupported(true);
                    trackGroups.add(trackGroup);
                }
            }
            // Types with no groups get no fragment and no tab.
            if (trackGroups.isEmpty()) {
                continue;
            }
            TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
            // The fragment gets the full override map from the parameters. It is reduced through
            // CustomTrackSelectionView.getFilteredOverrides inside initialise.
            trackSelectionFragment.initialise(
                    trackGroups,
                    trackSelectionParameters.disabledTrackTypes.contains(rendererType),
                    trackSelectionParameters.overrides,
                    allowAdaptiveSelections,
                    allowMultipleOverrides,
                    showLinkCheckbox);
            trackFragments.put(rendererType, trackSelectionFragment);
            // Tab order follows SUPPORTED_RENDERER_TYPES. With audio and text only, position 0 is
            // audio and position 1 is text.
            tabRendererTypes.add(rendererType);
        }
    }

    /** Audio (1), video (2) and text (3) track types are supported. */
    public static boolean isSupportedRendererType(int rendererType) {
        // Accepts the same three types that SUPPORTED_RENDERER_TYPES lists.
        switch (rendererType) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps a pager position to a track type through tabRendererTypes, then to that type's fragment
     * through trackFragments.
     */
    public final class TrackPagerAdapter extends FragmentPagerAdapter {
        public TrackPagerAdapter(FragmentManager fm) {
            // 1: only the current fragment is resumed.
            super(fm, 1);
        }
        @Override

        public int getCount() {
            return tabRendererTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only types 1, 2 and 3 are ever stored in tabRendererTypes, so getTabTitle does not
            // reach its throwing branch here.
            return getTabTitle(getResources(), tabRendererTypes.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in populateTabs instead of creating a new one, so the
            // adapter shows the fragment whose state the dialog later reads.
            return trackFragments.get(tabRendererTypes.get(position));
        }
    }

    /** Fragment to show a track selection in tab of the track selection dialog. */
    public static final class TrackSelectionFragment extends Fragment
            implements CustomTrackSelectionView.OnOverridesChangedListener {

        /**
         * The track groups of one type, taken from populateTabs.
         */
        public List<Tracks.Group> tracks;
        /**
         * Starts from the parameters, then is updated by onOverridesChanged. getIsDisabled reads
         * it.
         */
        public boolean isDisabled;
        /**
         * Replaced as a whole on every change from the view. getOverrides returns this map.
         */
        public Map<TrackGroup, TrackSelectionOverride> overrides;
        public boolean allowAdaptiveSelections;
        public boolean allowMultipleOverrides;
        public boolean showLinkCheckbox;

        public TrackSelectionFragment() {
            // Retained so the state set by initialise, which is not in arguments or a Bundle,
            // survives configuration changes.
            setRetainInstance(true);
        }


        /**
         * Must run before onCreateView, which builds the view from these fields.
         */
        public void initialise(
                List<Tracks.Group> tracks,
                boolean trackTypeDisabled,
                Map<TrackGroup, TrackSelectionOverride> overrides,
                boolean allowAdaptiveSelections,
                boolean allowMultipleOverrides,
                boolean showLinkCheckbox) {
            this.tracks = tracks;
            this.isDisabled = trackTypeDisabled;
            this.allowAdaptiveSelections = allowAdaptiveSelections;
            this.allowMultipleOverrides = allowMultipleOverrides;
            this.showLinkCheckbox = showLinkCheckbox;
            // The overrides pass through getFilteredOverrides with these groups and the
            // multiple-override flag, then are copied into a new HashMap owned by this fragment.
            this.overrides =
                    new HashMap<>(
                            CustomTrackSelectionView.getFilteredOverrides(overrides, tracks, allowMultipleOverrides));
        }
        @Override
        public void onOverridesChanged(boolean trackTypeDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
            this.isDisabled = trackTypeDisabled;
            this.overrides = overrides;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.custom_exo_track_selection_dialog, container, false);
            CustomTrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
            // The disable option is always shown, so the user can turn off a whole track type from
            // its tab.
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            // The view gets the current state, so a re-created page shows the edits made earlier.
            // This fragment receives the change callbacks.
            trackSelectionView.init(
                    tracks, isDisabled, overrides, /* trackNameProvider = */ null, this, showLinkCheckbox);
            return rootView;
        }

    }

    /**
     * Returns the {@link String} title to use for a tab corresponding to the specified renderer.
     *
     * @param resources The resources to extract track type names from.
     * @param rendererType The renderer type.
     * @return The corresponding tab title.
     */
    public static String getTabTitle(Resources resources, int rendererType) {
        String trackTypeString;
        // Any type other than 1, 2 or 3 throws IllegalArgumentException.
        switch (rendererType) {
            case 2:
                trackTypeString = resources.getString(R.string.exo_track_selection_title_video);
                break;
            case 1:
                trackTypeString = resources.getString(R.string.exo_track_selection_title_audio);
                break;
            case 3:
                trackTypeString = resources.getString(R.string.exo_track_selection_title_text);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return trackTypeString;
    }

}

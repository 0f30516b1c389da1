/*
 * Drives a two-step map screen: the first step shows grenade markers filtered by per-type toggle
 * buttons, and tapping one switches to a second step that shows the positions linked to that
 * marker's id, moving them out from the tapped point. All progress lives in a LineupState, which
 * the activity can read with getState and hand back through setState before start, so start
 * rebuilds whichever step was showing. start must run first, because it creates the renderer, the
 * zoom layer and the marker groups that the other methods use. The select, video and cancel
 * listeners built in the constructor are attached to those groups to switch steps or open a video.
 */
package app.filter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.MoviePlayerActivity;
import com.dallaria.smokecenter.ui.view.IconMapContainerLayout;
import com.dallaria.smokecenter.ui.view.MyScaleImageView;
import com.rey.material.widget.Button;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.marker.icon.IconFactory;
import app.marker.icon.IconList;
import app.marker.layer.FilterController;
import app.marker.layer.MarkerLayer;
import app.marker.layer.ZoomableView;
import app.marker.model.MarkerData;
import app.marker.model.MarkerItem;
import app.marker.model.MarkerView;
import app.marker.model.MutableResourceMarker;
import app.marker.model.OnMarkerClickListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates the two phases of the lineup screen: choosing a grenade marker
 * on the map and showing the lineup positions that belong to it.
 */
public class LineupController {

    /**
     * Names for each icon slot the controller manages.
     */
    public enum Slot {
        /**
         * LineupState saves slots by ordinal(), so reordering these constants changes which slot a
         * saved state reads back as.
         */
        SMOKE(0), FLASH(1), INC(2), NADE(3), XTRA(4), PLACE(5), CHOSEN(6);

        Slot(int index) {}
    }

    // -------- View references & helpers --------
    private Context context;
    /**
     * Replaced as a whole by setState; the phase flag, tap position and toggle flags are read from
     * here, not kept in fields of this class.
     */
    private LineupState state;
    /**
     * Set while the placed markers are moving after entering phase two; handleBack and the back
     * button ignore input while it is true.
     */
    private boolean animating = false;

    // Size of the map view container
    private int viewHeight, viewWidth;
    /**
     * Map size handed to FilterController in start.
     */
    private int mapHeight, mapWidth;
    /**
     * Map index from start, passed on when launching the video player.
     */
    private int mapId;

    // Shared container view for map and overlays
    private LinearLayout rootLayout;
    private IconMapContainerLayout mapContainer;
    private ZoomableView host;

    // Inflated layout for the current phase
    private View phaseView;
    private LayoutInflater inflater;

    // Toggle buttons used in Phase 1
    private Button smokeButton, flashButton, incButton, nadeButton, xtraButton;
    /**
     * Found only in the phase-two layout, so it is valid only while that layout is showing.
     */
    private Button backButton;

    // Wrapper that adds/removes groups and reports active markers
    private FilterController renderer;

    // Data loaded from the database
    private IconList grenadeSource;

    // Map of logical slots to buckets of markers
    private Map<Slot, MarkerItem> slots;
    /**
     * Set by detectSize; createSlots reads it, so detectSize has to run first.
     */
    private IconFactory.IconSize sizeClass;

    /**
     * Layer from the renderer; null until start, which computeRect checks.
     */
    private MarkerLayer zoomer;
    private TagFilterDialog tagFilterDialog;
    private DataAdapter dataAdapter;

    /**
     * Set by setState so that the first phase-one display after a restore jumps to the saved
     * rectangle without animating.
     */
    private boolean reloadPending = false;
    /**
     * Set at the end of start; it blocks a second start and holds off back handling until the
     * groups exist.
     */
    private boolean ready = false;

    // Click listeners that move between phases
    private OnMarkerClickListener selectListener;
    private OnMarkerClickListener videoListener;
    private OnMarkerClickListener cancelListener;

    /**
     * Creates the controller with the shared view references.
     */
    public LineupController(Context context, ZoomableView host, IconMapContainerLayout mapLayout,
                            int mapWidth, int mapHeight, LinearLayout rootLayout) {
        this.context = context;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapContainer = mapLayout;
        this.rootLayout = rootLayout;
        this.host = host;
        // Default state, with only smoke enabled; setState swaps it out before start when
        // restoring.
        state = new LineupState();
        mapContainer.setZoomableView(host.getView());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataAdapter = DataAdapter.getInstance(context);
        // The listeners must exist before createSlots attaches them to the groups.
        createListeners();
        // EnumMap keeps the groups in Slot declaration order.
        slots = new EnumMap<>(Slot.class);
    }

    /*
     * Bounding box around the supplied markers and the last tapped point,
     * padded by 30 on every side.
     */
    private RectF computeBounds(List<MarkerView> markers) {
        // The box starts as a zero-size box at the tapped point, so that point is included even
        // with no markers. For example, a tap at (100,200) with markers at (50,260) and (180,210)
        // gives left 50, right 180, top 200 and bottom 260, and the padding then widens this to
        // 20..210 by 170..290.
        RectF bounds = new RectF();
        bounds.left = bounds.right = state.x;
        bounds.top = bounds.bottom = state.y;
        for (MarkerView marker : markers) {
            int mx = marker.x;
            // An else-if is enough because left never exceeds right, so one coordinate cannot lie
            // beyond both edges.
            if (mx < bounds.left) bounds.left = mx;
            else if (mx > bounds.right) bounds.right = mx;
            int my = marker.y;
            if (my < bounds.top) bounds.top = my;
            else if (my > bounds.bottom) bounds.bottom = my;
        }
        // A negative inset grows the box, moving each edge outward by 30.
        bounds.inset(-30, -30);
        return bounds;
    }

    /**
     * Displays the first phase layout with filter toggles.
     */
    private void showPhaseOne() {
        // The flag is set before inflatePhase because inflatePhase picks the layout from it.
        state.phaseTwo = false;
        inflatePhase();
        // reset drops every group; activateSaved then adds back only the toggles that are switched
        // on.
        renderer.reset();
        activateSaved();
        // Animated, except on the first display after setState, when it jumps straight to the
        // saved rectangle.
        zoomToRect(!reloadPending);
        reloadPending = false;
    }

    /**
     * Displays the second phase for placing a specific grenade type.
     */
    private void showPhaseTwo() {
        // Called from the select listener after the tapped marker's data has been stored in state.
        state.phaseTwo = true;
        inflatePhase();
        renderer.reset();
        // The position views must exist before zoomToPlaced measures them.
        showPlaceSlot();
        // keep map view anchored on the last selected point
        zoomToPlaced();
        placeChosen();
        // The views already hold their target coordinates; animatePlaced moves them there from the
        // tapped point.
        animatePlaced();
    }

    /**
     * Inflates the layout for the current phase and sets up listeners.
     */
    private void inflatePhase() {
        // Removes the old layout so that rootLayout holds only one phase layout at a time.
        if (phaseView != null)
            rootLayout.removeView(phaseView);

        if (state.phaseTwo) {
            phaseView = inflater.inflate(R.layout.lt_phase_2, rootLayout, false);
            backButton = phaseView.findViewById(R.id.btBack);
            bindClicks();
        } else {
            phaseView = inflater.inflate(R.layout.lt_phase_1, rootLayout, false);
            smokeButton = phaseView.findViewById(R.id.tbSmoke);
            flashButton = phaseView.findViewById(R.id.tbFlash);
            incButton = phaseView.findViewById(R.id.tbInc);
            nadeButton = phaseView.findViewById(R.id.tbNade);
            xtraButton = phaseView.findViewById(R.id.tbXtra);
            // Runs after the buttons are found, so the backgrounds match the saved toggle flags.
            updateToggleIcons();
            bindClicks();
        }
        rootLayout.addView(phaseView);
        // The new layout fades in each time a phase is shown.
        phaseView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    /**
     * Builds icon buckets that map to each user interaction.
     */
    private void createSlots() {
        // Every group uses the icon size chosen by detectSize.
        MarkerItem smoke = IconFactory.create(IconFactory.IconType.SMOKE, sizeClass);
        MarkerItem flash = IconFactory.create(IconFactory.IconType.FLASH, sizeClass);
        MarkerItem inc = IconFactory.create(IconFactory.IconType.INC, sizeClass);
        MarkerItem nade = IconFactory.create(IconFactory.IconType.NADE, sizeClass);
        MarkerItem xtra = IconFactory.create(IconFactory.IconType.XTRA, sizeClass);
        MarkerItem place = IconFactory.create(IconFactory.IconType.PLACE, sizeClass);
        // Start with smoke, actual kind update happens in placeChosen()
        MarkerItem myLoc = new MutableResourceMarker(
                IconFactory.IconType.SMOKE.getIcon(sizeClass),
                IconFactory.IconType.SMOKE.getWidth(sizeClass),
                IconFactory.IconType.SMOKE.getHeight(sizeClass),
                Slot.CHOSEN.toString());

        // Tapping a marker in any of the four grenade groups moves to phase two.
        smoke.setClickListener(selectListener);
        flash.setClickListener(selectListener);
        inc.setClickListener(selectListener);
        nade.setClickListener(selectListener);

        // Tapping in the xtra or place groups opens the video for that marker's id.
        xtra.setClickListener(videoListener);
        place.setClickListener(videoListener);
        // Tapping the chosen marker returns to phase one.
        myLoc.setClickListener(cancelListener);

        slots.put(Slot.SMOKE, smoke);
        slots.put(Slot.FLASH, flash);
        slots.put(Slot.INC, inc);
        slots.put(Slot.NADE, nade);
        slots.put(Slot.XTRA, xtra);
        slots.put(Slot.PLACE, place);
        slots.put(Slot.CHOSEN, myLoc);

        // Each group gets its views from a different IconList query. PLACE gets none here, because
        // showPlaceSlot fills it for each selected marker.
        smoke.createViews(context, grenadeSource.getGroupZero());
        flash.createViews(context, grenadeSource.getGroupOne());
        inc.createViews(context, grenadeSource.getGroupTwo());
        nade.createViews(context, grenadeSource.getGroupThree());
        xtra.createViews(context, grenadeSource.getSavedAll());
        xtra.createViews(context, grenadeSource.getAll());
    }

    /**
     * Builds click handlers for phase transitions.
     */
    private void createListeners() {
        selectListener = new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(MarkerData data, String sourceId) {
                // The group's source id is stored as the type key; placeChosen and openVideo later
                // turn it back into an IconType.
                state.typeKey = sourceId;
                state.markerId = data.id;
                state.x = data.x;
                state.y = data.y;
                // Saves the phase-one view before leaving, so that going back restores it through
                // currentRect.
                state.phaseOneRect = computeRect();
                showPhaseTwo();
            }
        };

        videoListener = new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(MarkerData data, String sourceId) {
                // Video launch uses the tapped marker's id together with the type from the last
                // selection.
                openVideo(data.id);
            }
        };

        cancelListener = new OnMarkerClickListener() {
            @Override
            public void onMarkerClick(MarkerData data, String sourceId) {
                // Returns to phase one; this also clears the groups and adds the enabled toggles
                // back.
                showPhaseOne();
            }
        };
    }

    /**
     * Rebuilds phase two UI and repopulates markers from state.
     */
    private void restorePhaseTwo() {
        // Build view and listeners
        inflatePhase();

        // Clear icons so they can be recreated
        renderer.reset();

        // Show the lineup positions for the saved marker
        showPlaceSlot();

        // Update marker kind and placement
        placeChosen();

        // Unlike showPhaseTwo, this does not animate and zooms to the saved phase-two rectangle.
        // It relies on state.phaseTwo already being true.
        zoomToRect(false);
        reloadPending = false;
    }

    /**
     * Reads stored preference for icon scale.
     */
    private void detectSize() {
        // Maps the stored icon size to a size class; any other value, such as 30, falls back to
        // NORMAL.
        int size = new AppPreferences(context).getIconSize();
        switch (size) {
            case 26:
                sizeClass = IconFactory.IconSize.SMALL;
                break;
            case 36:
                sizeClass = IconFactory.IconSize.NORMAL;
                break;
            case 46:
                sizeClass = IconFactory.IconSize.LARGE;
                break;
            default:
                sizeClass = IconFactory.IconSize.NORMAL;
        }
    }

    /**
     * Updates toggle buttons so they reflect the current selection.
     */
    private void updateToggleIcons() {
        // The toggle buttons exist only in the phase-one layout.
        if (state.phaseTwo) return;

        // Unboxing needs a value for each of the five toggle slots, which the LineupState
        // constructor puts in.
        if (state.slotEnabled.get(Slot.SMOKE)) {
            smokeButton.setBackgroundResource(R.drawable.tb_smoke_en);
        } else {
            smokeButton.setBackgroundResource(R.drawable.tb_smoke_dis);
        }
        if (state.slotEnabled.get(Slot.FLASH)) {
            flashButton.setBackgroundResource(R.drawable.tb_flash_en);
        } else {
            flashButton.setBackgroundResource(R.drawable.tb_flash_dis);
        }
        if (state.slotEnabled.get(Slot.INC)) {
            incButton.setBackgroundResource(R.drawable.tb_inc_en);
        } else {
            incButton.setBackgroundResource(R.drawable.tb_inc_dis);
        }
        if (state.slotEnabled.get(Slot.NADE)) {
            nadeButton.setBackgroundResource(R.drawable.tb_nade_en);
        } else {
            nadeButton.setBackgroundResource(R.drawable.tb_nade_dis);
        }
        if (state.slotEnabled.get(Slot.XTRA)) {
            xtraButton.setBackgroundResource(R.drawable.tb_xtra_en);
        } else {
            xtraButton.setBackgroundResource(R.drawable.tb_xtra_dis);
        }
    }

    /**
     * Installs the click handlers for the current phase.
     */
    private void bindClicks() {
        if (state.phaseTwo) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while markers are moving or before start finishes.
                    if (animating || !ready) return;
                    // The button is unhooked and disabled so that repeated taps cannot run
                    // showPhaseOne twice.
                    backButton.setOnClickListener(null);
                    backButton.setEnabled(false);
                    showPhaseOne();
                }
            });

        } else {
            smokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleSlot returns the new flag, which picks the enabled or disabled
                    // drawable; the other toggles below work the same way.
                    if (toggleSlot(Slot.SMOKE)) {
                        smokeButton.setBackgroundResource(R.drawable.tb_smoke_en);
                    } else {
                        smokeButton.setBackgroundResource(R.drawable.tb_smoke_dis);
                    }
                }
            });
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleSlot(Slot.FLASH)) {
                        flashButton.setBackgroundResource(R.drawable.tb_flash_en);
                    } else {
                        flashButton.setBackgroundResource(R.drawable.tb_flash_dis);
                    }
                }
            });
            incButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleSlot(Slot.INC)) {
                        incButton.setBackgroundResource(R.drawable.tb_inc_en);
                    } else {
                        incButton.setBackgroundResource(R.drawable.tb_inc_dis);
                    }
                }
            });
            nadeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleSlot(Slot.NADE)) {
                        nadeButton.setBackgroundResource(R.drawable.tb_nade_en);
                    } else {
                        nadeButton.setBackgroundResource(R.drawable.tb_nade_dis);
                    }
                }
            });
            xtraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleSlot(Slot.XTRA)) {
                        xtraButton.setBackgroundResource(R.drawable.tb_xtra_en);
                    } else {
                        xtraButton.setBackgroundResource(R.drawable.tb_xtra_dis);
                    }
                }
            });
        }
    }

    /**
     * Launches the video player for a given grenade id.
     */
    private void openVideo(int id){
        // Type names that are not recognised fall back to SMOKE, so a video can still be launched.
        IconFactory.IconType type = IconFactory.IconType.fromName(state.typeKey);
        if(type == null) type = IconFactory.IconType.SMOKE;
        MoviePlayerActivity.launch(context, id, mapId, type.getCode());
    }

    /**
     * Centers the map view on the chosen marker with created lineups.
     */
    private void zoomToPlaced() {
        MarkerItem place = slots.get(Slot.PLACE);
        List<MarkerView> views = new ArrayList<>();
        // Only views currently on the map count, so the box covers the visible positions plus the
        // tapped point.
        for (MarkerView v : place.views) {
            if (v.onMap) views.add(v);
        }
        RectF rect = computeBounds(views);
        // Unlike zoomToRect, this always animates the move.
        zoomer.getMap().setRect(rect, true);
    }

    /**
     * Moves each placed marker from the chosen coordinates to its target.
     */
    private void animatePlaced() {
        MarkerItem place = slots.get(Slot.PLACE);

        // Each view gets two 500 ms animators, one for x and one for y. With no views, animating
        // stays false.
        for (MarkerView view : place.views) {
            // Set before the animators start; their end callback clears it.
            animating = true;
            animateCoords(view, state.x, view.x, true);
            animateCoords(view, state.y, view.y, false);
        }
    }

    /**
     * Animates a single coordinate for the given view.
     */
    private void animateCoords(final MarkerView view, int start, int end, final boolean horizontal) {
        ValueAnimator vAnim = new ValueAnimator();
        // Boxed Integer start and end values, so each frame gives an Integer.
        vAnim.setObjectValues(start, end);
        vAnim.setDuration(500);
        vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is turned into an int through its string form.
                int val = Integer.parseInt(animation.getAnimatedValue().toString());
                if (horizontal) view.x = val;
                else {
                    view.y = val;
                    // The host is refreshed on y updates only, after the matching x has been set
                    // for that frame.
                    host.refreshRect();
                }
            }
        });
        vAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Zooming is turned back on when an animator ends.
                zoomer.enableZoom();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vAnim.start();
    }

    /**
     * Re-adds groups that are marked as active in the saved state.
     */
    private void activateSaved() {
        // Every slot whose saved flag is true is made active again.
        for (Slot slot : state.slotEnabled.keySet()) {
            if (state.slotEnabled.get(slot).booleanValue()) {
                activateSlot(slot);
            }
        }
    }

    /**
     * Enables rendering for a slot and updates the saved flag.
     */
    private void activateSlot(Slot slot) {
        MarkerItem group = slots.get(slot);
        // Marks the slot enabled in state as well as showing it, so later toggles and saves see it
        // as on.
        state.slotEnabled.put(slot, true);
        renderer.setGroupActive(group, true);
    }

    /**
     * Creates the marker that shows where the user tapped in phase one.
     */
    private void placeChosen() {
        MarkerItem chosen = slots.get(Slot.CHOSEN);
        // remove any previous marker
        chosen.clearViews();
        IconFactory.IconType type = IconFactory.IconType.fromName(state.typeKey);
        // If the type key is not recognised, the chosen group is left empty.
        if (type == null) return;
        // swap the drawable to the selected grenade type
        ((MutableResourceMarker) chosen).setKind(type.getIcon(sizeClass));
        chosen.setClickListener(cancelListener);
        // The marker is built at the stored tap position with the selected marker's id.
        MarkerData myData = new MarkerData(state.markerId, state.x, state.y);
        chosen.createView(context, myData);
        renderer.setGroupActive(chosen, false);
    }

    /**
     * Displays all lineup positions for the current grenade type.
     */
    private void showPlaceSlot() {
        MarkerItem place = slots.get(Slot.PLACE);
        place.clearViews();
        // Fills the group with the positions linked to the selected marker id, replacing any
        // earlier ones.
        place.createViews(context, grenadeSource.getByPlaceId(state.markerId));
        renderer.setGroupActive(place, true);
    }

    /**
     * Returns the cached rectangle for the current phase.
     */
    public RectF currentRect() {
        // May be null if nothing has been saved for that phase; zoomToRect then does nothing.
        return state.phaseTwo ? state.phaseTwoRect : state.phaseOneRect;
    }

    public void start(int mapIndex) {
        // Repeated calls are ignored once the screen is set up.
        if (ready) return;
        mapId = mapIndex;
        grenadeSource = new IconList(dataAdapter, mapIndex);
        // ensure DataAdapter knows the map id for queries
        dataAdapter.setMapId(mapIndex);
        // The renderer and its layer must exist before the groups are built or a phase is shown.
        renderer = new FilterController(host, mapContainer, mapWidth, mapHeight);

        zoomer = renderer.getLayer();
        // Size detection has to come before createSlots, which builds the icons at that size.
        detectSize();
        createSlots();
        // When a restored state was in phase two, that phase is rebuilt without animation;
        // otherwise phase one is shown.
        if (state.phaseTwo) restorePhaseTwo();
        else showPhaseOne();
        // build dialog after phase UI is set
        tagFilterDialog = new TagFilterDialog(context, renderer);
        // Applies the tag filters carried in the saved state.
        renderer.setTagFilters(state.tagFilters);
        ready = true;
    }

    public void captureSize() {
        // Reads the container's current size; before layout these values are 0.
        viewWidth = mapContainer.getWidth();
        viewHeight = mapContainer.getHeight();
    }

    public void zoomToRect(boolean animate) {
        // Needs start to have run, since zoomer is used without a null check.
        RectF rect = currentRect();
        if (rect != null) {
            zoomer.getMap().setRect(rect, animate);
        }
    }

    /**
     * Loads saved UI state from the activity.
     */
    public void setState(LineupState s) {
        // Must be called before start for the saved phase to be rebuilt, because start returns
        // early once ready.
        state = s;
        reloadPending = true;
    }

    public void saveRect() {
        // Stored under whichever phase is showing; it is null if start has not run.
        RectF rect = computeRect();
        if (state.phaseTwo) {
            state.phaseTwoRect = rect;
        } else {
            state.phaseOneRect = rect;
        }
    }

    public void showTagFilterDialog() {
        // The dialog exists only after start.
        if (tagFilterDialog != null)
            tagFilterDialog.show();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean handleBack() {
        // Returns true only when ready, not animating and already in phase one. Otherwise the back
        // press is absorbed: it either goes back to phase one or is ignored.
        if (animating || !ready) return false;
        if (state.phaseTwo) {
            showPhaseOne();
            return false;
        }
        return true;
    }

    public boolean toggleSlot(Slot slot) {
        // Unboxing needs a flag for the slot, which LineupState provides for the five toggle
        // slots.
        boolean current = state.slotEnabled.get(slot);
        MarkerItem group = slots.get(slot);
        // An enabled group is removed from the renderer; a disabled one is made active.
        if (current) renderer.removeGroup(group);
        else renderer.setGroupActive(group, true);

        state.slotEnabled.put(slot, !current);
        return !current;
    }

    public RectF computeRect() {
        // Returns null before start, because the layer does not exist yet.
        if (zoomer == null) return null;
        // The layer's visible bounds are scaled down by its current scale before being returned.
        return MyScaleImageView.scaleRectDown(zoomer.getBounds(), zoomer.getScale());
    }

    /**
     * Returns the current interaction state with the active tag filters stored in it.
     */
    public LineupState getState() {
        // Copies the renderer's current tag filters into state, so this needs start to have run.
        state.tagFilters = renderer.getTagFilters();
        return state;
    }

    /**
     * Frees the underlying image views when leaving the screen.
     */
    public void recycle() {
        // Both the layer and its map are checked, so this can be called before start.
        if (zoomer != null && zoomer.getMap() != null) {
            zoomer.getMap().reset();
        }
    }

}

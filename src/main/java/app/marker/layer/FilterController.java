/*
 * Decides which marker views of the shown groups sit in the MarkerLayer, combining a per-group
 * active flag with a list of tag filters. Views of an inactive group are always added. Views of an
 * active group are added only when they pass the filters. Each change to the filters calls
 * refresh, which adds passing views and removes failing ones, then has the layer attach whatever
 * was queued.
 */
package app.marker.layer;

import android.widget.RelativeLayout;

import app.marker.model.MarkerItem;
import app.marker.model.MarkerView;
import app.media.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages MarkerItems which are currently on the map.
 * @see MarkerLayer
 */
public class FilterController {

    private MarkerLayer layer;

    /** tag filters */
    private List<String> tagFilters = new ArrayList<>();

    /** current shown groups and their flags */
    private Map<MarkerItem, Boolean> activeGroups = new HashMap<>();

    public FilterController(ZoomableView map, RelativeLayout container, int mapWidth, int mapHeight) {
        layer = new MarkerLayer(map, container, mapWidth, mapHeight);
        layer.getMarkers();
    }

    /**
     * With no filters every view passes. Otherwise a single tag of the view, once
     * AppUtils.splitToSet turns it into a set, must contain all filters at once, so the filters
     * combine as AND within one tag.
     */
    private boolean matchesFilters(MarkerView m) {
        if (tagFilters.isEmpty()) {
            return true;
        }
        for (String tag : m.tags) {
            Set<String> parts = AppUtils.splitToSet(tag);
            if (parts.containsAll(tagFilters)) {
                return true;
            }
        }
        return false;
    }

    public void addTagFilter(String tag) {
        tagFilters.add(tag);
        refresh();
    }

    /**
     * Only active groups are filtered; an inactive group has all its views added. Markers not yet
     * on the map are queued and then attached by showMarkers.
     */
    public void setGroupActive(MarkerItem group, boolean active) {

        // A group with no views is not recorded, so later refresh calls ignore it.
        if (group.views.isEmpty()) {
            return;
        }
        activeGroups.put(group, active);
        for (MarkerView m : group.views) {
            if (!m.onMap && (!active || matchesFilters(m))) {
                layer.addMarker(m);
            }
        }
        layer.showMarkers();
    }

    public List<String> getTagFilters() {
        return tagFilters;
    }

    public MarkerLayer getLayer() {
        return layer;
    }

    public void reset() {

        // Tag filters are kept, so they apply again to groups that are set active after the reset.
        activeGroups.clear();
        layer.clearMarkers();
    }

    public void removeGroup(MarkerItem group) {

        activeGroups.remove(group);
        // Removes every marker in the layer whose tag equals the group's tag, including markers of
        // any other group that shares that tag.
        layer.removeMarkersWithTag(group.tag);
    }

    public void refresh() {

        // Views that fail the filters are removed only for active groups; for inactive groups,
        // views are only ever added.
        for (MarkerItem g : activeGroups.keySet()) {
            if (activeGroups.get(g)) {
                for (MarkerView m : g.views) {
                    if (matchesFilters(m)) {
                        if (!m.onMap) {
                            layer.addMarker(m);
                        }
                    } else {
                        if (m.onMap) {
                            layer.removeMarker(m);
                        }
                    }
                }
            } else {
                for (MarkerView m : g.views) {
                    if (!m.onMap) {
                        layer.addMarker(m);
                    }
                }
            }
        }
        layer.showMarkers();
    }

    public void removeTagFilter(String tag) {
        tagFilters.remove(tag);
        refresh();
    }

    public void setTagFilters(List<String> tags) {
        // Keeps the passed list itself, not a copy, so later changes the caller makes to it change
        // the filtering, and getTagFilters returns that same list.
        tagFilters = tags;
        refresh();
    }

    public boolean hasTagFilter(String tag) {
        return tagFilters.contains(tag);
    }
}

/*
 * Shows a bottom sheet of tag filters backed by a FilterController, which is read when styling the
 * toggles and changed on each click. show() builds a fresh dialog on every call. It first marks
 * which of the ct, tt, 64 tick and 128 tick toggles are already active, then wires them into two
 * exclusive pairs with bindToggle. Finally it loads tags from a TagLoader and hands them, grouped
 * in rows of three, to a TagAdapter that receives the same controller.
 */
package app.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dallaria.smokecenter.R;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.TextView;

import app.marker.layer.FilterController;
import app.filter2.TagAdapter;
import app.filter2.TagGroup;
import app.filter2.TagItem;
import app.filter2.TagLoader;

import java.util.ArrayList;
import java.util.List;

public class TagFilterDialog {
    private BottomSheetDialog dialog;
    private Context context;
    private LayoutInflater inflater;
    private FilterController tagStore;
    private TagLoader tagLoader;

    /**
     * The inflater and the TagLoader are created once here and reused by every show() call.
     */
    public TagFilterDialog(Context context, FilterController filterController) {
        this.context = context;
        this.tagStore = filterController;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tagLoader = new TagLoader(context);
    }

    /**
     * Makes tagView and partnerView an exclusive pair. Activating one removes the other's filter
     * and restyles both, while clicking an already active view only turns that view off, so after
     * any click through these listeners at most one of the two tags is filtered.
     */
    private void bindToggle(final TextView tagView, final String tag, final TextView partnerView, final String partnerTag) {
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TagFilterDialog.this.tagStore.hasTagFilter(tag)) {
                    tagView.applyStyle(R.style.FilterRippleEnabled);
                    partnerView.applyStyle(R.style.FilterRippleDisabled);
                    // The partner tag is removed before this tag is added, so the controller never
                    // holds both tags of the pair, even between these two calls.
                    TagFilterDialog.this.tagStore.removeTagFilter(partnerTag);
                    TagFilterDialog.this.tagStore.addTagFilter(tag);
                    return;
                }
                tagView.applyStyle(R.style.FilterRippleDisabled);
                TagFilterDialog.this.tagStore.removeTagFilter(tag);
            }
        });
        partnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TagFilterDialog.this.tagStore.hasTagFilter(partnerTag)) {
                    partnerView.applyStyle(R.style.FilterRippleEnabled);
                    tagView.applyStyle(R.style.FilterRippleDisabled);
                    TagFilterDialog.this.tagStore.removeTagFilter(tag);
                    TagFilterDialog.this.tagStore.addTagFilter(partnerTag);
                    return;
                }
                partnerView.applyStyle(R.style.FilterRippleDisabled);
                TagFilterDialog.this.tagStore.removeTagFilter(partnerTag);
            }
        });
    }

    public void show() {
        this.dialog = new BottomSheetDialog(this.context, R.style.FilterBottomSheetDialog);
        View content = this.inflater.inflate(R.layout.lt_tag_filter, null);
        ViewUtil.setBackground(content, new ThemeDrawable(R.array.bg_window));
        TextView ctView = content.findViewById(R.id.tvFilterCt);
        TextView ttView = content.findViewById(R.id.tvFilterTt);
        TextView tick64View = content.findViewById(R.id.tvFilter64);
        TextView tick128View = content.findViewById(R.id.tvFilter128);
        // Only active filters get the enabled style; inactive toggles keep whatever style the
        // layout gives them.
        if (this.tagStore.hasTagFilter("ct")) {
            ctView.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("tt")) {
            ttView.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("64 tick")) {
            tick64View.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("128 tick")) {
            tick128View.applyStyle(R.style.FilterRippleEnabled);
        }
        bindToggle(tick64View, "64 tick", tick128View, "128 tick");
        bindToggle(ctView, "ct", ttView, "tt");
        ListView listView = content.findViewById(R.id.lvTags);
        // When loadTags returns null, no adapter is set and the list stays empty; an empty list
        // still yields an adapter, with no rows.
        List<TagItem> tags = this.tagLoader.loadTags();
        if (tags != null) {
            // Split the tags into rows of three; the last row takes the remainder
            int fullRows = tags.size() / 3;
            int tagCount = tags.size();
            ArrayList<TagGroup> rows = new ArrayList<>();
            for (int i = 0; i < fullRows; i++) {
                int start = i * 3;
                // subList returns views backed by tags, so that list must not be structurally
                // changed while the adapter uses it.
                rows.add(new TagGroup(tags.subList(start, start + 3)));
            }
            int remainderStart = fullRows * 3;
            // Example: 7 tags give fullRows 2 with rows [0,3) and [3,6); since 7 exceeds 6, a
            // third row [6,7) holds the last tag. With 6 tags this check fails and no partial row
            // is added.
            if (tagCount > remainderStart) {
                rows.add(new TagGroup(tags.subList(remainderStart, tagCount)));
            }
            listView.setAdapter(new TagAdapter(this.context, rows, this.tagStore));
        }
        this.dialog.contentView(content);
        this.dialog.show();
    }
}

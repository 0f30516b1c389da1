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

/**
 * A bottom sheet that edits the tag filters held by FilterController. It offers two pairs of
 * mutually exclusive toggles and a list of tags laid out in rows of three.
 */
public class TagFilterDialog {
    private BottomSheetDialog dialog;
    private Context context;
    private LayoutInflater inflater;
    private FilterController tagStore;
    private TagLoader tagLoader;

    public TagFilterDialog(Context context2, FilterController filterController) {
        this.context = context2;
        this.tagStore = filterController;
        this.inflater = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tagLoader = new TagLoader(context2);
    }

    /**
     * The two views form an exclusive pair. Enabling one greys the other and drops its tag, while
     * tapping an enabled view only disables it, so neither may end up active.
     */
    private void bindToggle(final TextView textView, final String str, final TextView textView2, final String str2) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TagFilterDialog.this.tagStore.hasTagFilter(str)) {
                    textView.applyStyle(R.style.FilterRippleEnabled);
                    textView2.applyStyle(R.style.FilterRippleDisabled);
                    // The partner tag is removed before this one is added, so the store never
                    // holds both tags of a pair.
                    TagFilterDialog.this.tagStore.removeTagFilter(str2);
                    TagFilterDialog.this.tagStore.addTagFilter(str);
                    return;
                }
                textView.applyStyle(R.style.FilterRippleDisabled);
                TagFilterDialog.this.tagStore.removeTagFilter(str);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TagFilterDialog.this.tagStore.hasTagFilter(str2)) {
                    textView2.applyStyle(R.style.FilterRippleEnabled);
                    textView.applyStyle(R.style.FilterRippleDisabled);
                    TagFilterDialog.this.tagStore.removeTagFilter(str);
                    TagFilterDialog.this.tagStore.addTagFilter(str2);
                    return;
                }
                textView2.applyStyle(R.style.FilterRippleDisabled);
                TagFilterDialog.this.tagStore.removeTagFilter(str2);
            }
        });
    }

    public void show() {
        this.dialog = new BottomSheetDialog(this.context, R.style.FilterBottomSheetDialog);
        View inflate = this.inflater.inflate(R.layout.lt_tag_filter, null);
        ViewUtil.setBackground(inflate, new ThemeDrawable(R.array.bg_window));
        TextView textView = inflate.findViewById(R.id.tvFilterCt);
        TextView textView2 = inflate.findViewById(R.id.tvFilterTt);
        TextView textView3 = inflate.findViewById(R.id.tvFilter64);
        TextView textView4 = inflate.findViewById(R.id.tvFilter128);
        // Only the enabled style is applied here; inactive views keep their layout style.
        if (this.tagStore.hasTagFilter("ct")) {
            textView.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("tt")) {
            textView2.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("64 tick")) {
            textView3.applyStyle(R.style.FilterRippleEnabled);
        }
        if (this.tagStore.hasTagFilter("128 tick")) {
            textView4.applyStyle(R.style.FilterRippleEnabled);
        }
        bindToggle(textView3, "64 tick", textView4, "128 tick");
        bindToggle(textView, "ct", textView2, "tt");
        ListView listView = inflate.findViewById(R.id.lvTags);
        List<TagItem> loadTags = this.tagLoader.loadTags();
        // A null result leaves the list without an adapter, while an empty list gives an adapter
        // with no rows.
        if (loadTags != null) {
            // Split the tags into rows of three; the last row takes the remainder
            int size = loadTags.size() / 3;
            int size2 = loadTags.size();
            ArrayList<TagGroup> arrayList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                int i2 = i * 3;
                // subList returns views backed by loadTags, so that list must not be structurally
                // changed while the adapter uses it.
                arrayList.add(new TagGroup(loadTags.subList(i2, i2 + 3)));
            }
            // For example, 7 tags give rows [0,3) and [3,6), then a remainder row [6,7). With 6
            // tags no remainder row is added.
            int i3 = size * 3;
            if (size2 > i3) {
                arrayList.add(new TagGroup(loadTags.subList(i3, size2)));
            }
            listView.setAdapter(new TagAdapter(this.context, arrayList, this.tagStore));
        }
        this.dialog.contentView(inflate);
        this.dialog.show();
    }
}

/*
 * Renders each TagGroup as a row of clickable tag labels. Each TagItem becomes a TextView styled
 * by whether the shared FilterController holds its key, and a click toggles both the style and the
 * key, so the filter state lives in the controller, not in the views.
 */
package app.filter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.dallaria.smokecenter.R;
import com.rey.material.widget.TextView;

import app.marker.layer.FilterController;

import java.util.List;

public class TagAdapter extends ArrayAdapter<TagGroup> {
    private final Context context;
    private final List<TagGroup> items;
    private FilterController selection;

    public TagAdapter(Context context, List<TagGroup> items, FilterController selection) {
        // Rows come from the overridden getView, so no row resource is passed to the base class.
        super(context, -1, items);
        this.context = context;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // lv_tags_row must have a LinearLayout root, since each label is added to it through a
        // cast.
        View rowView = inflater.inflate(R.layout.lv_tags_row, parent, false);
        TagGroup tagGroup = items.get(position);
        for (final TagItem tag : tagGroup.tags) {
            final TextView textView = new TextView(context);

            if (selection.hasTagFilter(tag.key)) {
                textView.applyStyle(R.style.FilterRippleEnabled);
            } else {
                textView.applyStyle(R.style.FilterRippleDisabled);
            }

            textView.setText(tag.label);
            // Weight 1 on every label splits the spare row width evenly, so three tags each take a
            // third.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.FILL_PARENT, 1);
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller is asked again at click time, so the toggle follows its
                    // current state rather than the state when the row was built.
                    if (!selection.hasTagFilter(tag.key)) {
                        textView.applyStyle(R.style.FilterRippleEnabled);
                        selection.addTagFilter(tag.key);
                    } else {
                        textView.applyStyle(R.style.FilterRippleDisabled);
                        selection.removeTagFilter(tag.key);
                    }
                }
            });
            ((LinearLayout) rowView).addView(textView);
        }
        return rowView;

    }

}

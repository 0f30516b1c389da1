package app.filter2;

import android.content.Context;
import android.database.Cursor;

import app.database.DataAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagLoader {
    private DataAdapter db;

    public TagLoader(Context context) {
        db = DataAdapter.getInstance(context);
    }
    /**
     * Returns null if the tag cursor is null or has no row. Otherwise each comma-separated id in
     * the first row's first column becomes one tag; an id without a name row is skipped.
     */
    public List<TagItem> loadTags()
    {
        Cursor cursor = db.getMapTags();
        if (cursor == null)
            return null;
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        String tags = cursor.getString(0);
        cursor.close();
        String[] ids = tags.split(",");
        List<TagItem> items = new ArrayList<TagItem>();
        for (String tagId : ids)
        {
            // A non-numeric id makes Integer.parseInt throw NumberFormatException.
            Cursor c = db.getTagNames(Integer.parseInt(tagId));
            if (c != null) {
                // Column 0 becomes the key and column 1 the label. Only the first row is read.
                if (c.moveToNext())
                    items.add(new TagItem(c.getString(0), c.getString(1)));
                c.close();
            }
        }
        return items;

    }
}

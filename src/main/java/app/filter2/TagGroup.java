/*
 * Holds one list row's tags, copied from the given list into an array.
 */
package app.filter2;

import java.util.List;

public class TagGroup {
    public TagItem[] tags;
    public TagGroup(List<TagItem> items)
    {
        this.tags = items.toArray(new TagItem[items.size()]);
    }
}

/*
 * Pairs a filter key with its shown label; the constructor takes the key first.
 */
package app.filter2;

public class TagItem {
    public String label;
    public String key;
    public TagItem(String key, String label) {
        this.label = label;
        this.key = key;
    }
}

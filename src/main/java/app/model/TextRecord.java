package app.model;

public class TextRecord {
    public String detail;
    public String label;
    public String summary;

    /**
     * Arguments fill label, summary, detail in that order, which differs from the field
     * declaration order.
     */
    public TextRecord(String str, String str2, String str3) {
        this.label = str;
        this.summary = str2;
        this.detail = str3;
    }
}

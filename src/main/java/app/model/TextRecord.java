package app.model;

public class TextRecord {
    public String version;
    public String changelog;
    public String date;

    /**
     * Arguments fill changelog, date, version in that order, which differs from the field
     * declaration order.
     */
    public TextRecord(String changelog, String date, String version) {
        this.changelog = changelog;
        this.date = date;
        this.version = version;
    }
}

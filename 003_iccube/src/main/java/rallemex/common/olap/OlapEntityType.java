package rallemex.common.olap;

/**
 * The kinds of entities of the document repository; the short name is used in the JSON replies.
 */
public enum OlapEntityType {

    REPORT_FOLDER("folder"),
    REPORT("report");

    private final String shortName;

    OlapEntityType(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}

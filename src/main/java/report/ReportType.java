package report;

/** What a flag (report) is raised against. */
public enum ReportType {
    CONTENT,
    COMMENT,
    SOCIALFEED
}

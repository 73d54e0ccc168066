package app.model2;

/**
 * Holds an optional archive id and the archive's total rows.
 */
public class Marker {
    private Long archiveId;

    private int totalRows;

    public Long getArchiveId() {
        return archiveId;
    }

    public int getTotalRows() {
        return totalRows;
    }

    /**
     * Autoboxes into the Long field, so once this is set getArchiveId no longer returns null.
     */
    public void setArchiveId(long archiveId) {
        this.archiveId = archiveId;
    }

    public void ignoreLastUpdated(String lastUpdated) {
        // Intentionally ignored.
    }

    public void ignoreIndex(int i) {
        // Intentionally ignored.
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

}

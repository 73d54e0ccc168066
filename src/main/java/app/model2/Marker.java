package app.model2;

/**
 * Holds an optional stamp and a count.
 */
public class Marker {
    private Long stamp;

    private int count;

    public Long getStamp() {
        return stamp;
    }

    public int getCount() {
        return count;
    }

    /**
     * Autoboxes into the Long field, so once this is set getStamp no longer returns null.
     */
    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void ignoreNote(String note) {
        // Intentionally ignored.
    }

    public void ignoreIndex(int i) {
        // Intentionally ignored.
    }

    public void setCount(int length) {
        count = length;
    }

}

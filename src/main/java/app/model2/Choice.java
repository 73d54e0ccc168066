package app.model2;

/**
 * Pairs a display label with an integer code.
 */
public class Choice {
    private String label;

    private int code;

    public Choice(String label, int code, String name) {
        this.label = label;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

}

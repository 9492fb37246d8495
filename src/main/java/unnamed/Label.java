/*
 * Holds one string value, given to the constructor and read through getValue.
 */
package unnamed;

public class Label {
    private String value;

    public Label(String value) {
        this.value = value;
    }

    public Label(byte[] protoLabel) {
    }

    public String getValue() {
        return value;
    }
}

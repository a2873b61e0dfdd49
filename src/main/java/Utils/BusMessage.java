/*
 * Carries a single int code set at construction and read back unchanged; SCAN_OK is the code 1000.
 */
package Utils;

public class BusMessage {

    public static final int SCAN_OK = 1000;

    public int getMessageValue() {
        return messageValue;
    }

    private int messageValue;

    public BusMessage(int messageValue) {
        this.messageValue = messageValue;
    }
}

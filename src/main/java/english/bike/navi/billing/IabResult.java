/*
 * Pairs a response code with a message. Only code 0 counts as success, and toString adds a
 * readable name from a table indexed by the code.
 */
package english.bike.navi.billing;

/**
 * Outcome of a billing step: the store's response code (0 is success) and what was tried.
 */
public class IabResult {

    private static final String[] RESPONSES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // new IabResult(1, "Purchase not completed") prints "Purchase not completed (response 1:
        // User canceled)"; codes past the table, such as 9 or -1, print "Error".
        String text = response >= 0 && response < RESPONSES.length ? RESPONSES[response] : "Error";
        return message + " (response " + response + ": " + text + ")";
    }
}

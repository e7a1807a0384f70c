/*
 * IOException for parse errors whose message ends with "@line:column". For example, "bad token" at
 * 3, 17 gives "bad token @3:17", and a null message uses "ParseException". printStackTrace also
 * prints the stored cause's trace.
 */
package unnamed;

import java.io.IOException;

public class ParseException
extends IOException {
    private Exception cause;

    public ParseException(String message, Exception cause, int line, int column) {
        super(((message != null)? message : "ParseException") +
                " @" + line + ":" + column);
        this.cause = cause;
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (cause != null) {
            cause.printStackTrace();
        }
    }
}

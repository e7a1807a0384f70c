/*
 * IOException that carries only a message. The private constructor's root argument is not kept,
 * and toString is Throwable's own.
 */
package unnamed;

import java.io.IOException;

public class RemoteException extends IOException {
    public RemoteException(String message) {
        this(message, null);
    }

    private RemoteException(String message, Throwable root) {
        super(message);
    }

    public String toString() {
        return super.toString();
    }
}

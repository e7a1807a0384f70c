/*
 * Declares one operation that consumes data from a MobitalkResponseParser and may fail with
 * IOException.
 */
package unnamed;

import java.io.IOException;

public interface StreamWriter {

  public void readFrom(MobitalkResponseParser parser) throws IOException;

}

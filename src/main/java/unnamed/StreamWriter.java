package unnamed;

import java.io.IOException;

public interface StreamWriter {

  public void write(MobitalkResponseParser writer) throws IOException;

}

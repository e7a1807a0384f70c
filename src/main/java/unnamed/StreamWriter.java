package unnamed;

import java.io.IOException;

public interface StreamWriter {

  public void write(ElementVisitor writer) throws IOException;

}

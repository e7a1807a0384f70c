package unnamed;

import java.io.IOException;

public class PackageElement implements StreamWriter {
  public ServiceInfo[] properties;

  void writePackage(MobitalkWriter w, String packageName, Class type) throws IOException {
    w.startElement(packageName);
    w.writeArray(properties, "package");
    w.endElement(packageName);
  }

  public void write(MobitalkResponseParser r) throws IOException {
    r.parsePackageListBody(this);
  }
}

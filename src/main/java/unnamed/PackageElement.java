/*
 * Holds a package's ServiceInfo entries. writePackage writes them between start and end tags named
 * packageName, and readFrom fills the object by delegating to the parser's package-list routine.
 */
package unnamed;

import java.io.IOException;

public class PackageElement implements StreamWriter {
  public ServiceInfo[] properties;

  void writePackage(XmlResponseWriter w, String packageName, Class type) throws IOException {
    w.writeStartTag(packageName);
    w.writeChannels(properties, "package");
    w.writeEndTag(packageName);
  }

  public void readFrom(MobitalkResponseParser r) throws IOException {
    r.parsePackageListBody(this);
  }
}

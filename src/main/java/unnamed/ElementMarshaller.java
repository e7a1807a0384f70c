package unnamed;

import java.io.IOException;

public class ElementMarshaller extends PackageElement {
	final void writePackage(XmlResponseWriter writer,
			String elementName, Class callerClass) throws IOException {
		writer.writePackageInformationResponse(this, elementName, callerClass != (classCache == null ? (classCache = ElementMarshaller.class)
				: classCache));
	}

	public final void write(MobitalkResponseParser c1) throws IOException {
		c1.parsePackageInformation(this);
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private static Class classCache;
}

/*
 * Hands a package element's XML writing to the writer and its parsing to the parser; the writer's
 * flag is true unless callerClass is ElementMarshaller itself.
 */
package unnamed;

import java.io.IOException;

public class ElementMarshaller extends PackageElement {
	final void writePackage(XmlResponseWriter writer,
			String elementName, Class callerClass) throws IOException {
		writer.writePackageInformationResponse(this, elementName, callerClass != ElementMarshaller.class);
	}

	public final void readFrom(MobitalkResponseParser parser) throws IOException {
		parser.parsePackageInformation(this);
	}
}

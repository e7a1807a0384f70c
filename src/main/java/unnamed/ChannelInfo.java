/*
 * Carries one channel's listing fields and writes them as the attributes of a single self-closing
 * XML element named by the caller, in a fixed order; reading is handed to the parser's
 * parseChannelDetails, which fills this object.
 */
package unnamed;

import java.io.IOException;

public class ChannelInfo implements StreamWriter
{
	public int id;
	public int number;
	public String description;
	public String name;
	public String callSign;
	public int iconId;
	public boolean hasProgramData;
	public boolean premium;
	public boolean blackedOut;
	public boolean onDemand;
	public boolean audioOnly;

	void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
		writer.writeOpenTag(tagName);
		// Each writeAttribute call passes the value first and the attribute name second.
		writer.writeAttribute(id, "id");
		writer.writeAttribute(number, "number");
		writer.writeAttribute(description, "description");
		writer.writeAttribute(name, "name");
		writer.writeAttribute(callSign, "callSign");
		writer.writeAttribute(iconId, "iconId");
		writer.writeAttribute(hasProgramData, "hasProgramData");
		writer.writeAttribute(premium, "premium");
		writer.writeAttribute(blackedOut, "blackedOut");
		writer.writeAttribute(onDemand, "onDemand");
		writer.writeAttribute(audioOnly, "audioOnly");
		writer.writeEmptyTagEnd();
	}

	public void readFrom(MobitalkResponseParser parser) throws IOException {
		parser.parseChannelDetails(this);
	}
}

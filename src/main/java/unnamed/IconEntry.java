package unnamed;

import java.io.IOException;

// An entry with an id, a label and an icon id.
public class IconEntry implements StreamWriter
{
	public int id;
	public String label;
	public int iconId;
	
	/**
	 * Writes one empty element carrying the id, label and iconId attributes.
	 */
	void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException
	{
		writer.writeOpenTag(tagName);
		writer.writeAttribute(id, "id");
		writer.writeAttribute(label, "label");
		writer.writeAttribute(iconId, "iconId");
		writer.writeEmptyTagEnd();
	}
	
	/**
	 * Parsing is left wholly to the parser's parseOfferBase.
	 */
	public void readFrom(MobitalkResponseParser parser) throws IOException
	{
		parser.parseOfferBase(this);
	}
}

package unnamed;

import java.io.IOException;

// An entry with an id, a label and an icon id.
public class IconEntry implements StreamWriter
{
	public int id;
	public String label;
	public int iconId;
	
	void writeXml(XmlResponseWriter xml, String value, Class class1) throws IOException
	{
		XmlResponseWriter x = xml;
		xml.writeOpenTag(value);
		x.writeAttribute(id, "id");
		x.writeAttribute(label, "label");
		x.writeAttribute(iconId, "iconId");
		x.writeEmptyTagEnd();
	}
	
	public void readFrom(MobitalkResponseParser xmlreader) throws IOException
	{
		xmlreader.parseOfferBase(this);
	}
}

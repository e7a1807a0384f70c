package unnamed;

import java.io.IOException;

// An entry with an id, a label and an icon id.
public class IconEntry implements StreamWriter
{
	public int id;
	public String label;
	public int iconId;
	
	void writeFields(XmlResponseWriter xml, String value, Class class1) throws IOException
	{
		XmlResponseWriter x = xml;
		xml.openElement(value);
		x.writeInt(id, "id");
		x.writeString(label, "label");
		x.writeInt(iconId, "iconId");
		x.closeElement();
	}
	
	public void write(MobitalkResponseParser xmlreader) throws IOException
	{
		xmlreader.parseOfferBase(this);
	}
}

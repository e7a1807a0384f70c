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

	void writeXml(XmlResponseWriter packet, String line, Class type) throws IOException {
		String n = line;
		ChannelInfo info = this;
		XmlWriter ctx = packet;
		packet.writeOpenTag(n);
		ctx.writeAttribute(info.id, "id");
		ctx.writeAttribute(info.number, "number");
		ctx.writeAttribute(info.description, "description");
		ctx.writeAttribute(info.name, "name");
		ctx.writeAttribute(info.callSign, "callSign");
		ctx.writeAttribute(info.iconId, "iconId");
		ctx.writeAttribute(info.hasProgramData, "hasProgramData");
		ctx.writeAttribute(info.premium, "premium");
		ctx.writeAttribute(info.blackedOut, "blackedOut");
		ctx.writeAttribute(info.onDemand, "onDemand");
		ctx.writeAttribute(info.audioOnly, "audioOnly");
		ctx.writeEmptyTagEnd();
	}

	public void readFrom(MobitalkResponseParser packet) throws IOException {
		packet.parseChannelDetails(this);
	}
}

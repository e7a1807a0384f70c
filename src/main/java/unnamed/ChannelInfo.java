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
		packet.startElement(n);
		ctx.writeField(info.id, "id");
		ctx.writeField(info.number, "number");
		ctx.writeField(info.description, "description");
		ctx.writeField(info.name, "name");
		ctx.writeField(info.callSign, "callSign");
		ctx.writeField(info.iconId, "iconId");
		ctx.writeField(info.hasProgramData, "hasProgramData");
		ctx.writeField(info.premium, "premium");
		ctx.writeField(info.blackedOut, "blackedOut");
		ctx.writeField(info.onDemand, "onDemand");
		ctx.writeField(info.audioOnly, "audioOnly");
		ctx.endElement();
	}

	public void write(ResponseParser packet) throws IOException {
		packet.parseChannelDetails(this);
	}
}

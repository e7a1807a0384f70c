package unnamed;

import java.io.IOException;

public class ChannelOffer extends IconEntry
{
	public String channelPath;
	public int channelId;

	final void writeXml (final XmlResponseWriter g1, final String s, final Class c1)
		throws IOException
	{
		{
			final boolean i = c1 != (cachedClass == null
					? (cachedClass = ChannelOffer.class) : cachedClass);
			final String s2 = s;
			final ChannelOffer self = this;

			final XmlWriter gh1 = g1;
			g1.writeOpenTag (s2);

			if (i) {
				gh1.writeAttribute ("channelOfferType", "xsi:type");
			}

			gh1.writeAttribute (self.id, "id");
			gh1.writeAttribute (self.label, "label");
			gh1.writeAttribute (self.iconId, "iconId");

			gh1.closeStartTag ();

			gh1.writeElement (self.channelPath, "channelPath");
			gh1.writeIntElement (self.channelId, "channelId");

			gh1.writeEndTag (s2);
		};
	}

	public final void write (final MobitalkResponseParser c1)
		throws IOException
	{
		c1.parseChannelSelection (this);
	}

	private static Class cachedClass;
}

package unnamed;

import java.io.IOException;

public class ChannelOffer extends IconEntry
{
	public String channelPath;
	public int channelId;

	final void writeFields (final XmlResponseWriter g1, final String s, final Class c1)
		throws IOException
	{
		{
			final boolean i = c1 != (cachedClass == null
					? (cachedClass = classForName ("dy")) : cachedClass);
			final String s2 = s;
			final ChannelOffer self = this;

			final XmlWriter gh1 = g1;
			g1.startElement (s2);

			if (i) {
				gh1.writeValue ("channelOfferType", "xsi:type");
			}

			gh1.writeValue (self.id, "id");
			gh1.writeValue (self.label, "label");
			gh1.writeValue (self.iconId, "iconId");

			gh1.endOpen ();

			gh1.writeString (self.channelPath, "channelPath");
			gh1.writeString (self.channelId, "channelId");

			gh1.endElement (s2);
		};
	}

	public final void write (final ResponseParser c1)
		throws IOException
	{
		c1.write (this);
	}

	private static Class classForName (final String a1)
	{
		try {
			return Class.forName (a1);
		} catch (final ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

	private static Class cachedClass;
}

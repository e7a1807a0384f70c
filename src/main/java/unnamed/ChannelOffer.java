/*
 * Serializes a channel offer to XML: id, label and icon id become attributes, and the channel path
 * and channel id become child elements. Parsing is handed to
 * MobitalkResponseParser.parseChannelSelection.
 */
package unnamed;

import java.io.IOException;

public class ChannelOffer extends IconEntry
{
	public String channelPath;
	public int channelId;

	final void writeXml (final XmlResponseWriter writer, final String tagName, final Class type)
		throws IOException
	{
		// typed is true when the declared type is not ChannelOffer, and then the element gets an
		// xsi:type attribute. The class object is cached in a static field on first use.
		final boolean typed = type != (cachedClass == null
				? (cachedClass = ChannelOffer.class) : cachedClass);
		writer.writeOpenTag (tagName);

		if (typed) {
			writer.writeAttribute ("channelOfferType", "xsi:type");
		}

		writer.writeAttribute (id, "id");
		writer.writeAttribute (label, "label");
		writer.writeAttribute (iconId, "iconId");

		// All attributes must be written before the start tag closes, because the child elements
		// follow it.
		writer.closeStartTag ();

		writer.writeElement (channelPath, "channelPath");
		writer.writeIntElement (channelId, "channelId");

		writer.writeEndTag (tagName);
	}

	public final void readFrom (final MobitalkResponseParser parser)
		throws IOException
	{
		parser.parseChannelSelection (this);
	}

	private static Class cachedClass;
}

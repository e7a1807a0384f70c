package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** Mobitalk documents through MobitalkResponseParser and XmlResponseWriter. */
public class MobitalkResponseParserTest {

    /**
     * Holds one of each child the lineup reads. The &amp; must come out as "&", and the comment
     * and xsi:type attribute inside the folder must not disturb parsing.
     */
    private static final String LINEUP = "<lineupResponse id=\"1\" name=\"Top\" defaultChannelId=\"7\" serverTime=\"600\" modified=\"true\">"
            + "<bookmark id=\"3\" path=\"/a\" name=\"B\" description=\"d\"/>"
            + "<channelPackageMap packageName=\"basic\" packageDisplayName=\"Basic\" packageDescription=\"desc\" idList=\"7,8\" previewChannelId=\"7\"/>"
            + "<channel id=\"7\" number=\"101\" name=\"News &amp; More\" callSign=\"NWS\" iconId=\"5\" premium=\"true\"/>"
            + "<folder id=\"2\" name=\"Sports\"><!-- sub --><channel xsi:type=\"lineupChannelType\" id=\"8\" name=\"Ball\"/></folder>"
            + "</lineupResponse>";

    /**
     * The offer classes are chosen by xsi:type. The SMS body mixes text runs with a reference.
     */
    private static final String OFFERS = "<interactionResponse>"
            + "<offer xsi:type=\"smsOfferType\" id=\"4\" label=\"Win\" shortCode=\"12345\"><input name=\"zipcode\" digits=\"5\" format=\"numeric\"/>"
            + "<body>Send <reference name=\"zipcode\"/> now</body></offer>"
            + "<offer xsi:type=\"channelOfferType\" id=\"5\"><channelPath>/tv/news</channelPath><channelId>7</channelId></offer>"
            + "</interactionResponse>";

    /**
     * The parser reads the bytes as UTF-8.
     */
    private static MobitalkResponse parse(String xml) throws IOException {
        return new MobitalkResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parseMobitalkResponse();
    }

    private static String written(Response response) throws IOException {
        MobitalkResponse message = new MobitalkResponse();
        message.responses = new Response[] { response };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlResponseWriter.writeMobitalkResponse(message, out);
        return out.toString("UTF-8");
    }

    private static String channel(ChannelInfo c) {
        return c.id + " " + c.number + " " + c.name + " " + c.callSign + " " + c.iconId + " " + c.premium;
    }

    /**
     * The whole lineup is flattened into one string, so a mismatch shows every field at once.
     */
    private static String lineup(ej l) {
        // The bookmark and channelPackageMap go to bookmarks and sections, so the folder is the
        // second child, after the channel.
        LineupFolder folder = l.children[1].folder;
        // The channelPackageMap fills a section: packageName as title, packageDisplayName as
        // subtitle, packageDescription as url, idList as hint and previewChannelId as size, giving
        // "basic Basic desc 7,8 7".
        return l.name + " " + l.defaultChannelId + " " + l.serverTime + " " + l.modified
                + " | " + l.bookmarks[0].id + " " + l.bookmarks[0].path + " " + l.bookmarks[0].name + " " + l.bookmarks[0].description
                + " | " + l.sections[0].title + " " + l.sections[0].subtitle + " " + l.sections[0].url + " " + l.sections[0].hint + " " + l.sections[0].size
                + " | " + channel(l.children[0].channel) + " | " + folder.id + " " + folder.name + " [" + channel(folder.children[0].channel) + "]";
    }

    private static String offers(EntryHolder holder) {
        SmsOffer sms = (SmsOffer) holder.entries[0];
        ChannelOffer jump = (ChannelOffer) holder.entries[1];
        // The body's text runs and references alternate: names[0] is "Send ", entries[0] is the
        // reference to zipcode, and names[1] is " now".
        return sms.id + " " + sms.label + " " + sms.shortCode + " " + sms.input.name + " " + sms.input.digits + " " + sms.input.format
                + " [" + sms.body.names[0] + "|" + sms.body.entries[0].value + "|" + sms.body.names[1] + "] "
                + jump.id + " " + jump.channelPath + " " + jump.channelId;
    }

    @Test
    public void parsesLineupDetailAndIconResponses() throws IOException {
        MobitalkResponse r = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mobitalkResponse>\n <sessionData>s1</sessionData>"
                + "<property name=\"p\" value=\"v\"/><response>" + LINEUP + "</response>"
                + "<response><lineupDetailResponse><lineupDetail id=\"7\" name=\"News\" premium=\"true\" externalLineupUrl=\"http://x\">"
                + "<contentUrl bitRate=\"64\" url=\"rtsp://a\" lifetime=\"3600\"/>"
                + "<program><name>Morning</name><startTime>100</startTime></program></lineupDetail></lineupDetailResponse></response>"
                + "<response><iconResponse><icon iconId=\"5\" version=\"2\">AQID</icon></iconResponse></response></mobitalkResponse>");
        assertEquals("s1 p=v 3", r.sessionData + " " + r.properties[0].key + "=" + r.properties[0].value + " " + r.responses.length);
        // The folder's channel sets only id and name, so the rest keep their defaults: 0, null, 0,
        // false.
        assertEquals("Top 7 600 true | 3 /a B d | basic Basic desc 7,8 7 | 7 101 News & More NWS 5 true | 2 Sports [8 0 Ball null 0 false]",
                lineup(r.responses[0].lineupResponse));
        ScreenConfig detail = r.responses[1].lineupDetail.configs[0];
        // A program's startTime is stored in its width, 100 here.
        assertEquals("7 News true http://x 64 rtsp://a 3600 Morning 100", detail.id + " " + detail.name + " " + detail.premium + " "
                + detail.externalLineupUrl + " " + detail.contentUrls[0].bitRate + " " + detail.contentUrls[0].url + " " + detail.contentUrls[0].lifetime + " "
                + detail.programs[0].title + " " + detail.programs[0].width);
        Icon icon = r.responses[2].iconResponse.icons[0];
        assertEquals(5, icon.id);
        assertEquals(2, icon.version);
        assertArrayEquals(new byte[] { 1, 2, 3 }, icon.data);
    }

    @Test
    public void writtenLineupParsesToTheSameModel() throws IOException {
        ej original = parse("<mobitalkResponse><response>" + LINEUP + "</response></mobitalkResponse>").responses[0].lineupResponse;
        Response response = new Response();
        response.lineupResponse = original;
        // Writing the model and parsing it again must give the same fields.
        assertEquals(lineup(original), lineup(parse(written(response)).responses[0].lineupResponse));
    }

    @Test
    public void charactersBeyondTheBasicPlaneAreWrittenAsUtf8() throws IOException {
        Response response = new Response();
        // The name ends in a surrogate pair, a character outside the basic plane. It must survive
        // writing and parsing as one character.
        response.lineupResponse = parse("<mobitalkResponse><response>" + LINEUP.replace("News &amp; More", "News \uD83D\uDCFA")
                + "</response></mobitalkResponse>").responses[0].lineupResponse;
        assertEquals("News \uD83D\uDCFA", parse(written(response)).responses[0].lineupResponse.children[0].channel.name);
    }

    @Test
    public void cdataTextIsRead() throws IOException {
        // CDATA keeps & and < as literal text.
        MobitalkResponse r = parse("<mobitalkResponse><response><lineupDetailResponse><lineupDetail id=\"7\"><program>"
                + "<name><![CDATA[Tom & Jerry <live>]]></name><startTime>100</startTime></program></lineupDetail></lineupDetailResponse></response></mobitalkResponse>");
        assertEquals("Tom & Jerry <live> 100", r.responses[0].lineupDetail.configs[0].programs[0].title + " "
                + r.responses[0].lineupDetail.configs[0].programs[0].width);
    }

    @Test
    public void offersParseByTypeAndWriteBack() throws IOException {
        EntryHolder holder = parse("<mobitalkResponse><response>" + OFFERS + "</response></mobitalkResponse>").responses[0].interactionResponse;
        assertEquals("4 Win 12345 zipcode 5 numeric [Send |zipcode| now] 5 /tv/news 7", offers(holder));
        Response response = new Response();
        response.interactionResponse = holder;
        assertEquals(offers(holder), offers(parse(written(response)).responses[0].interactionResponse));
    }

    @Test
    public void lineupDetailRequestCarriesTheAttributesTheServerReads() throws Exception {
        LineupDetailRequest request = new LineupDetailRequest();
        request.userId = "u1";
        request.folderId = 4;
        request.doNotApplySubscriptions = true;
        request.idList = "7,8";
        request.timeStart = 100;
        request.includeNames = true;
        request.includeContentUrls = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlResponseWriter writer = new XmlResponseWriter(out);
        writer.writeLineupDetailRequest(request, "lineupDetailRequest", false);
        writer.flush();
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        // includeDescriptions and timeEnd are never set. A missing attribute reads as "" in DOM,
        // hence the two trailing spaces.
        assertEquals("lineupDetailRequest u1 4 true 7,8 100 true true  ", e.getTagName() + " " + e.getAttribute("userId") + " "
                + e.getAttribute("folderId") + " " + e.getAttribute("doNotApplySubscriptions") + " " + e.getAttribute("idList") + " "
                + e.getAttribute("timeStart") + " " + e.getAttribute("includeNames") + " " + e.getAttribute("includeContentUrls") + " "
                + e.getAttribute("includeDescriptions") + " " + e.getAttribute("timeEnd"));
    }

    @Test
    public void otherRootGivesNoResponse() throws IOException {
        // Only a mobitalkResponse root counts. Text that merely contains the word gives null.
        assertNull(parse("<html><body>mobitalkResponse</body></html>"));
    }

    @Test
    public void exceptionsBecomeServerErrors() throws IOException {
        // An exception inside a response stays with that response, while a top-level one goes to
        // r.error.
        MobitalkResponse r = parse("<mobitalkResponse><response><exception errorCode=\"1234\" errorDetail=\"no such channel\"/></response>"
                + "<exception errorCode=\"3000\" errorDetail=\"not authorized\"/></mobitalkResponse>");
        assertEquals(1234, r.responses[0].exception.errorCode);
        // The top-level error becomes a ServerException carrying its code, with errorDetail as the
        // message.
        ServerException e = (ServerException) RequestQueue.toServerException(null, r.error);
        assertEquals(3000, e.errorCode);
        assertEquals("not authorized", e.getMessage());
    }
}

package mobiserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The Mobitalk protocol of the server stand-in: reads a POSTed mobitalkRequest and writes the
 * mobitalkResponse, one response per request in order, each computed from the request, the catalog and
 * the server's sign-in and subscription state. Media segments make it a multipart/related reply.
 */
final class Mobitalk {
  static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

  /** Error codes of the exception element. */
  static final int UNSUPPORTED = 3000, BAD_SESSION = 3001, NOT_FOUND = 3002, NOT_SUBSCRIBED = 3003;

  private static final List<String> SIGN_IN = Arrays.asList("startSessionRequest", "newAccountRequest",
      "authorizationRequest", "proxyConfigRequest");

  private final Catalog data;
  private final MobiServer server;

  Mobitalk(Catalog data, MobiServer server) {
    this.data = data;
    this.server = server;
  }

  /** The reply to one POST: its content type and body. */
  static final class Reply {
    final String contentType;
    final byte[] body;

    Reply(String contentType, byte[] body) {
      this.contentType = contentType;
      this.body = body;
    }
  }

  /** What one batch answers with: the caller's ids, the Host for URLs, the time, the media parts. */
  private static final class Batch {
    String sessionId;
    String userId;
    String host;
    long nowMs;
    long now;
    final List<Object[]> parts = new ArrayList<Object[]>();
  }

  /** A request element's failure, answered as an exception element. */
  static final class Failure extends Exception {
    private static final long serialVersionUID = 1L;
    final int code;

    Failure(int code, String detail) {
      super(detail);
      this.code = code;
    }
  }

  /** Answers one POSTed body; one batch at a time, as the DOM of the data is not safe for concurrent reads. */
  Reply answer(byte[] body, String host) {
    synchronized (data) {
      return answerBatch(body, host);
    }
  }

  private Reply answerBatch(byte[] body, String host) {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
    } catch (Exception e) {
      return xml(failed(UNSUPPORTED, "unparsable mobitalk request: " + e.getMessage()));
    }
    if (!"mobitalkRequest".equals(root.getTagName()))
      return xml(failed(UNSUPPORTED, "not a mobitalkRequest: " + root.getTagName()));
    Batch b = new Batch();
    b.sessionId = Catalog.str(root, "sessionId");
    b.userId = Catalog.str(root, "userId");
    b.host = host == null ? "localhost" : host;
    b.nowMs = System.currentTimeMillis();
    b.now = b.nowMs / 1000;
    List<Element> requests = new ArrayList<Element>();
    boolean signInOnly = true;
    boolean starts = false;
    for (Element r : Catalog.children(root, "request")) {
      Element kind = Catalog.child(r, null);
      requests.add(kind);
      signInOnly &= kind != null && SIGN_IN.contains(kind.getTagName());
      starts |= kind != null && "startSessionRequest".equals(kind.getTagName());
    }
    server.log(b.sessionId, requests);
    // sign-in may come without a session (or with an ended one when it starts a new one); the rest needs one issued here
    boolean known = b.sessionId != null && server.isSession(b.sessionId);
    if (!known && !(signInOnly && (starts || b.sessionId == null)))
      return xml(failed(BAD_SESSION, "unknown session " + b.sessionId));
    Xml x = new Xml().start("mobitalkResponse").attr("xmlns:xsi", XSI);
    for (Element request : requests) {
      x.start("response");
      try {
        if (request == null)
          throw new Failure(UNSUPPORTED, "empty request");
        Xml one = new Xml();
        respond(request, b, one);
        x.raw(one.toString());
      } catch (Failure f) {
        x.start("exception").attr("errorCode", f.code).attr("errorDetail", f.getMessage()).end();
      } catch (RuntimeException e) {
        x.start("exception").attr("errorCode", UNSUPPORTED).attr("errorDetail", "bad request: " + e).end();
      }
      x.end();
    }
    x.end();
    return b.parts.isEmpty() ? xml(x.toString()) : multipart(x.toString(), b.parts);
  }

  private static String failed(int code, String detail) {
    return new Xml().start("mobitalkResponse").start("exception").attr("errorCode", code)
        .attr("errorDetail", detail).end().end().toString();
  }

  private static Reply xml(String doc) {
    return new Reply("application/xml", utf8(doc));
  }

  private static byte[] utf8(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** multipart/related: the XML as the start part, then one part per media element (Content-ID &lt;cid&gt;). */
  private static Reply multipart(String doc, List<Object[]> parts) {
    String boundary = "mobiserver-" + Long.toHexString(System.nanoTime());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      out.write(utf8("--" + boundary + "\r\nContent-Type: application/xml\r\nContent-ID: <root>\r\n\r\n"));
      out.write(utf8(doc));
      for (Object[] part : parts) {
        out.write(utf8("\r\n--" + boundary + "\r\nContent-Type: " + part[1] + "\r\nContent-ID: <" + part[0]
            + ">\r\n\r\n"));
        out.write((byte[]) part[2]);
      }
      out.write(utf8("\r\n--" + boundary + "--\r\n"));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new Reply("multipart/related; boundary=" + boundary + "; start=\"<root>\"", out.toByteArray());
  }

  private void respond(Element q, Batch b, Xml x) throws Failure {
    String kind = q.getTagName();
    String user = userOf(q, b);
    if ("startSessionRequest".equals(kind)) {
      b.sessionId = server.newSession();
      x.start("startSessionResponse").attr("sessionId", b.sessionId).end();
    } else if ("newAccountRequest".equals(kind)) {
      b.userId = server.newAccount(b.sessionId, b.nowMs);
      String key = Catalog.str(q, "initialPackageKey");
      x.start("newAccountResponse").attr("userId", b.userId).attr("vendorUserId", Catalog.str(q, "vendorUserId"))
          .attr("customerId", "C" + b.userId).attr("vid", Catalog.str(q, "vid"))
          .attr("initialPackageKey", key != null ? key : Catalog.str(data.config("signin"), "initialPackageKey"))
          .attr("isTrial", trialDaysLeft(b) > 0).end();
    } else if ("authorizationRequest".equals(kind)) {
      x.start("authorizationResponse").attr("status", server.authorizationStatus())
          .attr("duration", Catalog.num(data.config("signin"), "authorizationDuration")).end();
    } else if ("proxyConfigRequest".equals(kind)) {
      Element s = data.config("signin");
      x.start("proxyConfigResponse").attr("proxyHost", blankToNull(Catalog.str(s, "proxyHost")))
          .attr("proxyAuthorization", blankToNull(Catalog.str(s, "proxyAuthorization")))
          .attr("failureRetryCount", Catalog.num(s, "failureRetryCount"))
          .attr("failureRetryPeriod", Catalog.num(s, "failureRetryPeriod")).end();
    } else if ("interactionScheduleRequest".equals(kind)) {
      interactionSchedule(q, b, x);
    } else if ("interactionRequest".equals(kind)) {
      Element spec = Catalog.child(q, "querySpec");
      int channelId = Catalog.num(spec, "channelId");
      String artist = Catalog.str(spec == null ? null : Catalog.child(spec, "songInfo"), "artist");
      x.start("interactionResponse");
      for (Element offer : data.all("offer"))
        if (Catalog.list(offer.getAttribute("channels")).contains(String.valueOf(channelId)))
          offer(offer, artist, b, x);
      x.end();
    } else if ("graphicsStreamRequest".equals(kind)) {
      graphicsStream(q, b, x);
    } else if ("iconRequest".equals(kind)) {
      x.start("iconResponse");
      for (String id : Catalog.list(Catalog.str(q, "iconIdList"))) {
        int[] icon = data.icon(Integer.parseInt(id));
        if (icon != null)
          x.start("icon").attr("iconId", Integer.parseInt(id)).attr("version", icon[2])
              .base64(Blobs.png(icon[0], icon[1])).end();
      }
      x.end();
    } else if ("lineupRequest".equals(kind)) {
      lineup(q, user, b, x);
    } else if ("lineupDetailRequest".equals(kind)) {
      lineupDetail(q, user, b, x);
    } else if ("listSubscriptionsRequest".equals(kind)) {
      x.start("listSubscriptionsResponse");
      for (Element p : data.packages())
        if (entitled(p, user, b))
          pkg(p, x);
      x.end();
    } else if ("enumSubscriptionsRequest".equals(kind)) {
      x.start("enumSubscriptionsResponse");
      for (Element p : data.packages())
        if (entitled(p, user, b))
          x.start("subscription").attr("packageName", p.getAttribute("name"))
              .attr("purpose", Catalog.flag(p, "isBase") ? "base" : "subscription").end();
      x.end();
    } else if ("packageDetailsRequest".equals(kind)) {
      x.start("packageDetailsResponse");
      for (Element p : data.packages())
        packageMap(p, x);
      x.end();
    } else if ("webPurchaseModelRequest".equals(kind)) {
      webPurchaseModel(q, b, x);
    } else if ("smsServiceConfigRequest".equals(kind)) {
      Element s = data.config("sms");
      x.start("smsServiceConfigResponse").attr("message", Catalog.str(s, "message"))
          .attr("shortCode", Catalog.str(s, "shortCode")).attr("serverSupported", Catalog.flag(s, "serverSupported"))
          .attr("serverEnabled", Catalog.flag(s, "serverEnabled")).element("displayText", s.getTextContent()).end();
    } else if ("smsRegistrationRequest".equals(kind)) {
      boolean optin = Catalog.flag(q, "optin");
      x.element("smsRegistrationResponse", optin ? "registered" : "unregistered");
    } else if ("upgradeServiceRequest".equals(kind)) {
      Element u = data.config("upgrade");
      String version = Catalog.str(q, "version");
      String latest = Catalog.str(u, "latestVersion");
      boolean upgrade = version != null && compareVersions(version, latest) < 0;
      x.start("upgradeServiceResponse").attr("upgrade", upgrade)
          .attr("force", version != null && compareVersions(version, Catalog.str(u, "minimumVersion")) < 0)
          .attr("url", upgrade ? url(Catalog.str(u, "url"), b) : null)
          .attr("description", upgrade ? Catalog.str(u, "description").replace("{0}", latest) : null).end();
    } else if ("findResourceRequest".equals(kind)) {
      Element r = data.find("resource", "name", Catalog.str(q, "name"));
      if (r == null)
        throw new Failure(NOT_FOUND, "no resource " + Catalog.str(q, "name"));
      x.start("findResourceResponse").attr("name", r.getAttribute("name")).element("plaintext", r.getTextContent())
          .element("url", url(r.getAttribute("url"), b)).end();
    } else if ("licenseConfigRequest".equals(kind)) {
      Element l = data.config("license");
      x.start("licenseConfigResponse").attr("acceptanceRequired", Catalog.flag(l, "acceptanceRequired"))
          .element("displayText", l.getTextContent()).end();
    } else if ("licenseAcceptanceRequest".equals(kind)) {
      boolean accepted = Catalog.flag(q, "accepted");
      x.element("licenseAcceptanceResponse", accepted ? "accepted" : "declined");
    } else if ("breakTimerConfigRequest".equals(kind)) {
      Element t = data.config("breakTimer");
      x.start("breakTimerConfigResponse").attr("warning", Catalog.num(t, "warning"))
          .attr("shutdown", Catalog.num(t, "shutdown")).end();
    } else if ("trialApplicationConfigRequest".equals(kind)) {
      Element t = data.config("trial");
      int left = trialDaysLeft(b);
      x.start("trialApplicationConfigResponse").attr("purchaseUrl", url(Catalog.str(t, "purchaseUrl"), b))
          .attr("userMessage", left > 0 ? Catalog.str(t, "userMessage").replace("{0}", String.valueOf(left))
              : Catalog.str(t, "expiredMessage"))
          .attr("expired", left <= 0).end();
    } else if ("networkBitrateRequest".equals(kind)) {
      x.start("networkBitrateResponse").attr("bitrate", Catalog.num(data.config("signin"), "networkBitrate")).end();
    } else if ("roamingStatusRequest".equals(kind)) {
      x.start("roamingStatusResponse").attr("roaming", Catalog.flag(data.config("signin"), "roaming")).end();
    } else if ("mediaSegmentRequest".equals(kind)) {
      mediaSegment(q, user, b, x);
    } else if ("radioMetadataRequest".equals(kind)) {
      radioMetadata(q, b, x);
    } else if ("endSessionRequest".equals(kind)) {
      server.endSession(b.sessionId);
      x.element("endSessionResponse", "ended");
    } else if ("subscribeRequest".equals(kind) || "unsubscribeRequest".equals(kind)
        || "merchandiseItemPurchaseRequest".equals(kind)) {
      // billing stand-in: nothing is paid, so nothing changes
      x.start(kind.replace("Request", "Response")).end();
    } else {
      throw new Failure(UNSUPPORTED, "unsupported request " + kind);
    }
  }

  /** The user a request is for: its own userId, else the batch's. */
  private static String userOf(Element q, Batch b) {
    String user = Catalog.str(q, "userId");
    return user != null ? user : b.userId;
  }

  private static String blankToNull(String s) {
    return s == null || s.length() == 0 ? null : s;
  }

  private static String url(String template, Batch b) {
    return template == null ? null : template.replace("{host}", b.host);
  }

  private int trialDaysLeft(Batch b) {
    long created = server.accountCreated(b.userId, b.nowMs);
    return Catalog.num(data.config("trial"), "days") - (int) ((b.nowMs - created) / 86400000L);
  }

  /** Free (isBase) packages, and those a test's subscribe() call gave to the user or the session. */
  private boolean entitled(Element p, String user, Batch b) {
    return Catalog.flag(p, "isBase") || server.isSubscribed(user, p) || server.isSubscribed(b.sessionId, p);
  }

  /** Whether the user may watch a channel: it is not premium, or one of its packages is held. */
  private boolean entitled(Element channel, String user, Batch b, boolean premiumOnly) {
    if (premiumOnly && !Catalog.flag(channel, "premium"))
      return true;
    for (Element p : data.packagesOf(Catalog.num(channel, "id")))
      if (entitled(p, user, b))
        return true;
    return false;
  }

  static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = part(x, i) - part(y, i);
      if (d != 0)
        return d;
    }
    return 0;
  }

  private static int part(String[] parts, int i) {
    if (i >= parts.length)
      return 0;
    String digits = parts[i].replaceAll("[^0-9].*$", "");
    return digits.length() == 0 ? 0 : Integer.parseInt(digits);
  }

  // ---- guide

  private void lineup(Element q, String user, Batch b, Xml x) throws Failure {
    Element folder = data.folder(Catalog.num(q, "folderId"));
    if (folder == null)
      throw new Failure(NOT_FOUND, "no folder " + Catalog.num(q, "folderId"));
    int since = Catalog.num(q, "ifModifiedSince");
    int lastModified = Catalog.num(data.root, "lastModifiedTime");
    boolean modified = since == 0 || lastModified >= since;
    x.start("lineupResponse");
    folderAttrs(folder, x);
    x.attr("defaultChannelId", Catalog.num(data.root, "defaultChannelId")).attr("serverTime", b.now)
        .attr("modified", modified).attr("lastModifiedTime", lastModified);
    if (modified) {
      for (Element m : Catalog.children(data.root, "bookmark"))
        x.start("bookmark").attr("id", Catalog.num(m, "id")).attr("path", Catalog.str(m, "path"))
            .attr("name", Catalog.str(m, "name")).attr("description", Catalog.str(m, "description")).end();
      if (!Catalog.flag(q, "doNotIncludeChannelPackageMap"))
        for (Element p : data.packages())
          packageMap(p, x);
      folderChildren(folder, q, user, b, x, 0);
    }
    x.end();
  }

  private void folderChildren(Element folder, Element q, String user, Batch b, Xml x, int level) {
    int depth = Catalog.num(q, "depth");
    boolean subscribedOnly = Catalog.flag(q, "includeSubscribedChannelsOnly");
    boolean apply = !Catalog.flag(q, "doNotApplySubscriptions");
    for (Element e : Catalog.children(folder, null)) {
      if ("channel".equals(e.getTagName())) {
        if (subscribedOnly && !entitled(e, user, b, false))
          continue;
        x.start("channel");
        channelAttrs(e, x, apply && entitled(e, user, b, false));
        x.end();
      } else if ("folder".equals(e.getTagName())) {
        x.start("folder");
        folderAttrs(e, x);
        if (depth <= 0 || level + 1 < depth)
          folderChildren(e, q, user, b, x, level + 1);
        x.end();
      }
    }
  }

  private static void folderAttrs(Element f, Xml x) {
    x.attr("id", Catalog.num(f, "id")).attr("description", Catalog.str(f, "description"))
        .attr("name", Catalog.str(f, "name")).attr("iconId", Catalog.num(f, "iconId"))
        .attr("noChildren", Catalog.children(f, "channel").isEmpty() && Catalog.children(f, "folder").isEmpty())
        .attr("chapterizedContent", Catalog.flag(f, "chapterizedContent"));
  }

  /** CHANNEL attributes; a premium channel the user holds is sent as not premium when subscriptions apply. */
  private static void channelAttrs(Element c, Xml x, boolean held) {
    x.attr("id", Catalog.num(c, "id")).attr("number", Catalog.num(c, "number"))
        .attr("description", Catalog.str(c, "description")).attr("name", Catalog.str(c, "name"))
        .attr("callSign", Catalog.str(c, "callSign")).attr("iconId", Catalog.num(c, "iconId"))
        .attr("hasProgramData", !Catalog.children(c, "program").isEmpty())
        .attr("premium", Catalog.flag(c, "premium") && !held).attr("blackedOut", Catalog.flag(c, "blackedOut"))
        .attr("onDemand", Catalog.flag(c, "onDemand")).attr("audioOnly", Catalog.flag(c, "audioOnly"));
  }

  private void lineupDetail(Element q, String user, Batch b, Xml x) {
    List<Element> items = new ArrayList<Element>();
    List<String> ids = Catalog.list(Catalog.str(q, "idList"));
    if (ids.isEmpty()) {
      Element folder = data.folder(Catalog.num(q, "folderId"));
      if (folder != null)
        data.channelsUnder(folder, Catalog.num(q, "depth"), 0, items);
    }
    for (String id : ids) {
      Element e = data.channel(Integer.parseInt(id));
      if (e == null)
        e = data.find("folder", "id", id);
      if (e != null)
        items.add(e);
    }
    long start = Catalog.num(q, "timeStart") > 0 ? Catalog.num(q, "timeStart") : b.now;
    long end = Catalog.num(q, "timeEnd") > start ? Catalog.num(q, "timeEnd") : start + 4 * 3600;
    boolean apply = !Catalog.flag(q, "doNotApplySubscriptions");
    x.start("lineupDetailResponse");
    for (Element e : items) {
      boolean channel = "channel".equals(e.getTagName());
      x.start("lineupDetail").attr("id", Catalog.num(e, "id"));
      if (Catalog.flag(q, "includeNames"))
        x.attr("name", Catalog.str(e, "name"));
      if (Catalog.flag(q, "includeDescriptions"))
        x.attr("description", Catalog.str(e, "description"));
      if (Catalog.flag(q, "includeChannelNumbers"))
        x.attr("number", Catalog.num(e, "number"));
      if (Catalog.flag(q, "includeCallSigns"))
        x.attr("callSign", Catalog.str(e, "callSign"));
      if (Catalog.flag(q, "includeIconIds"))
        x.attr("iconId", Catalog.num(e, "iconId"));
      if (Catalog.flag(q, "includePremiumFlags"))
        x.attr("premium", Catalog.flag(e, "premium") && !(channel && apply && entitled(e, user, b, false)));
      x.attr("duration", Catalog.num(e, "duration"));
      if (Catalog.flag(q, "includeRatings"))
        x.attr("averageUserRating", rating(e, b.now));
      if (Catalog.flag(q, "includeRelatedMediaUrls"))
        x.attr("relatedMediaUrl", url(Catalog.str(e, "relatedMediaUrl"), b));
      if (Catalog.flag(q, "includeBlackedOutFlags"))
        x.attr("blackedOut", Catalog.flag(e, "blackedOut"));
      if (Catalog.flag(q, "includeOnDemandFlags"))
        x.attr("onDemand", Catalog.flag(e, "onDemand"));
      if (Catalog.flag(q, "includeAudioOnlyFlags"))
        x.attr("audioOnly", Catalog.flag(e, "audioOnly"));
      if (Catalog.flag(q, "includeHasProgramDataFlags"))
        x.attr("hasProgramData", !Catalog.children(e, "program").isEmpty());
      if (Catalog.flag(q, "includeExternalLineupAttributes"))
        x.attr("externalLineupUrl", url(Catalog.str(e, "externalLineupUrl"), b))
            .attr("externalLineupUrlType", Catalog.str(e, "externalLineupUrlType"))
            .attr("externalLineupNeedsZipCode", Catalog.flag(e, "externalLineupNeedsZipCode"));
      if (Catalog.flag(q, "includeChapterizedContentFlags"))
        x.attr("chapterizedContent", Catalog.flag(e, "chapterizedContent"));
      if (Catalog.flag(q, "includePackageIds") && channel) {
        StringBuilder packageIds = new StringBuilder();
        for (Element p : data.packagesOf(Catalog.num(e, "id")))
          packageIds.append(packageIds.length() > 0 ? "," : "").append(p.getAttribute("id"));
        x.attr("packageIds", packageIds.length() > 0 ? packageIds.toString() : null);
      }
      if (Catalog.flag(q, "includeContentUrls") && Catalog.str(e, "url") != null)
        x.start("contentUrl").attr("bitRate", Catalog.num(e, "bitRate")).attr("url", url(Catalog.str(e, "url"), b)
            + (Catalog.flag(e, "onDemand") ? "?duration=" + Catalog.num(e, "duration") : ""))
            .attr("lifetime", Catalog.flag(e, "onDemand") ? 0 : 3600).end();
      if (Catalog.flag(q, "includeProgramData"))
        programs(e, start, end, q, x);
      x.end();
    }
    x.end();
  }

  /** The rating of the programme on now, as the guide shows it. */
  private static String rating(Element channel, long now) {
    Catalog.Playing p = Catalog.playing(Catalog.children(channel, "program"), now);
    return p == null ? null : Catalog.str(p.item, "rating");
  }

  /** The programmes of a channel that overlap [start, end). */
  private static void programs(Element channel, long start, long end, Element q, Xml x) {
    List<Element> cycle = Catalog.children(channel, "program");
    for (long t = start; t < end; ) {
      Catalog.Playing p = Catalog.playing(cycle, t);
      if (p == null)
        break;
      Element e = p.item;
      x.start("program").element("name", Catalog.str(e, "name"));
      if (Catalog.flag(q, "includeDescriptions"))
        x.element("description", Catalog.str(e, "description"));
      x.element("startTime", String.valueOf(p.start)).element("duration", String.valueOf(p.end - p.start));
      if (Catalog.flag(q, "includeRatings"))
        x.element("averageUserRating", Catalog.str(e, "rating"));
      x.element("isRepeat", Catalog.flag(e, "repeat") ? "true" : null).element("programId", Catalog.str(e, "programId"))
          .element("seriesId", Catalog.str(e, "seriesId")).end();
      t = p.end;
    }
  }

  // ---- packages and billing

  private static void pkg(Element p, Xml x) {
    x.start("package").attr("id", Catalog.num(p, "id")).attr("name", Catalog.str(p, "name"))
        .attr("displayName", Catalog.str(p, "displayName")).attr("description", Catalog.str(p, "description"))
        .attr("isBase", Catalog.flag(p, "isBase")).attr("previewChannelId", Catalog.num(p, "previewChannelId")).end();
  }

  private static void packageMap(Element p, Xml x) {
    x.start("channelPackageMap").attr("packageName", Catalog.str(p, "name"))
        .attr("packageDisplayName", Catalog.str(p, "displayName"))
        .attr("packageDescription", Catalog.str(p, "description")).attr("idList", Catalog.str(p, "channels"))
        .attr("previewChannelId", Catalog.num(p, "previewChannelId")).end();
  }

  /** Buy and cancel URLs for the packages asked (all paid ones when none); the buy page answers unpaid. */
  private void webPurchaseModel(Element q, Batch b, Xml x) {
    Element buy = data.config("purchase");
    List<Element> asked = new ArrayList<Element>();
    for (Element name : Catalog.children(q, "packageName")) {
      Element p = data.packageOf(name.getTextContent().trim());
      if (p != null)
        asked.add(p);
    }
    if (Catalog.children(q, "packageName").isEmpty())
      for (Element p : data.packages())
        if (!Catalog.flag(p, "isBase"))
          asked.add(p);
    x.start("webPurchaseModelResponse")
        .attr("manageSubscriptionsUrl", url(Catalog.str(buy, "manageSubscriptionsUrl"), b));
    for (Element p : asked) {
      x.start("purchaseModel").attr("buyUrl", url(Catalog.str(buy, "buyUrl"), b).replace("{0}", p.getAttribute("name")))
          .attr("cancelUrl", url(Catalog.str(buy, "cancelUrl"), b).replace("{0}", p.getAttribute("name")));
      pkg(p, x);
      x.end();
    }
    x.end();
  }

  // ---- interactivity

  private void interactionSchedule(Element q, Batch b, Xml x) {
    long start = Catalog.num(q, "startTime") > 0 ? Catalog.num(q, "startTime") : b.now;
    int duration = Catalog.num(q, "duration") > 0 ? Catalog.num(q, "duration") : 300;
    x.start("interactionScheduleResponse").attr("serverTimeMillis", b.nowMs);
    for (String channel : Catalog.list(Catalog.str(q, "channelIds"))) {
      x.start("interactionSchedule").attr("checkBackIn", duration);
      List<Element> schedules = new ArrayList<Element>(data.all("interaction"));
      schedules.addAll(data.all("banner"));
      for (Element s : schedules) {
        if (!Catalog.list(s.getAttribute("channels")).contains(channel))
          continue;
        int every = Math.max(1, Catalog.num(s, "every"));
        int at = Catalog.num(s, "at");
        int length = Catalog.num(s, "duration");
        // occurrences at + k * every that overlap [start, start + duration)
        for (long k = Math.max(0, (start - at - length) / every); at + k * every < start + duration; k++) {
          long from = at + k * every;
          if (from + length <= start)
            continue;
          x.start("interaction");
          boolean banner = "banner".equals(s.getTagName());
          x.attr("xsi:type", banner ? "featureBannerAdType" : "callToActionType").attr("duration", length)
              .attr("startTime", from).attr("clipId", Catalog.num(s, "clipId")).attr("channelIds", channel);
          if (banner) {
            x.element("text", Catalog.str(s, "text")).element("iconId", Catalog.str(s, "iconId"))
                .element("version", Catalog.str(s, "version"));
          } else {
            for (String id : Catalog.list(s.getAttribute("offers")))
              offer(data.find("offer", "id", id), null, b, x);
          }
          x.end();
        }
      }
      x.end();
    }
    x.end();
  }

  /** An OFFER element of the offer's type; merchandise items by the artist heard first, when any match. */
  private void offer(Element o, String artist, Batch b, Xml x) {
    if (o == null)
      return;
    String type = o.getAttribute("type");
    x.start("offer");
    if (!"offer".equals(type))
      x.attr("xsi:type", type + "OfferType");
    x.attr("id", Catalog.num(o, "id")).attr("label", Catalog.str(o, "label")).attr("iconId", Catalog.num(o, "iconId"));
    if ("channel".equals(type)) {
      x.element("channelPath", Catalog.str(o, "channelPath")).element("channelId", Catalog.str(o, "channelId"));
    } else if ("guide".equals(type)) {
      x.element("folderPath", Catalog.str(o, "folderPath"));
    } else if ("sms".equals(type) || "wap".equals(type)) {
      if ("sms".equals(type))
        x.attr("shortCode", Catalog.str(o, "shortCode"));
      x.attr("confirmText", Catalog.str(o, "confirmText"));
      Element input = Catalog.child(o, "input");
      if (input != null)
        x.start("input").attr("name", Catalog.str(input, "name")).attr("digits", Catalog.num(input, "digits"))
            .attr("label", Catalog.str(input, "label")).attr("format", Catalog.str(input, "format")).end();
      body("sms".equals(type) ? "body" : "url", url(Catalog.str(o, "body"), b), x);
    } else if ("merchandise".equals(type)) {
      x.attr("confirmText", Catalog.str(o, "confirmText")).attr("vendorId", Catalog.str(o, "vendorId"))
          .element("message", Catalog.str(o, "message"));
      List<Element> items = Catalog.children(o, "item");
      List<Element> byArtist = new ArrayList<Element>();
      for (Element i : items)
        if (artist != null && artist.equals(i.getAttribute("artist")))
          byArtist.add(i);
      for (Element i : items)
        if (!byArtist.contains(i))
          byArtist.add(i);
      for (Element i : byArtist)
        item(i, b, x);
    }
    x.end();
  }

  /** BODY: the text with each {field} turned into a reference element. */
  private static void body(String name, String text, Xml x) {
    x.start(name);
    int at = 0;
    for (int open; (open = text.indexOf('{', at)) >= 0 && text.indexOf('}', open) > 0; ) {
      int close = text.indexOf('}', open);
      x.text(text.substring(at, open)).start("reference").attr("name", text.substring(open + 1, close)).end();
      at = close + 1;
    }
    x.text(text.substring(at)).end();
  }

  private static void item(Element i, Batch b, Xml x) {
    String type = i.getAttribute("type");
    x.start("item");
    if (!"merchandise".equals(type))
      x.attr("xsi:type", "song".equals(type) ? "songType" : type + "Type");
    x.attr("id", Catalog.str(i, "id")).attr("label", Catalog.str(i, "label")).attr("iconId", Catalog.num(i, "iconId"))
        .attr("storeFrontIconId", Catalog.num(i, "storeFrontIconId")).attr("price", Catalog.str(i, "price"))
        .attr("buyUrl", "http://" + b.host + "/buy?item=" + i.getAttribute("id"))
        .attr("productId", Catalog.str(i, "productId")).attr("phoneId", Catalog.str(i, "phoneId"));
    if ("ringtone".equals(type) || "song".equals(type))
      songInfo(i, x);
    x.end();
  }

  private static void songInfo(Element song, Xml x) {
    x.start("songInfo").attr("artist", Catalog.str(song, "artist")).attr("album", Catalog.str(song, "album"))
        .attr("title", Catalog.str(song, "title")).attr("fileFormat", Catalog.str(song, "fileFormat"))
        .attr("bitRate", Catalog.str(song, "bitRate")).end();
  }

  // ---- now playing

  /** What plays on a channel at time t: its song, else its programme (null when it has neither). */
  private static Catalog.Playing nowOn(Element channel, long t) {
    List<Element> songs = Catalog.children(channel, "song");
    return Catalog.playing(songs.isEmpty() ? Catalog.children(channel, "program") : songs, t);
  }

  /** songInfo of a song, or of a programme (its name as the title, the channel as the artist). */
  private static void nowInfo(Element channel, Catalog.Playing p, Xml x) {
    if ("song".equals(p.item.getTagName()))
      songInfo(p.item, x);
    else
      x.start("songInfo").attr("artist", Catalog.str(channel, "name")).attr("album", Catalog.str(p.item, "description"))
          .attr("title", Catalog.str(p.item, "name")).end();
  }

  private static String station(Element channel) {
    String s = Catalog.str(channel, "station");
    return s != null ? s : Catalog.str(channel, "name");
  }

  private void graphicsStream(Element q, Batch b, Xml x) throws Failure {
    Element channel = data.channel(Catalog.num(q, "channelId"));
    if (channel == null)
      throw new Failure(NOT_FOUND, "no channel " + Catalog.num(q, "channelId"));
    Catalog.Playing p = nowOn(channel, b.now);
    boolean art = Catalog.flag(q, "includeArt");
    int w = Catalog.num(q, "artWidth"), h = Catalog.num(q, "artHeight");
    x.start("graphicsStreamResponse");
    if (p != null) {
      x.start("segment").attr("channelId", Catalog.num(channel, "id")).attr("sequenceNumber", p.sequence)
          .attr("duration", p.end - b.now);
      x.start("albumArtDescription");
      nowInfo(channel, p, x);
      if (art && w > 0 && h > 0)
        x.start("albumArt").attr("width", w).attr("height", h).base64(Blobs.png(w, h)).end();
      x.end().start("stationArtDescription").start("stationInfo").attr("description", station(channel)).end();
      if (art && w > 0 && h > 0)
        x.start("stationArt").attr("width", w).attr("height", h).base64(Blobs.png(w, h)).end();
      x.end().end();
    }
    x.end();
  }

  /** The song (or programme) of contentId, else what plays on the channel now. */
  private void radioMetadata(Element q, Batch b, Xml x) throws Failure {
    String contentId = Catalog.str(q, "contentId");
    Element song = data.find("song", "id", contentId);
    if (song == null)
      song = data.find("program", "programId", contentId);
    Element channel = song != null ? (Element) song.getParentNode() : data.channel(Catalog.num(q, "channelId"));
    if (channel == null)
      throw new Failure(NOT_FOUND, "no channel " + Catalog.num(q, "channelId"));
    Catalog.Playing p = song != null ? new Catalog.Playing(song, b.now, b.now, 0) : nowOn(channel, b.now);
    Element dim = Catalog.child(q, "artDimension");
    int w = Catalog.num(dim, "width"), h = Catalog.num(dim, "height");
    x.start("radioMetadataResponse").attr("contentId", contentId != null ? contentId : p == null ? null : id(p.item));
    if (p != null)
      nowInfo(channel, p, x);
    x.start("stationInfo").attr("description", station(channel)).end();
    if (w > 0 && h > 0)
      x.start("stationArt").attr("width", w).attr("height", h).base64(Blobs.png(w, h)).end()
          .start("albumArt").attr("width", w).attr("height", h).base64(Blobs.png(w, h)).end();
    x.end();
  }

  private static String id(Element songOrProgram) {
    String id = Catalog.str(songOrProgram, "id");
    return id != null ? id : Catalog.str(songOrProgram, "programId");
  }

  // ---- media segments

  /**
   * Live segments of a "chunks:" stream: segment n covers [n, n+1) times the segment length; the last
   * finished one is the newest served. Answers segments from the one after refSegmentId (or the newest),
   * at most maxSegments and within maxBytes, each element a multipart part.
   */
  private void mediaSegment(Element q, String user, Batch b, Xml x) throws Failure {
    String uri = Catalog.str(q, "streamUri");
    Element stream = data.stream(uri);
    if (stream == null)
      throw new Failure(NOT_FOUND, "no stream " + uri);
    Element channel = data.channelOfStream(uri);
    if (channel != null && !entitled(channel, user, b, true))
      throw new Failure(NOT_SUBSCRIBED, "not subscribed to " + Catalog.str(channel, "name"));
    int length = Math.max(1, Catalog.num(stream, "segmentDuration"));
    long newest = b.now / length - 1;
    long first;
    String ref = Catalog.str(q, "refSegmentId");
    try {
      first = ref == null ? newest : Long.parseLong(ref) + Catalog.num(q, "segmentOffset");
    } catch (NumberFormatException e) {
      throw new Failure(NOT_FOUND, "no segment " + ref);
    }
    x.start("mediaSegmentResponse").attr("timeStampDuration", 1000);
    if (first > newest) {
      x.attr("retryAfter", Math.max(1, (first + 1) * length * 1000 - b.nowMs)).attr("segmentUnavailable",
          "liveSegmentNotEncodedYet");
    } else if (first < newest - Catalog.num(stream, "window")) {
      x.attr("retryAfter", 1000).attr("segmentUnavailable", "liveSegmentExpired");
    } else {
      int maxSegments = Math.max(1, Catalog.num(q, "maxSegments"));
      int budget = Catalog.num(q, "maxBytes");
      // the album art of a radio segment: a blank PNG of the size asked, one more element of the segment
      boolean songs = channel != null && !Catalog.children(channel, "song").isEmpty();
      int artWidth = Catalog.num(q, "artWidth"), artHeight = Catalog.num(q, "artHeight");
      byte[] art = songs && artWidth > 0 && artHeight > 0 ? Blobs.png(artWidth, artHeight) : null;
      int count = 0;
      for (int used = 0; first + count <= newest && count < maxSegments; count++) {
        used += segmentSize(stream, length) + (art == null ? 0 : art.length);
        if (budget > 0 && used > budget)
          break;
      }
      if (count == 0)
        x.attr("segmentUnavailable", "chunkTooBig");
      for (long n = first; n < first + count; n++)
        segment(stream, channel, n, length, art, x, b.parts);
    }
    x.end();
  }

  /** The bytes of one segment's elements. */
  private static int segmentSize(Element stream, int length) {
    int elements = Math.max(1, Catalog.num(stream, "elements"));
    return elements * Blobs.media(Catalog.str(stream, "type"), length * 1000 / elements,
        Catalog.num(stream, "bytesPerSecond"), Catalog.num(stream, "width"), Catalog.num(stream, "height")).length;
  }

  /** Writes segment n of a stream (with its album art, when given) and adds its elements to the multipart parts. */
  private void segment(Element stream, Element channel, long n, int length, byte[] art, Xml x,
      List<Object[]> parts) {
    String type = Catalog.str(stream, "type");
    int elements = Math.max(1, Catalog.num(stream, "elements"));
    int each = length * 1000 / elements;
    boolean video = type.startsWith("video/");
    Catalog.Playing p = channel == null ? null : nowOn(channel, n * length);
    x.start("segment").attr("segmentId", String.valueOf(n)).attr("duration", length * 1000)
        .attr("absoluteStartTime", n * length).attr("contentId", p == null ? null : id(p.item));
    for (int i = 0; i < elements; i++) {
      byte[] bytes = Blobs.media(type, each, Catalog.num(stream, "bytesPerSecond"), Catalog.num(stream, "width"),
          Catalog.num(stream, "height"));
      String cid = uri(stream).replace(':', '-') + "-" + n + "-" + i;
      parts.add(new Object[] {cid, type, bytes});
      x.start("element").attr("contentUrl", "cid:" + cid).attr("timeStamp", i * each).attr("duration", each)
          .attr("type", type).attr("size", bytes.length)
          .attr("videoFrameRate", video ? Catalog.str(stream, "frameRate") : null)
          .attr("width", video ? Catalog.num(stream, "width") : 0)
          .attr("height", video ? Catalog.num(stream, "height") : 0).end();
    }
    if (art != null) {
      String cid = uri(stream).replace(':', '-') + "-" + n + "-art";
      parts.add(new Object[] {cid, "image/png", art});
      x.start("element").attr("contentUrl", "cid:" + cid).attr("timeStamp", 0).attr("duration", length * 1000)
          .attr("type", "image/png").attr("size", art.length).end();
    }
    if (p != null && "song".equals(p.item.getTagName())) {
      x.start("element").attr("xsi:type", "radioSongAndStationInfoType").attr("duration", length * 1000);
      songInfo(p.item, x);
      x.start("stationInfo").attr("description", station(channel)).end().end();
    }
    x.end();
  }

  private static String uri(Element stream) {
    return stream.getAttribute("uri");
  }
}

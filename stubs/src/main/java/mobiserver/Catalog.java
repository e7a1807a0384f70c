package mobiserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The data of the Mobitalk server stand-in: reads its data file (catalog.xml) and looks things up in it.
 */
final class Catalog {
  final Element root;

  Catalog(InputStream in) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setIgnoringComments(true);
    Document doc = factory.newDocumentBuilder().parse(in);
    root = doc.getDocumentElement();
  }

  static Catalog load() throws Exception {
    InputStream in = Catalog.class.getResourceAsStream("catalog.xml");
    if (in == null)
      throw new IllegalStateException("mobiserver/catalog.xml is missing");
    try {
      return new Catalog(in);
    } finally {
      in.close();
    }
  }

  /** Child elements of e with the given name (all child elements when name is null). */
  static List<Element> children(Element e, String name) {
    List<Element> list = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && (name == null || name.equals(n.getNodeName())))
        list.add((Element) n);
    return list;
  }

  static Element child(Element e, String name) {
    List<Element> list = children(e, name);
    return list.isEmpty() ? null : list.get(0);
  }

  /** An attribute, or null when absent. */
  static String str(Element e, String name) {
    return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  static int num(Element e, String name) {
    String s = str(e, name);
    return s == null || s.length() == 0 ? 0 : Integer.parseInt(s.trim());
  }

  static boolean flag(Element e, String name) {
    return "true".equals(str(e, name));
  }

  /** Splits a comma list ("1,2,3"), dropping blanks. */
  static List<String> list(String s) {
    List<String> out = new ArrayList<String>();
    if (s != null)
      for (String part : s.split(","))
        if (part.trim().length() > 0)
          out.add(part.trim());
    return out;
  }

  Element config(String name) {
    return child(root, name);
  }

  /** All elements named tag anywhere under root, in document order. */
  List<Element> all(String tag) {
    List<Element> out = new ArrayList<Element>();
    org.w3c.dom.NodeList nodes = root.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++)
      out.add((Element) nodes.item(i));
    return out;
  }

  Element find(String tag, String attr, String value) {
    if (value == null)
      return null;
    for (Element e : all(tag))
      if (value.equals(e.getAttribute(attr)))
        return e;
    return null;
  }

  Element channel(int id) {
    return find("channel", "id", String.valueOf(id));
  }

  /** The folder with this id; 0 (or the catalog's id) is the root. */
  Element folder(int id) {
    return id == num(root, "id") ? root : find("folder", "id", String.valueOf(id));
  }

  Element stream(String uri) {
    return find("stream", "uri", uri);
  }

  List<Element> packages() {
    return children(root, "package");
  }

  Element packageOf(String idOrName) {
    for (Element p : packages())
      if (p.getAttribute("id").equals(idOrName) || p.getAttribute("name").equals(idOrName))
        return p;
    return null;
  }

  /** The packages whose channel list holds this channel. */
  List<Element> packagesOf(int channelId) {
    List<Element> out = new ArrayList<Element>();
    for (Element p : packages())
      if (list(p.getAttribute("channels")).contains(String.valueOf(channelId)))
        out.add(p);
    return out;
  }

  /** The channel whose content URL is this stream URI. */
  Element channelOfStream(String uri) {
    return find("channel", "url", uri);
  }

  /** Every channel in this folder and, down to depth levels (0 = all), in its sub-folders. */
  List<Element> channelsUnder(Element folder, int depth, int level, List<Element> out) {
    for (Element e : children(folder, null)) {
      if ("channel".equals(e.getTagName()))
        out.add(e);
      else if ("folder".equals(e.getTagName()) && (depth <= 0 || level + 1 < depth))
        channelsUnder(e, depth, level + 1, out);
    }
    return out;
  }

  /** Width, height and version of a known icon id (one that the data names), or null. */
  int[] icon(int id) {
    Element own = find("icon", "id", String.valueOf(id));
    Element dflt = config("icons");
    if (own != null)
      return new int[] {num(own, "width"), num(own, "height"), num(own, "version")};
    for (String tag : new String[] {"folder", "channel", "offer", "item", "banner"})
      for (Element e : all(tag))
        if (num(e, "iconId") == id || num(e, "storeFrontIconId") == id)
          return new int[] {num(dflt, "width"), num(dflt, "height"), num(dflt, "version")};
    return null;
  }

  /** The item of a repeating cycle (programmes, songs: each with a duration) playing at time t (seconds). */
  static Playing playing(List<Element> cycle, long t) {
    long total = 0;
    for (Element e : cycle)
      total += num(e, "duration");
    if (cycle.isEmpty() || total <= 0)
      return null;
    long round = t / total;
    long start = round * total;
    for (int i = 0; i < cycle.size(); i++) {
      long end = start + num(cycle.get(i), "duration");
      if (t < end)
        return new Playing(cycle.get(i), start, end, round * cycle.size() + i);
      start = end;
    }
    return null;
  }

  /** One occurrence of a cycle item: the item, its start and end (seconds) and its running number. */
  static final class Playing {
    final Element item;
    final long start;
    final long end;
    final long sequence;

    Playing(Element item, long start, long end, long sequence) {
      this.item = item;
      this.start = start;
      this.end = end;
      this.sequence = sequence;
    }
  }
}

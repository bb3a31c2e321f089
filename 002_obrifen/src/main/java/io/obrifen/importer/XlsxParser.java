/*
 * Turns an XLSX archive into one JSON tree keyed by part path. parse buffers every zip entry, then
 * parses each XML part with StAX through parseXML, which hands the root element to the recursive
 * parseElement. VML parts that fail strict XML parsing are cleaned up by jsoup and parsed again,
 * and other non-XML parts are stored as Base64 text. parseElement builds plain JSONObject maps for
 * most elements, but tags listed in _xmlSchema become typed JSONNode objects that receive their
 * attributes, text and children through their own methods.
 */
package io.obrifen.importer;

import static javax.xml.stream.XMLStreamConstants.CHARACTERS;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import io.obrifen.importer.xml.Cell;
import io.obrifen.importer.xml.JSONNode;
import io.obrifen.importer.xml.Row;
import io.obrifen.importer.xml.SheetData;
import io.obrifen.json.JSONArray;
import io.obrifen.json.JSONAware;
import io.obrifen.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.jsoup.nodes.Document;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

public class XlsxParser {

  /**
   * Maps a root tag to the element tags that get typed nodes; only worksheet roots use it, so
   * their sheetData, row and c elements become SheetData, Row and Cell.
   */
  private static final Map<String, Map<String, Supplier<JSONNode>>> _xmlSchema = new HashMap<>(1);

  static {
    _xmlSchema.put("worksheet", new HashMap<String, Supplier<JSONNode>>(3) {
      {
        put("sheetData", () -> new SheetData());
        put("row", () -> new Row());
        put("c", () -> new Cell());
      }
    });
  }

  private static final String EMPTY_STRING = "";
  private static final String UNDERSCORE_STRING = "_";
  private static final String XMLNS_STRING = "xmlns";

  /**
   * Parser for XLSX files in the JSON format
   *
   * @param name - name under which the parsed content is stored
   * @param zipFile - a XLSX file opened in the ZipInputStream
   * @return a Map json
   * @throws IOException
   * @throws XMLStreamException
   */
  public static JSONObject parse(String name, ZipInputStream zipFile) throws IOException, XMLStreamException {
    Map<String, InputStream> mapping = new HashMap<>(12);
    ZipEntry entry;
    // Each entry must be copied out before the next getNextEntry call, because the ZipInputStream
    // reads entries one after another from a single stream.
    while ((entry = zipFile.getNextEntry()) != null) {
      mapping.put(entry.getName(), convertZipInputStreamToInputStream(zipFile));
    }

    JSONObject json = new JSONObject<>();
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);

    for (Map.Entry<String, InputStream> mapEntry : mapping.entrySet()) {
      String key = mapEntry.getKey();
      InputStream is = mapEntry.getValue();
      XMLStreamReader reader;
      if (key.endsWith(".rels") || key.endsWith(".xml")) {
        // calcChain.xml and everything under docProps/ are left out of the result entirely.
        if ( key.endsWith("calcChain.xml") || key.startsWith("docProps/")) continue; //ignore it
        reader = factory.createXMLStreamReader(is);
        json.put(key, parseXML(reader));
      } else if (key.endsWith(".vml")) {
    	BufferedInputStream inputStream = null;
    	try {
	        inputStream = new BufferedInputStream(is); 
	        // The underlying stream is a ByteArrayInputStream, so available() is the whole entry
	        // length and the mark stays valid for the reset in the fallback.
	        inputStream.mark(inputStream.available());
			reader = factory.createXMLStreamReader(inputStream);
			json.put(key, parseXML(reader));
    	} catch(XMLStreamException e) {
    		// Fallback for VML that is not well-formed XML: jsoup reparses the raw text as HTML,
    		// the body is written back in XML syntax, and that string goes through the same StAX
    		// parsing.
    		Parser parser = Parser.htmlParser();
            parser.settings(new ParseSettings(true, true)); // true, true to preserve tag/attribute case
    		inputStream.reset();
    		Document document = parser.parseInput(IOUtils.toString(inputStream,"UTF-8"), "");

    		document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
    		StringReader sreader = new StringReader(document.body().html());
			reader = factory.createXMLStreamReader(sreader);
            json.put(key, parseXML(reader));
		}
      } else {
        // Images and other binary parts are kept as Base64 strings under their path.
        json.put(key, Base64.getEncoder().encodeToString(IOUtils.toByteArray(is)));
      }
      is.close();
    }
    return new JSONObject<>(name, json);
  }

  /**
   * Convert the raw XML stream into a list of hierarchical data structure of Maps
   * @param reader - raw XML stream
   * @return JSON data of XML
   * @throws XMLStreamException
   */
  public static JSONObject parseXML(XMLStreamReader reader) throws XMLStreamException {
    // Each top-level start element is passed to parseElement with the schema for its tag.
    // parseElement consumes events up to the matching end tag, so this loop sees only the root
    // element and whatever follows it.
    JSONObject json = new JSONObject<>(1);
    String tagName;
    int eventType;

    while (reader.hasNext()) {
      eventType = reader.next();
      switch (eventType) {
        case START_ELEMENT: {
          QName qname = reader.getName();
          tagName = qname.getPrefix().isEmpty() ? qname.getLocalPart() : qname.getPrefix() + ":" + qname.getLocalPart();
          Map<String, Supplier<JSONNode>> schemaNodes = _xmlSchema.get(tagName);
          parseElement(reader, json, schemaNodes);
        }
        break;
      }
    }

    return json;
  }

  public static void parseElement(XMLStreamReader reader, JSONAware json, Map<String, Supplier<JSONNode>> schemaNodes) throws XMLStreamException {
    JSONObject pObj = json instanceof JSONObject ? (JSONObject) json : null;
    JSONNode pNode = json instanceof JSONNode ? (JSONNode) json : null;
    JSONObject attr = null;
    JSONObject cnt = null; //the container for the element value


    // Whitespace text stored under "_" before this child is dropped, so indentation between
    // children does not remain. A missing "_" key yields the string "null" and skips this branch.
    if (pObj != null && !pObj.isEmpty() && String.valueOf(pObj.get(UNDERSCORE_STRING)).trim().isEmpty()) {
      pObj.remove(UNDERSCORE_STRING); //remove elements having no tag (it is the spaces between nodes)
    }

    QName qname = reader.getName();
    String tagName = qname.getPrefix().isEmpty() ? qname.getLocalPart() : qname.getPrefix() + ":" + qname.getLocalPart();
    Supplier<JSONNode> nodeSupplier = schemaNodes != null ? schemaNodes.get(tagName) : null;
    JSONNode cNode = null;
    // A schema match makes this element a typed node, which then collects attributes, text and
    // children instead of attr and cnt.
    if (nodeSupplier != null) {
      cNode = nodeSupplier.get();
    }

    int nc = reader.getNamespaceCount();
    int ac = reader.getAttributeCount();
    if ((nc + ac) > 0) {
      attr = new JSONObject<>(nc + ac);

      if (nc > 0) {
        String prefix, url;
        for (int i = 0; i < nc; i++) {
          prefix = reader.getNamespacePrefix(i);
          url = reader.getNamespaceURI(i);
          // Namespace declarations are stored alongside the attributes: a default namespace as
          // "xmlns" and a prefixed one as "xmlns:prefix".
          attr.put(prefix == null ? XMLNS_STRING : "xmlns:" + prefix, url == null ? EMPTY_STRING : url);
        }
      }
      if (ac > 0) {
        QName name;
        for (int i = 0; i < ac; i++) {
          name = reader.getAttributeName(i);
          String value = reader.getAttributeValue(i);
          if (!name.getPrefix().isEmpty()) {
            attr.put(name.getPrefix() + ':' + name.getLocalPart(), value);
          } else {
            attr.put(name.getLocalPart(), value);
          }
        }
      }

      if (cNode != null) {
        cNode.addAttributes(attr);
      }
    }

    // state stays -1 until the first child or text event; text is appended to "_" only after an
    // earlier text event has been seen.
    int state = -1;
    while (reader.hasNext()) {
      int eventType = reader.next();
      switch (eventType) {
        case START_ELEMENT: { //a new start of tag
          if (state == -1) state = START_ELEMENT;
          if (cNode != null) {
            // Children of a typed node are attached through its addElement in the recursive call,
            // which receives it as pNode.
            parseElement(reader, cNode, schemaNodes);
          } else {
            if (cnt == null) {
              cnt = new JSONObject<>(3);
            }
            parseElement(reader, cnt, schemaNodes);
          }
          break;
        }

        // A repeated tag under the same parent turns its value into a JSONArray: the first
        // occurrence moves into a new array, and later occurrences are appended.
        case END_ELEMENT: {
          //the ending tag: attach this element to its parent
          if (pObj != null) {
            if (cNode != null) {
              if (pObj.containsKey(tagName)) {
                Object result = pObj.get(tagName);
                if (result instanceof JSONArray) {
                  ((JSONArray) result).add(cNode);
                } else {
                  Object obj = pObj.remove(tagName);
                  JSONArray jsonArray = new JSONArray<>();
                  pObj.put(tagName, jsonArray);
                  jsonArray.add(obj);
                  jsonArray.add(cNode);
                }
              } else {
                pObj.put(tagName, cNode);
              }
            } else {
              if (pObj.containsKey(tagName)) {
                Object result = pObj.get(tagName);
                JSONObject element = null;
                if (cnt == null) {
                  element = attr;
                } else if (attr == null) {
                  element = cnt;
                } else {
                  // When an element has both attributes and content, the attribute names are
                  // listed under the "" key before children and text are merged in, so <a
                  // x="1"><b>2</b></a> becomes {"x":"1","":["x"],"b":{"_":"2"}}.
                  JSONArray jsonArray = new JSONArray<>();
                  attr.forEach((k, value) -> jsonArray.add(k));
                  attr.put(EMPTY_STRING, jsonArray);
                  attr.putAll(cnt);
                  element = attr;
                }
                if (result instanceof JSONArray) {
                  ((JSONArray) result).add(element);
                } else {
                  JSONAware v = (JSONAware) pObj.remove(tagName);
                  JSONArray array = new JSONArray<>();
                  array.add(v);
                  array.add(element);
                  pObj.put(tagName, array);
                }
              } else {
                if (cnt == null) {
                  // An element with neither attributes nor content is stored with a null value.
                  pObj.put(tagName, attr);
                } else if (attr == null) {
                  pObj.put(tagName, cnt);
                } else {
                  JSONArray jsonArray = new JSONArray<>();
                  attr.forEach((k, value) -> jsonArray.add(k));
                  attr.put(EMPTY_STRING, jsonArray);
                  attr.putAll(cnt);
                  pObj.put(tagName, attr);
                }
              }
            }
          } else { //pNode
            if (cNode != null) {
              pNode.addElement(tagName, cNode);
            } else if (cnt == null) {
              pNode.addElement(tagName, attr);
            } else {
              if (attr == null) {
                pNode.addElement(tagName, cnt);
              } else {
                JSONArray jsonArray = new JSONArray<>();
                attr.forEach((k, value) -> jsonArray.add(k));
                attr.put(EMPTY_STRING, jsonArray);
                attr.putAll(cnt);
                pNode.addElement(tagName, attr);
              }
            }
          }
          // Returning at the end tag hands the reader back to the caller, positioned just after
          // this element.
          return;
        }
        case CHARACTERS:
          String text = reader.getText();
          if (state == CHARACTERS) {
            if (cNode != null) {
              cNode.addContent(text);
            } else {
              // Blank text is skipped once the element already holds children or text; other
              // pieces are concatenated under "_", so text split across several CHARACTERS events
              // stays whole.
              if (text.trim().isEmpty() && !cnt.isEmpty()) continue;
              cnt.put(UNDERSCORE_STRING, cnt.getOrDefault(UNDERSCORE_STRING, EMPTY_STRING) + text);
            }
          } else {
            state = CHARACTERS; //is content
            if (cNode != null) {
              cNode.addContent(text);
            } else {
              if (cnt == null) {
                cnt = new JSONObject<>(3);
              }
              // Whitespace is kept only as a placeholder. For <a>\n <b>1</b>\n</a>, the first
              // blank text is stored, then removed when b is added, and the last one is skipped,
              // leaving {"b":{"_":"1"}}.
              if (!text.trim().isEmpty()) cnt.put(UNDERSCORE_STRING, text);
              else if (cnt.isEmpty()) cnt.put(UNDERSCORE_STRING, text);
            }
          }
          break;
      }
    }
  }

  private static InputStream convertZipInputStreamToInputStream(ZipInputStream in) throws IOException {
    // IOUtils.copy reads until the ZipInputStream reports the end of the current entry, so each
    // returned stream holds only that entry's bytes.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IOUtils.copy(in, out);
    return new ByteArrayInputStream(out.toByteArray());
  }
}

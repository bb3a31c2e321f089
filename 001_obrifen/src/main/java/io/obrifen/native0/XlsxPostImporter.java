/*
 * Reads parts of an XLSX package straight from its zip bytes with StAX and adds to an already
 * loaded book what the main import leaves out: conditional formatting, custom table styles, tables
 * with their defined names, and a sheet-protection flag. Each import entry point maps sheet names
 * to worksheet parts through workbook.xml and its rels, falling back to xl/worksheets/sheetN.xml.
 * Worksheet XML is parsed only after the sheetData rows are cut away. Differential styles (dxfs)
 * from styles.xml become extra styles indexed by dxfId, and both the table-style path and the
 * conditional-formatting path use them. Two thread-local switches change how parts are read:
 * enableEntryCache/clearEntryCache unzip the package once and cache trimmed sheet tails, and
 * enableThemePalette/clearThemePalette resolve theme colors through the workbook's own theme
 * instead of a built-in table, so each enable belongs with its clear on the same thread. The
 * import entry points log failures instead of throwing them.
 */
package io.obrifen.native0;

import io.obrifen.model.CFIconImpl;
import io.obrifen.model.CellRegion;
import io.obrifen.model.SBook;
import io.obrifen.model.SBorder;
import io.obrifen.model.SBorderLine;
import io.obrifen.model.SCFValueObject;
import io.obrifen.model.SColor;
import io.obrifen.model.SConditionalFormattingRule;
import io.obrifen.model.SExtraStyle;
import io.obrifen.model.SFill;
import io.obrifen.model.SFont;
import io.obrifen.model.SIconSet;
import io.obrifen.model.SName;
import io.obrifen.model.SSheet;
import io.obrifen.model.STableStyle;
import io.obrifen.model.STableStyleElem;
import io.obrifen.model.STableStyleInfo;
import io.obrifen.model.SheetRegion;
import io.obrifen.model.impl.AbstractSheetAdv;
import io.obrifen.model.impl.BookImplRustAdv;
import io.obrifen.model.impl.BorderImpl;
import io.obrifen.model.impl.BorderLineImpl;
import io.obrifen.model.impl.CFValueObjectImpl;
import io.obrifen.model.impl.ColorImpl;
import io.obrifen.model.impl.ColorScaleImpl;
import io.obrifen.model.impl.ConditionalFormattingImpl;
import io.obrifen.model.impl.ConditionalFormattingRuleImpl;
import io.obrifen.model.impl.DataBarImpl;
import io.obrifen.model.impl.ExtraFillImpl;
import io.obrifen.model.impl.FontImpl;
import io.obrifen.model.impl.IconSetImpl;
import io.obrifen.model.impl.ImmutableExtraStyleImpl;
import io.obrifen.model.impl.TableColumnImpl;
import io.obrifen.model.impl.TableImpl;
import io.obrifen.model.impl.TableStyleElemImpl;
import io.obrifen.model.impl.TableStyleImpl;
import io.obrifen.model.impl.TableStyleInfoImpl;
import io.obrifen.range.impl.imexp.BookHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Post-import stages that read OOXML parts directly to rebuild table
 * registrations, conditional formatting, sheet protection and their shared
 * dxf/theme machinery.
 */
final class XlsxPostImporter {

	private static final Logger _log = LoggerFactory.getLogger(XlsxPostImporter.class);

	private XlsxPostImporter() {}

	/** Stax factory hardened against XXE: DTDs and external entities are
	 * disabled so untrusted workbook XML can't pull external resources during
	 * import. */
	private static XMLInputFactory newHardenedXmlInputFactory() {
		// With namespace awareness off, getLocalName returns the qualified name as written, for
		// example "x14:cfRule". That is why the parsers below compare names with isLocal or strip
		// prefixes themselves. Every reader in this file gets its factory here, so all of them
		// share these settings.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory;
	}

	// ---- Conditional Formatting ----

	/**
	 * Parses conditional formatting rules from the XLSX file and imports them
	 * into the book model.
	 */
	static void importConditionalFormattings(BookImplRustAdv book, byte[] xlsxData) {
		// The steps must stay in this order. The dxf cache is built first because pass B indexes
		// it by dxfId. The sheet-path map is needed to find each sheet's XML. Every entry is
		// collected before any is built, so the eager-registration decision can see the highest
		// dxfId across all sheets. An exception abandons the remaining work and is only logged, so
		// formats already attached in pass B stay in place.
		try {
			// 1. Parse dxfs from styles.xml and build their extra styles (index = dxfId)
			List<DxfStyle> dxfStyles = readDxfStyles(xlsxData);
			// Slot i holds the style for dxfId i. A slot is null when that dxf set no font, fill,
			// border or number format, and both uses below skip null slots.
			SExtraStyle[] dxfCache = new SExtraStyle[dxfStyles.size()];
			for (int i = 0; i < dxfStyles.size(); i++) {
				dxfCache[i] = dxfStyles.get(i).toExtraStyle(book);
			}

			// 2. Read sheet name -> XML path mapping from workbook.xml + rels
			Map<String, String> sheetRelMap = readSheetRelationships(xlsxData);

			// 3. Parse conditionalFormatting elements from each sheet XML (two-pass)
			//    Pass A: collect base + x14 entries. An x14 entry whose rules all carry
			//    an x14 id also found on a base rule of the same sheet (and no inline
			//    dxf) is a mirror of base CFs and is dropped.
			List<CfEntry> allCfs = new ArrayList<CfEntry>();
			// Highest dxfId named by any base rule on any sheet; -1 means no base rule named a
			// dxf. x14 rules are not counted: they are read separately and their dxfId stays at
			// the default -1.
			int maxDxfIdSeen = -1;
			for (int i = 0; i < book.getNumOfSheet(); i++) {
				SSheet sheet = book.getSheet(i);
				String sheetName = sheet.getSheetName();
				String sheetPath = sheetRelMap.get(sheetName);
				// A sheet missing from the workbook relationship map falls back to the
				// conventional part name for its position, so the third sheet (i = 2) reads
				// xl/worksheets/sheet3.xml.
				if (sheetPath == null) sheetPath = "xl/worksheets/sheet" + (i + 1) + ".xml";
				List<CfEntry> entries = readConditionalFormattings(xlsxData, sheetPath);
				// Collect base ids present on this sheet for the mirror check below
				Set<String> baseExtIds = new HashSet<String>();
				for (CfEntry e : entries) {
					// The readers do not know the sheet index, so it is stamped on each entry
					// here; pass B uses it to find the sheet again.
					e.sheetIndex = i;
					for (CfRuleEntry r : e.rules) {
						if (r.dxfId > maxDxfIdSeen) maxDxfIdSeen = r.dxfId;
						if (r.x14Id != null && !r.x14Id.isEmpty()) baseExtIds.add(r.x14Id);
					}
				}
				allCfs.addAll(entries);
				// x14 entries come from the same sheet tail. An entry is skipped as a mirror only
				// when all of its rules match base ids collected from this sheet, so ids from
				// other sheets never suppress an entry.
				List<CfEntry> x14Entries = readX14ConditionalFormattings(xlsxData, sheetPath);
				for (CfEntry e : x14Entries) {
					if (isPureX14Mirror(e, baseExtIds)) continue;
					e.sheetIndex = i;
					allCfs.add(e);
				}
			}

			// When a rule references a dxfId beyond the parsed dxfs, register all
			// parsed dxfs up front.
			boolean eagerRegister = maxDxfIdSeen >= dxfCache.length && dxfCache.length > 0;
			// Example: three parsed dxfs and a base rule naming dxfId 5 give 5 >= 3. All three
			// non-null styles are then added to the book in dxf order before any rule is built.
			// With no parsed dxfs nothing is registered. The rule naming 5 gets no style from the
			// cache and falls to the inline branch below.
			if (eagerRegister) {
				for (SExtraStyle es : dxfCache) {
					if (es != null) book.getOrAddExtraStyle(es);
				}
			}

			// Pass B: build runtime objects
			for (CfEntry entry : allCfs) {
				// Each entry becomes one ConditionalFormattingImpl for its sheet, with its regions
				// added before its rules.
				SSheet sheet = book.getSheet(entry.sheetIndex);
				ConditionalFormattingImpl cf = new ConditionalFormattingImpl(sheet);
				for (CellRegion region : entry.regions) {
					cf.addRegion(region);
				}
				for (CfRuleEntry rule : entry.rules) {
					// Type, priority and stopIfTrue are always set; they come out as EXPRESSION, 1
					// and false when their attributes were missing. The other fields are passed on
					// only when parsing filled them, so a null or false field means that setter is
					// never called.
					ConditionalFormattingRuleImpl cfRule = new ConditionalFormattingRuleImpl(cf);
					cfRule.setType(rule.type);
					cfRule.setPriority(rule.priority);
					cfRule.setStopIfTrue(rule.stopIfTrue);
					if (rule.operator != null) cfRule.setOperator(rule.operator);
					if (rule.timePeriod != null) cfRule.setTimePeriod(rule.timePeriod);
					// Empty formula text counts as absent. The third argument of
					// setEscapedFormulas is always null here, and the call is skipped when both
					// formulas are missing.
					String f1 = (rule.formula1 != null && !rule.formula1.isEmpty()) ? rule.formula1 : null;
					String f2 = (rule.formula2 != null && !rule.formula2.isEmpty()) ? rule.formula2 : null;
					if (f1 != null || f2 != null) {
						cfRule.setEscapedFormulas(f1, f2, null);
					}
					if (rule.text != null) cfRule.setText(rule.text);
					if (rule.rank != null) cfRule.setRank(rule.rank);
					if (rule.percent != null) cfRule.setPercent(rule.percent);
					if (rule.bottom != null) cfRule.setBottom(rule.bottom);
					if (rule.aboveAverage != null) cfRule.setAboveAverage(rule.aboveAverage);
					if (rule.equalAverage) cfRule.setEqualAverage(true);
					if (rule.stdDev != null) cfRule.setStandardDeviation(rule.stdDev);
					if (rule.iconSet != null) cfRule.setIconSet(rule.iconSet);
					if (rule.colorScale != null) cfRule.setColorScale(rule.colorScale);
					if (rule.dataBar != null) cfRule.setDataBar(rule.dataBar);

					// Prefer the referenced dxf; otherwise build the style from the inline x14 dxf.
					if (rule.dxfId >= 0 && rule.dxfId < dxfCache.length) {
						SExtraStyle extraStyle = dxfCache[rule.dxfId];
						if (extraStyle != null) {
							SExtraStyle registered = book.getOrAddExtraStyle(extraStyle);
							cfRule.setExtraStyle(registered);
						}
					} else if (rule.inlineX14Dxf != null) {
						// The inline dxf's colors were resolved when the sheet was parsed, so the
						// theme palette active at that time decides them, not the one active here.
						SExtraStyle extraStyle = rule.inlineX14Dxf.toExtraStyle(book);
						if (extraStyle != null) {
							SExtraStyle registered = book.getOrAddExtraStyle(extraStyle);
							cfRule.setExtraStyle(registered);
						}
					}
					cf.addRule(cfRule);
				}
				((AbstractSheetAdv) sheet).addConditionalFormatting(cf);
			}
		} catch (Exception e) {
			// One catch covers the whole import, so a single unreadable part stops conditional
			// formatting for every sheet not yet processed.
			_log.warn("Failed to import conditional formatting: {}", e.getMessage(), e);
		}
	}

	// ---- Sheet protection ----

	static void importSheetProtection(BookImplRustAdv book, byte[] xlsxData) {
		// Reads the workbook relationships again for its own path lookup. With the entry cache
		// enabled this needs no further unzipping. A sheet gets the placeholder only when its XML
		// has a sheetProtection element whose sheet attribute is "1" or "true".
		try {
			Map<String, String> sheetRelMap = readSheetRelationships(xlsxData);
			for (int i = 0; i < book.getNumOfSheet(); i++) {
				SSheet sheet = book.getSheet(i);
				// Only sniff the XML when the sheet isn't already flagged as protected.
				if (sheet.isProtected()) continue;
				String sheetPath = sheetRelMap.get(sheet.getSheetName());
				if (sheetPath == null) sheetPath = "xl/worksheets/sheet" + (i + 1) + ".xml";
				if (isSheetProtected(xlsxData, sheetPath)) {
					// Placeholder marker so isProtected() returns true; no real password is stored.
					sheet.setPassword("_protected_");
				}
			}
		} catch (Exception e) {
			_log.warn("Failed to import sheet protection: {}", e.getMessage(), e);
		}
	}

	/**
	 * Checks whether a sheet has protection enabled by looking for sheetProtection element.
	 */
	private static boolean isSheetProtected(byte[] xlsxData, String sheetPath) throws Exception {
		// The trimmed sheet tail is enough because worksheet XML places sheetProtection after
		// sheetData. A missing part yields false.
		byte[] sheetXml = readSheetTail(xlsxData, sheetPath);
		if (sheetXml == null) return false;
		// Quick check: scan for sheetProtection element
		String xmlStr = new String(sheetXml, StandardCharsets.UTF_8);
		// The substring test avoids building a StAX reader for sheets that cannot contain the
		// element. A match in other text only costs the full parse below.
		if (!xmlStr.contains("sheetProtection")) return false;

		// Use StAX to find the sheetProtection element and check sheet="1"
		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(sheetXml));
		try {
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String localName = reader.getLocalName();
					if ("sheetProtection".equals(localName)) {
						// Check the sheet attribute — if sheet="1" the sheet is protected
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							String attrName = reader.getAttributeLocalName(i);
							if ("sheet".equals(attrName)) {
								String val = reader.getAttributeValue(i);
								// The first sheetProtection element decides the result. "TRUE" in
								// any case counts as protected, and any other value, such as "0",
								// means unprotected.
								return "1".equals(val) || "true".equalsIgnoreCase(val);
							}
						}
						// sheetProtection without a sheet attribute: not protected
						return false;
					}
				}
			}
		} finally {
			reader.close();
		}
		return false;
	}

	/**
	 * Builds its own dxf cache from styles.xml instead of sharing the one from conditional
	 * formatting. Custom table styles are registered and the default style name set before any
	 * table part is read. One exception anywhere stops the rest of the sync and is only logged.
	 */
	static void importTablesAndStyles(BookImplRustAdv book, byte[] xlsxData) {
		try {
			// 0. Pre-parse dxfs and cache them as SExtraStyle
			List<DxfStyle> dxfStyles = readDxfStyles(xlsxData);
			SExtraStyle[] dxfCache = new SExtraStyle[dxfStyles.size()];
			for (int i = 0; i < dxfStyles.size(); i++) {
				dxfCache[i] = dxfStyles.get(i).toExtraStyle(book);
			}

			// 1. Parse custom tableStyle definitions and register them.
			List<TableStyleDef> styleDefs = readTableStyleDefs(xlsxData);
			String defaultTableStyle = readDefaultTableStyleName(xlsxData);
			// Each custom style becomes an STableStyle whose elements point at extra styles
			// registered in the book. A style with no usable elements still yields a style whose
			// elements are all null.
			for (TableStyleDef def : styleDefs) {
				STableStyle ts = buildTableStyle(book, def, dxfCache);
				if (ts != null) book.addTableStyle(ts);
			}
			// The default name is set only when styles.xml has a tableStyles element carrying
			// defaultTableStyle; otherwise the book's current default is left alone.
			if (defaultTableStyle != null) {
				book.setDefaultTableStyleName(defaultTableStyle);
			}

			// 2. Parse tables attached to sheets and register them + their Names
			Map<String, String> sheetRelMap = readSheetRelationships(xlsxData);
			for (int si = 0; si < book.getNumOfSheet(); si++) {
				SSheet sheet = book.getSheet(si);
				String sheetName = sheet.getSheetName();
				String sheetPath = sheetRelMap.get(sheetName);
				if (sheetPath == null) sheetPath = "xl/worksheets/sheet" + (si + 1) + ".xml";

				// Walk the sheet's rels to find all tablePart refs
				List<String> tablePaths = readSheetTablePaths(xlsxData, sheetPath);
				for (String tp : tablePaths) {
					TableDef tdef = readTableDef(xlsxData, tp);
					if (tdef == null) continue;
					registerTable(book, sheet, tdef);
				}
			}
		} catch (Exception e) {
			_log.warn("Post-import table sync: {}", e.getMessage(), e);
		}
	}

	/**
	 * Alias for {@link #importTablesAndStyles}.
	 */
	static void importTables(BookImplRustAdv book, byte[] xlsxData) {
		importTablesAndStyles(book, xlsxData);
	}

	// ---- Model holders ----

	private static final class TableStyleDef {
		/**
		 * A name is required: readTableStyleDefs drops any definition that ends without one.
		 */
		String name;
		/** element-type -> dxfId map (e.g. "wholeTable" -> 18). */
		final Map<String, Integer> elements = new LinkedHashMap<String, Integer>();
	}

	/**
	 * The defaults stand for absent attributes, as in the table schema: one header row and no
	 * totals row. The show flags and hasAutoFilter stay false unless the XML turns them on.
	 */
	private static final class TableDef {
		String name;
		String displayName;
		String ref;
		int headerRowCount = 1;
		int totalsRowCount = 0;
		boolean totalsRowShown; // schema attr totalsRowShown
		String styleName;
		boolean showFirstColumn, showLastColumn, showRowStripes, showColumnStripes;
		boolean hasAutoFilter;
		final List<String> columnNames = new ArrayList<String>();
	}

	// ============================================================
	// theme1.xml parsing
	// ============================================================

	private static Map<String, String> readWorkbookTheme(byte[] xlsxData) throws Exception {
		// Returns a map from spreadsheet theme index as a decimal string ("0".."11") to an
		// uppercase hex color, or an empty map when theme1.xml is absent. Only the first clrScheme
		// is read, because the loop stops at its end tag.
		Map<String, String> idx = new HashMap<String, String>();
		byte[] themeXml = readZipEntry(xlsxData, "xl/theme/theme1.xml");
		if (themeXml == null) return idx;

		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(themeXml));
		boolean inClrScheme = false;
		String currentSlot = null; // local name: dk1, lt1, dk2, lt2, accent1..6, hlink, folHlink
		int slotIndex = -1;
		// slots follows the DrawingML order from themeSlotIndex and is remapped to spreadsheet
		// order after parsing.
		String[] slots = new String[12];
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				// The theme's DrawingML elements carry a prefix ("a:clrScheme"); the reader is not namespace aware.
				String name = reader.getLocalName().substring(reader.getLocalName().indexOf(':') + 1);
				// Stripping through the first colon turns "a:clrScheme" into "clrScheme". A name
				// without a prefix is kept whole, because indexOf returns -1 and substring(0)
				// copies everything.
				if ("clrScheme".equals(name)) {
					inClrScheme = true;
					continue;
				}
				if (inClrScheme) {
					// A slot element such as dk1 arms capture. Its first srgbClr or sysClr child
					// supplies the value, and capture is then disarmed, so further color elements
					// are ignored until the next slot element.
					int slot = themeSlotIndex(name);
					if (slot >= 0) {
						currentSlot = name;
						slotIndex = slot;
						continue;
					}
					if (("srgbClr".equals(name) || "sysClr".equals(name)) && currentSlot != null) {
						String value;
						if ("sysClr".equals(name)) {
							// For system colors the lastClr attribute holds the concrete hex
							// value. Without it the slot stays null and is left out of the map.
							value = getAttr(reader, "lastClr");
						} else {
							value = getAttr(reader, "val");
						}
						if (value != null && slotIndex >= 0 && slotIndex < slots.length) {
							slots[slotIndex] = value.toUpperCase();
						}
						currentSlot = null;
						slotIndex = -1;
					}
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				if (isLocal(reader.getLocalName(), "clrScheme")) {
					inClrScheme = false;
					break;
				}
			}
		}
		reader.close();

		// SpreadsheetML ThemeColor index order differs from DrawingML slot order:
		// theme.xml colors are  [0]=dk1  [1]=lt1  [2]=dk2  [3]=lt2  [4..9]=accent1..6  [10]=hlink  [11]=folHlink
		// but spreadsheet uses [0]=lt1  [1]=dk1  [2]=lt2  [3]=dk2  [4..9]=accent1..6  [10]=hlink  [11]=folHlink
		// Let's map to the spreadsheet order so idx 0..11 match the spec:
		//   0 = lt1, 1 = dk1, 2 = lt2, 3 = dk2, 4 = accent1, 5 = accent2, ..., 9 = accent6,
		//   10 = hlink, 11 = folHlink.
		String[] spreadsheetOrder = new String[12];
		spreadsheetOrder[0] = slots[1]; // lt1 -> slots[1]
		spreadsheetOrder[1] = slots[0]; // dk1 -> slots[0]
		spreadsheetOrder[2] = slots[3]; // lt2 -> slots[3]
		spreadsheetOrder[3] = slots[2]; // dk2 -> slots[2]
		for (int i = 4; i < 12; i++) {
			spreadsheetOrder[i] = slots[i];
		}
		// Unfilled slots are omitted rather than stored as null, so a lookup for them returns null
		// and parseDxfColor falls back to resolveThemeColor.
		for (int i = 0; i < 12; i++) {
			if (spreadsheetOrder[i] != null) {
				idx.put(Integer.toString(i), spreadsheetOrder[i]);
			}
		}
		return idx;
	}

	/**
	 * The six DrawingML accent colors ({@code accent1..6}, no tint), in spec
	 * order, read from the theme1.xml {@code clrScheme}.
	 *
	 * @return the six {@code "#RRGGBB"} colors, or {@code null} if theme1.xml is missing or
	 *         an accent could not be read
	 */
	static List<String> readChartSeriesAccentColors(byte[] xlsxData) {
		// Separate from readWorkbookTheme: it keeps accent1..6 in DrawingML order, returns null
		// instead of falling back when one accent is missing, and turns every exception into null.
		try {
			byte[] themeXml = readZipEntry(xlsxData, "xl/theme/theme1.xml");
			if (themeXml == null) return null;
			XMLInputFactory factory = newHardenedXmlInputFactory();
			XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(themeXml));
			boolean inClrScheme = false;
			int currentAccent = -1; // 1..6 while reading that accent's color child
			String[] accents = new String[6];
			while (reader.hasNext()) {
				int ev = reader.next();
				if (ev == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if (isLocal(name, "clrScheme")) { inClrScheme = true; continue; }
					if (!inClrScheme) continue;
					// Example: inside clrScheme, "a:accent3" sets currentAccent to 3, and its
					// srgbClr child with val "a1b2c3" stores "A1B2C3" in accents[2]. Prefixes are
					// tolerated because isLocal is used throughout.
					int acc = accentIndex(name); // 1..6 for accent1..accent6
					if (acc >= 1) {
						currentAccent = acc;
					} else if (currentAccent >= 1 && (isLocal(name, "srgbClr") || isLocal(name, "sysClr"))) {
						String v = isLocal(name, "sysClr") ? getAttr(reader, "lastClr")
								: getAttr(reader, "val");
						if (v != null && !v.isEmpty()) accents[currentAccent - 1] = v.toUpperCase();
						currentAccent = -1;
					}
				} else if (ev == XMLStreamConstants.END_ELEMENT && isLocal(reader.getLocalName(), "clrScheme")) {
					break;
				}
			}
			reader.close();
			List<String> out = new ArrayList<String>(6);
			for (int i = 0; i < 6; i++) {
				// One missing accent discards the whole palette. On success each entry is "#"
				// followed by the stored uppercase value, e.g. "#A1B2C3".
				if (accents[i] == null || accents[i].isEmpty()) return null; // incomplete palette
				out.add("#" + accents[i]);
			}
			return out;
		} catch (Exception ignored) {
			return null; // best-effort
		}
	}

	/**
	 * Returns 1..6 for accent1..accent6, with or without a prefix, and -1 for anything else.
	 */
	private static int accentIndex(String name) {
		for (int i = 1; i <= 6; i++) {
			if (isLocal(name, "accent" + i)) return i;
		}
		return -1;
	}

	/**
	 * Position in theme1.xml clrScheme order. Names must already be unprefixed, as
	 * readWorkbookTheme passes them.
	 */
	private static int themeSlotIndex(String name) {
		switch (name) {
			case "dk1": return 0;
			case "lt1": return 1;
			case "dk2": return 2;
			case "lt2": return 3;
			case "accent1": return 4;
			case "accent2": return 5;
			case "accent3": return 6;
			case "accent4": return 7;
			case "accent5": return 8;
			case "accent6": return 9;
			case "hlink": return 10;
			case "folHlink": return 11;
			default: return -1;
		}
	}

	// ============================================================
	// tableStyles parsing
	// ============================================================

	private static List<TableStyleDef> readTableStyleDefs(byte[] xlsxData) throws Exception {
		// Scans only the tableStyles block of styles.xml and stops at its end tag. A
		// tableStyleElement missing type or dxfId, or with a non-numeric dxfId, is skipped. A
		// repeated type overwrites the earlier dxfId but keeps its first position in the map.
		List<TableStyleDef> result = new ArrayList<TableStyleDef>();
		byte[] stylesXml = readZipEntry(xlsxData, "xl/styles.xml");
		if (stylesXml == null) return result;

		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(stylesXml));
		boolean inTableStyles = false;
		TableStyleDef current = null;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				if ("tableStyles".equals(name)) {
					inTableStyles = true;
					continue;
				}
				if (!inTableStyles) continue;
				if ("tableStyle".equals(name)) {
					current = new TableStyleDef();
					current.name = getAttr(reader, "name");
				} else if (current != null && "tableStyleElement".equals(name)) {
					String type = getAttr(reader, "type");
					String dxfIdStr = getAttr(reader, "dxfId");
					if (type != null && dxfIdStr != null) {
						try {
							current.elements.put(type, Integer.parseInt(dxfIdStr));
						} catch (NumberFormatException ignored) {
						}
					}
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				if ("tableStyle".equals(name) && current != null) {
					// A style without a name attribute is discarded at its end tag, and its
					// elements are lost with it.
					if (current.name != null) {
						result.add(current);
					}
					current = null;
				} else if ("tableStyles".equals(name)) {
					inTableStyles = false;
					break;
				}
			}
		}
		reader.close();
		return result;
	}

	/**
	 * Reads styles.xml a second time and returns defaultTableStyle from the first tableStyles
	 * element. Returns null when the part, the element or the attribute is missing.
	 */
	private static String readDefaultTableStyleName(byte[] xlsxData) throws Exception {
		byte[] stylesXml = readZipEntry(xlsxData, "xl/styles.xml");
		if (stylesXml == null) return null;
		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(stylesXml));
		String value = null;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT && "tableStyles".equals(reader.getLocalName())) {
				value = getAttr(reader, "defaultTableStyle");
				break;
			}
		}
		reader.close();
		return value;
	}

	// ============================================================
	// tableStyle -> STableStyle
	// ============================================================

	private static STableStyle buildTableStyle(SBook book, TableStyleDef def, SExtraStyle[] dxfCache) {
		// Elements whose dxfId is out of range, or maps to a null cache slot, are left out of the
		// map, so the matching constructor argument below is null. Each element that is used has
		// its dxf registered in the book and takes font, fill and border from the registered
		// style; the number format is not carried over.
		Map<String, STableStyleElem> map = new HashMap<String, STableStyleElem>(13);
		for (Map.Entry<String, Integer> e : def.elements.entrySet()) {
			int dxfId = e.getValue();
			if (dxfId < 0 || dxfId >= dxfCache.length) continue;
			SExtraStyle src = dxfCache[dxfId];
			if (src == null) continue;
			SExtraStyle registered = book.getOrAddExtraStyle(src);
			// Only ExtraFillImpl fills are kept for table style elements.
			SFill fillForElem = registered.getFill();
			if (fillForElem != null && !(fillForElem instanceof ExtraFillImpl)) fillForElem = null;
			TableStyleElemImpl impl = new TableStyleElemImpl(
				registered.getFont(),
				fillForElem,
				registered.getBorder());
			map.put(e.getKey(), impl);
		}
		// Elements are looked up by their tableStyleElement type names, and any other type name in
		// the map is ignored. Every stripe size is passed as 1, since no size attribute is read.
		return new TableStyleImpl(def.name,
			map.get("wholeTable"),
			map.get("firstColumnStripe"), 1,
			map.get("secondColumnStripe"), 1,
			map.get("firstRowStripe"), 1,
			map.get("secondRowStripe"), 1,
			map.get("lastColumn"),
			map.get("firstColumn"),
			map.get("headerRow"),
			map.get("totalRow"),
			map.get("firstHeaderCell"),
			map.get("lastHeaderCell"),
			map.get("firstTotalCell"),
			map.get("lastTotalCell"));
	}

	// ============================================================
	// Sheet -> tables
	// ============================================================

	private static List<String> readSheetTablePaths(byte[] xlsxData, String sheetPath) throws Exception {
		// Works in two passes: it collects tablePart relationship ids from the sheet tail, then
		// resolves them through the sheet's .rels part. Results follow tablePart order, and an id
		// with no matching Relationship is skipped. Example: xl/worksheets/sheet1.xml reads
		// xl/worksheets/_rels/sheet1.xml.rels.
		List<String> paths = new ArrayList<String>();
		byte[] sheetXml = readSheetTail(xlsxData, sheetPath);
		if (sheetXml == null) return paths;

		// Collect rIds that point to tables
		List<String> rIds = new ArrayList<String>();
		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(sheetXml));
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT && "tablePart".equals(reader.getLocalName())) {
				String rId = getAttr(reader, "id");
				// Because namespace awareness is off, the attribute may be reported as "r:id"
				// instead of "id", so both spellings are tried.
				if (rId == null) rId = getAttr(reader, "r:id");
				if (rId != null) rIds.add(rId);
			}
		}
		reader.close();
		if (rIds.isEmpty()) return paths;

		// Resolve rIds against the sheet's .rels part
		String relsPath = sheetPath.replace("worksheets/", "worksheets/_rels/") + ".rels";
		byte[] relsXml = readZipEntry(xlsxData, relsPath);
		if (relsXml == null) return paths;

		Map<String, String> rIdToTarget = new HashMap<String, String>();
		reader = factory.createXMLStreamReader(new ByteArrayInputStream(relsXml));
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT && "Relationship".equals(reader.getLocalName())) {
				String id = getAttr(reader, "Id");
				String target = getAttr(reader, "Target");
				if (id != null && target != null) rIdToTarget.put(id, target);
			}
		}
		reader.close();

		for (String rId : rIds) {
			String target = rIdToTarget.get(rId);
			if (target == null) continue;
			// Targets are typically like "../tables/table1.xml" or "tables/table1.xml"
			String resolved = resolveRelTarget("xl/worksheets/", target);
			if (resolved != null) paths.add(resolved);
		}
		return paths;
	}

	/**
	 * Resolves a relationship Target (usually a relative path per OPC) against
	 * the directory containing the source part. Handles {@code ./} and {@code ../}
	 * segments. Absolute paths (starting with {@code /}) are treated as relative
	 * to the package root. Returns {@code null} if the relative path escapes the root.
	 */
	private static String resolveRelTarget(String baseDir, String target) {
		// Example: base "xl/worksheets/" and target "./../tables/t2.xml" split into pieces [xl,
		// worksheets]. The leading "./" is removed, and one "../" leaves baseLen 1, giving
		// "xl/tables/t2.xml". A third "../" would find baseLen 0 and return null. Dot segments
		// that appear after a plain segment are copied through literally.
		if (target.startsWith("/")) return target.substring(1);
		String base = baseDir.endsWith("/") ? baseDir : baseDir + "/";
		// Split base into segments, drop trailing empty.
		String[] basePieces = base.split("/");
		int baseLen = basePieces.length;
		if (baseLen > 0 && basePieces[baseLen - 1].isEmpty()) baseLen--;
		String t = target;
		// Pop "./" segments and apply "../" drops.
		while (t.startsWith("./")) t = t.substring(2);
		while (t.startsWith("../")) {
			if (baseLen <= 0) return null;
			baseLen--;
			t = t.substring(3);
			while (t.startsWith("./")) t = t.substring(2);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < baseLen; i++) sb.append(basePieces[i]).append('/');
		sb.append(t);
		return sb.toString();
	}

	/**
	 * Collects attributes from the table, tableColumn, autoFilter and tableStyleInfo elements
	 * wherever they appear in the part. Returns null when the part is missing or the table element
	 * lacks name or ref.
	 */
	private static TableDef readTableDef(byte[] xlsxData, String tablePath) throws Exception {
		byte[] xml = readZipEntry(xlsxData, tablePath);
		if (xml == null) return null;
		TableDef def = new TableDef();
		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(xml));
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				if ("table".equals(name)) {
					def.name = getAttr(reader, "name");
					def.displayName = getAttr(reader, "displayName");
					if (def.displayName == null) def.displayName = def.name;
					def.ref = getAttr(reader, "ref");
					String hr = getAttr(reader, "headerRowCount");
					// A non-numeric count keeps the default of 1 header row or 0 totals rows.
					if (hr != null) { try { def.headerRowCount = Integer.parseInt(hr); } catch (NumberFormatException ignored) {} }
					String tr = getAttr(reader, "totalsRowCount");
					if (tr != null) { try { def.totalsRowCount = Integer.parseInt(tr); } catch (NumberFormatException ignored) {} }
					String trs = getAttr(reader, "totalsRowShown");
					def.totalsRowShown = "1".equals(trs) || "true".equalsIgnoreCase(trs);
				} else if ("autoFilter".equals(name)) {
					def.hasAutoFilter = true;
				} else if ("tableColumn".equals(name)) {
					String n = getAttr(reader, "name");
					if (n != null) def.columnNames.add(n);
				} else if ("tableStyleInfo".equals(name)) {
					def.styleName = getAttr(reader, "name");
					// Only the exact value "1" turns a show flag on. An absent attribute, or any
					// other value, leaves it false.
					def.showFirstColumn = "1".equals(getAttr(reader, "showFirstColumn"));
					def.showLastColumn = "1".equals(getAttr(reader, "showLastColumn"));
					def.showRowStripes = "1".equals(getAttr(reader, "showRowStripes"));
					def.showColumnStripes = "1".equals(getAttr(reader, "showColumnStripes"));
				}
			}
		}
		reader.close();
		if (def.name == null || def.ref == null) return null;
		return def;
	}

	private static void registerTable(BookImplRustAdv book, SSheet sheet, TableDef def) {
		try {
			// Builds the runtime table from ref, adds columns in XML order, attaches the table to
			// the sheet, then creates its defined name and finally adds it to the book. A failure
			// before sheet.addTable, such as an unparsable ref, adds the table nowhere.
			CellRegion region = new CellRegion(def.ref);
			SheetRegion sr = new SheetRegion(sheet, region);
			// The constructor takes column stripes first, then row stripes, then first and last
			// column, which is not the order of the fields in TableDef.
			STableStyleInfo info = new TableStyleInfoImpl(def.styleName,
				def.showColumnStripes, def.showRowStripes,
				def.showFirstColumn, def.showLastColumn);
			TableImpl table = new TableImpl(book, def.name, def.displayName, sr,
				def.headerRowCount, def.totalsRowCount, info, def.totalsRowShown);
			for (String colName : def.columnNames) {
				table.addColumn(new TableColumnImpl(colName));
			}
			if (def.hasAutoFilter) table.enableAutoFilter(true);
			sheet.addTable(table);
			// Register the table name + add to book
			try {
				// The name step has its own catch, so a failing name is logged while the table
				// still reaches book.addTable.
				SName named = book.createTableName(table);
				// The name refers to the table's data region as returned by getDataRegion. When
				// that is null, the name is created but no formula is set.
				SheetRegion dataRgn = table.getDataRegion();
				if (dataRgn != null) {
					named.setRefersToFormula(dataRgn.getReferenceString());
				}
			} catch (Exception ne) {
				_log.warn("Failed to register name for table {}: {}", def.name, ne.getMessage(), ne);
			}
			book.addTable(table);
		} catch (Exception e) {
			_log.warn("Failed to register table {}: {}", def.name, e.getMessage(), e);
		}
	}

	// ============================================================
	// dxfs -> SExtraStyle
	// ============================================================

	/** Pre-parsed representation of a dxf entry in styles.xml. */
	private static class DxfStyle {
		/**
		 * Each override flag records that the dxf mentioned an attribute, separately from its
		 * value, so an explicit b val="0" survives as an override to non-bold. heightPoints starts
		 * at 11 but reaches the font only when overrideHeight is set. Color fields hold hex
		 * strings whose theme and tint were already resolved by parseDxfColor.
		 */
		boolean overrideName;
		String fontName;
		boolean overrideColor;
		String fontColor;
		boolean overrideBold;
		boolean bold;
		boolean overrideItalic;
		boolean italic;
		boolean overrideStrikeout;
		boolean strikeout;
		boolean overrideUnderline;
		SFont.Underline underline = SFont.Underline.NONE;
		boolean overrideHeight;
		int heightPoints = 11;
		// fill
		boolean hasFill;
		/**
		 * The raw patternType is kept here and converted by mapPattern when the fill is built. An
		 * unknown or missing value gives a null pattern.
		 */
		String fillPatternType; // raw attr
		String fillFgColor;
		String fillBgColor;
		// numFmt
		String numFmt;
		// border
		boolean hasBorder;
		BorderSide borderLeft, borderRight, borderTop, borderBottom, borderDiagonal;

		SExtraStyle toExtraStyle(SBook book) {
			// Returns null when the dxf yields no font, fill, border or number format. Callers
			// store that null in their dxf cache and skip it.
			SFont font = buildFont();
			SFill fill = buildFill();
			SBorder border = buildBorder();
			if (font == null && fill == null && border == null && numFmt == null) return null;
			return new ImmutableExtraStyleImpl(font, fill, border, numFmt);
		}

		private SFont buildFont() {
			// Returns null only when no override flag is set and there is no color and no true
			// bold, italic or strike value. Properties are then copied only where their override
			// flag is set, and a name or color override without a value is skipped.
			if (!overrideName && !overrideColor && !overrideBold && !overrideItalic
				&& !overrideStrikeout && !overrideUnderline && !overrideHeight
				&& fontColor == null && !bold && !italic && !strikeout) return null;
			FontImpl fi = new FontImpl();
			if (overrideName && fontName != null) { fi.setOverrideName(true); fi.setName(fontName); }
			// Bold becomes a weight: true gives BOLD, and an explicit false gives NORMAL.
			if (overrideBold) { fi.setOverrideBold(true); fi.setBoldweight(bold ? SFont.Boldweight.BOLD : SFont.Boldweight.NORMAL); }
			if (overrideItalic) { fi.setOverrideItalic(true); fi.setItalic(italic); }
			if (overrideStrikeout) { fi.setOverrideStrikeout(true); fi.setStrikeout(strikeout); }
			if (overrideUnderline) { fi.setOverrideUnderline(true); fi.setUnderline(underline); }
			if (overrideHeight) { fi.setOverrideHeightPoints(true); fi.setHeightPoints(heightPoints); }
			if (overrideColor && fontColor != null) { fi.setOverrideColor(true); fi.setColor(new ColorImpl(fontColor)); }
			return fi;
		}

		private SFill buildFill() {
			// A fill element with no patternFill child still produces an ExtraFillImpl, with a
			// null pattern and null colors.
			if (!hasFill) return null;
			SFill.FillPattern pattern = mapPattern(fillPatternType);
			SColor fg = fillFgColor == null ? null : new ColorImpl(fillFgColor);
			SColor bg = fillBgColor == null ? null : new ColorImpl(fillBgColor);
			return new ExtraFillImpl(pattern, fg, bg);
		}

		private SBorder buildBorder() {
			if (!hasBorder) return null;
			SBorderLine left = toBorderLine(borderLeft);
			SBorderLine right = toBorderLine(borderRight);
			SBorderLine top = toBorderLine(borderTop);
			SBorderLine bottom = toBorderLine(borderBottom);
			SBorderLine diagonal = toBorderLine(borderDiagonal);
			// BorderImpl takes the sides as left, top, right, bottom, diagonal, which is not the
			// field order here. The last two arguments are always null.
			return new BorderImpl(left, top, right, bottom, diagonal, null, null);
		}

		private static SBorderLine toBorderLine(BorderSide side) {
			// A side with no style, or style NONE, gives no line even when it has a color. A
			// styled side without a color is drawn black.
			if (side == null || side.style == null || side.style == SBorder.BorderType.NONE) return null;
			SColor color = side.color != null ? new ColorImpl(side.color) : ColorImpl.BLACK;
			return new BorderLineImpl(side.style, color);
		}
	}

	/**
	 * The object is shared by reference: the parser hands it to the DxfStyle when the side opens
	 * and fills in its color afterwards.
	 */
	private static class BorderSide {
		SBorder.BorderType style;
		String color; // RGB hex
	}

	/**
	 * Parses all {@code <dxf>} entries in styles.xml using StAX and returns them
	 * as a flat list. Index = dxfId. Colors are returned as a 6-char RRGGBB hex string.
	 */
	private static List<DxfStyle> readDxfStyles(byte[] xlsxData) throws Exception {
		// A flat state machine over styles.xml. inDxfs and inDxf gate everything, and the fill,
		// patternFill, font and border flags decide which parent an element such as color belongs
		// to. Each dxf is appended at its end tag in document order, and every dxf that starts is
		// appended, so list position equals dxfId.
		List<DxfStyle> result = new ArrayList<DxfStyle>();
		byte[] stylesXml = readZipEntry(xlsxData, "xl/styles.xml");
		if (stylesXml == null) return result;

		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(stylesXml));
		boolean inDxfs = false;
		boolean inDxf = false;
		boolean inFill = false;
		boolean inPatternFill = false;
		boolean inFont = false;
		boolean inBorder = false;
		BorderSide currentSide = null;
		String currentSideName = null;
		DxfStyle current = null;

		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				// Elements before dxfs, such as the fonts and fills of cell formats, are ignored,
				// because none of the branches below run until dxfs has started.
				if ("dxfs".equals(name)) { inDxfs = true; continue; }
				if (!inDxfs) continue;
				if ("dxf".equals(name)) {
					inDxf = true;
					current = new DxfStyle();
					continue;
				}
				if (!inDxf) continue;
				if ("fill".equals(name)) {
					inFill = true;
					if (current != null) current.hasFill = true;
					continue;
				}
				if (inFill && "patternFill".equals(name)) {
					inPatternFill = true;
					if (current != null) current.fillPatternType = getAttr(reader, "patternType");
					continue;
				}
				if (inPatternFill && "fgColor".equals(name)) {
					if (current != null) current.fillFgColor = parseDxfColor(reader);
					continue;
				}
				if (inPatternFill && "bgColor".equals(name)) {
					if (current != null) current.fillBgColor = parseDxfColor(reader);
					continue;
				}
				// A color inside patternFill is caught earlier only as fgColor or bgColor. A plain
				// color element reaches the font branch only while inFont is set.
				if ("font".equals(name)) {
					inFont = true;
					continue;
				}
				if (inFont && "b".equals(name)) {
					// b, i and strike without val mean true. A val of "0" or "false" records an
					// explicit false override.
					if (current != null) { current.overrideBold = true; current.bold = boolAttr(reader, "val", true); }
					continue;
				}
				if (inFont && "i".equals(name)) {
					if (current != null) { current.overrideItalic = true; current.italic = boolAttr(reader, "val", true); }
					continue;
				}
				if (inFont && "strike".equals(name)) {
					if (current != null) { current.overrideStrikeout = true; current.strikeout = boolAttr(reader, "val", true); }
					continue;
				}
				// A u element without val means single underline, per toUnderline.
				if (inFont && "u".equals(name)) {
					if (current != null) {
						current.overrideUnderline = true;
						String val = getAttr(reader, "val");
						current.underline = toUnderline(val);
					}
					continue;
				}
				if (inFont && "color".equals(name)) {
					if (current != null) {
						String c = parseDxfColor(reader);
						if (c != null) { current.overrideColor = true; current.fontColor = c; }
					}
					continue;
				}
				if (inFont && "sz".equals(name)) {
					if (current != null) {
						String val = getAttr(reader, "val");
						if (val != null) {
							// Font size is truncated to whole points, so "10.5" becomes 10.
							try { current.overrideHeight = true; current.heightPoints = (int) Double.parseDouble(val); }
							catch (NumberFormatException ignored) {}
						}
					}
					continue;
				}
				if (inFont && "name".equals(name)) {
					if (current != null) {
						String val = getAttr(reader, "val");
						if (val != null) { current.overrideName = true; current.fontName = val; }
					}
					continue;
				}
				if ("numFmt".equals(name)) {
					if (current != null) {
						String code = getAttr(reader, "formatCode");
						if (code != null) current.numFmt = code;
					}
					continue;
				}
				if ("border".equals(name)) {
					inBorder = true;
					if (current != null) current.hasBorder = true;
					continue;
				}
				// Side tags include vertical and horizontal. They are tracked so that their color
				// child is consumed, but assignBorderSide stores neither on the dxf.
				if (inBorder && (isBorderSideTag(name))) {
					currentSide = new BorderSide();
					currentSideName = name;
					String style = getAttr(reader, "style");
					currentSide.style = toBorderType(style);
					// The side is attached before its color child is read, and the later color
					// assignment reaches the dxf through the shared object.
					if (current != null) assignBorderSide(current, name, currentSide);
					continue;
				}
				// A color under an open border side lands here. Font colors never do, because the
				// font branch above matches first while inFont is set.
				if (currentSide != null && "color".equals(name)) {
					currentSide.color = parseDxfColor(reader);
					continue;
				}
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				if ("dxfs".equals(name)) { inDxfs = false; continue; }
				if ("dxf".equals(name) && inDxf) {
					inDxf = false;
					if (current != null) result.add(current);
					current = null;
					continue;
				}
				if ("fill".equals(name)) { inFill = false; continue; }
				if ("patternFill".equals(name)) { inPatternFill = false; continue; }
				if ("font".equals(name)) { inFont = false; continue; }
				if ("border".equals(name)) { inBorder = false; continue; }
				// Closing the current side stops later color elements from being attributed to it.
				if (name.equals(currentSideName)) { currentSide = null; currentSideName = null; continue; }
			}
		}
		reader.close();
		return result;
	}

	private static boolean isBorderSideTag(String name) {
		return "left".equals(name) || "right".equals(name) || "top".equals(name)
			|| "bottom".equals(name) || "diagonal".equals(name)
			|| "vertical".equals(name) || "horizontal".equals(name);
	}

	/**
	 * Side names must be unprefixed; the x14 parser strips "x14:" before calling. vertical,
	 * horizontal and unknown names fall to default and are not stored.
	 */
	private static void assignBorderSide(DxfStyle dxf, String side, BorderSide value) {
		switch (side) {
			case "left": dxf.borderLeft = value; break;
			case "right": dxf.borderRight = value; break;
			case "top": dxf.borderTop = value; break;
			case "bottom": dxf.borderBottom = value; break;
			case "diagonal": dxf.borderDiagonal = value; break;
			default: break;
		}
	}

	/**
	 * Precedence is rgb, then theme, then auto, and a tint applies to rgb and theme results but
	 * not to auto. Example: rgb="FF336699" becomes "336699" before tinting, and theme="5" is
	 * looked up in the thread palette and then in the built-in table. auto="1" yields "000000".
	 * With none of these attributes the result is null.
	 */
	private static String parseDxfColor(XMLStreamReader reader) {
		String rgb = getAttr(reader, "rgb");
		String tintStr = getAttr(reader, "tint");
		if (rgb != null) {
			// rgb might be 8-char ARGB or 6-char RGB
			String hex = stripAlpha(rgb);
			return applyTint(hex, tintStr);
		}
		String theme = getAttr(reader, "theme");
		if (theme != null) {
			// A palette that exists but lacks this index returns null here, which the next block
			// turns into the built-in lookup. Without a palette the built-in table is used
			// directly.
			String resolved = THREAD_THEMES.get() != null
				? THREAD_THEMES.get().get(theme) : resolveThemeColor(theme);
			if (resolved == null) {
				// Fallback: hardcoded map of default theme colors
				resolved = resolveThemeColor(theme);
			}
			if (resolved != null) {
				return applyTint(stripAlpha(resolved), tintStr);
			}
		}
		// Auto colors resolve to black.
		String auto = getAttr(reader, "auto");
		if ("1".equals(auto) || "true".equalsIgnoreCase(auto)) return "000000";
		return null;
	}

	// Thread-local theme palette, set by enableThemePalette when theme1.xml is
	// parseable; otherwise resolveThemeColor's hardcoded map is used.
	private static final ThreadLocal<Map<String, String>> THREAD_THEMES = new ThreadLocal<Map<String, String>>();

	/**
	 * Affects only parsing on the calling thread and stays active until clearThemePalette. A
	 * missing, empty or unreadable theme leaves any palette already set on this thread in place.
	 */
	static void enableThemePalette(byte[] xlsxData) {
		try {
			Map<String, String> themePalette = readWorkbookTheme(xlsxData);
			if (themePalette != null && !themePalette.isEmpty()) THREAD_THEMES.set(themePalette);
		} catch (Exception ignored) {}
	}

	static void clearThemePalette() {
		THREAD_THEMES.remove();
	}

	/**
	 * Applies an OOXML tint (-1.0..1.0) to a 6-char RRGGBB hex color using
	 * {@link BookHelper#getRgbWithTint}.
	 */
	private static String applyTint(String hex, String tintStr) {
		// Expects at least six hex digits. A missing, empty, unparsable or zero tint returns the
		// input unchanged. Example: "80FF00" with tint 0.5 builds the bytes 0xFF, 0x80, 0xFF, 0x00
		// and passes them to getRgbWithTint. Each returned byte is written as two uppercase hex
		// digits, zero-padded so that 0x0A becomes "0A".
		if (hex == null) return null;
		if (tintStr == null || tintStr.isEmpty()) return hex;
		double tint;
		try {
			tint = Double.parseDouble(tintStr);
		} catch (NumberFormatException e) {
			return hex;
		}
		if (tint == 0d) return hex;
		byte[] argb = new byte[] {
			(byte) 0xFF,
			(byte) Integer.parseInt(hex.substring(0, 2), 16),
			(byte) Integer.parseInt(hex.substring(2, 4), 16),
			(byte) Integer.parseInt(hex.substring(4, 6), 16)
		};
		byte[] tinted = BookHelper.getRgbWithTint(argb, tint);
		StringBuilder sb = new StringBuilder(6);
		for (byte b : tinted) {
			String h = Integer.toHexString(b & 0xFF);
			if (h.length() == 1) sb.append('0');
			sb.append(h);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Only an 8-character value loses its first two characters, so "FF336699" becomes "336699".
	 * Any other length passes through unchanged.
	 */
	private static String stripAlpha(String argb) {
		if (argb == null) return null;
		if (argb.length() == 8) return argb.substring(2);
		return argb;
	}

	/**
	 * A missing attribute gives defaultVal. Only "0" and "false" (any case) give false, so any
	 * other text, even "no", counts as true.
	 */
	private static boolean boolAttr(XMLStreamReader reader, String attr, boolean defaultVal) {
		String v = getAttr(reader, attr);
		if (v == null) return defaultVal;
		return !("0".equals(v) || "false".equalsIgnoreCase(v));
	}

	/**
	 * A missing val means single underline, while an unrecognised value falls to NONE.
	 */
	private static SFont.Underline toUnderline(String val) {
		if (val == null) return SFont.Underline.SINGLE; // default per schema
		switch (val) {
			case "single": return SFont.Underline.SINGLE;
			case "double": return SFont.Underline.DOUBLE;
			case "singleAccounting": return SFont.Underline.SINGLE_ACCOUNTING;
			case "doubleAccounting": return SFont.Underline.DOUBLE_ACCOUNTING;
			case "none":
			default: return SFont.Underline.NONE;
		}
	}

	/**
	 * Missing or unrecognised styles become NONE, which toBorderLine treats as no line.
	 */
	private static SBorder.BorderType toBorderType(String style) {
		if (style == null) return SBorder.BorderType.NONE;
		switch (style) {
			case "thin": return SBorder.BorderType.THIN;
			case "medium": return SBorder.BorderType.MEDIUM;
			case "thick": return SBorder.BorderType.THICK;
			case "dashed": return SBorder.BorderType.DASHED;
			case "dotted": return SBorder.BorderType.DOTTED;
			case "double": return SBorder.BorderType.DOUBLE;
			case "hair": return SBorder.BorderType.HAIR;
			case "mediumDashed": return SBorder.BorderType.MEDIUM_DASHED;
			case "dashDot": return SBorder.BorderType.DASH_DOT;
			case "mediumDashDot": return SBorder.BorderType.MEDIUM_DASH_DOT;
			case "dashDotDot": return SBorder.BorderType.DASH_DOT_DOT;
			case "mediumDashDotDot": return SBorder.BorderType.MEDIUM_DASH_DOT_DOT;
			case "slantDashDot": return SBorder.BorderType.SLANTED_DASH_DOT;
			case "none":
			default: return SBorder.BorderType.NONE;
		}
	}

	/**
	 * Unknown and missing values give null rather than a NONE constant, and ExtraFillImpl receives
	 * that null.
	 */
	private static SFill.FillPattern mapPattern(String patternType) {
		if (patternType == null) return null;
		switch (patternType) {
			case "none": return SFill.FillPattern.NONE;
			case "solid": return SFill.FillPattern.SOLID;
			case "mediumGray": return SFill.FillPattern.MEDIUM_GRAY;
			case "darkGray": return SFill.FillPattern.DARK_GRAY;
			case "lightGray": return SFill.FillPattern.LIGHT_GRAY;
			case "darkHorizontal": return SFill.FillPattern.DARK_HORIZONTAL;
			case "darkVertical": return SFill.FillPattern.DARK_VERTICAL;
			case "darkDown": return SFill.FillPattern.DARK_DOWN;
			case "darkUp": return SFill.FillPattern.DARK_UP;
			case "darkGrid": return SFill.FillPattern.DARK_GRID;
			case "darkTrellis": return SFill.FillPattern.DARK_TRELLIS;
			case "lightHorizontal": return SFill.FillPattern.LIGHT_HORIZONTAL;
			case "lightVertical": return SFill.FillPattern.LIGHT_VERTICAL;
			case "lightDown": return SFill.FillPattern.LIGHT_DOWN;
			case "lightUp": return SFill.FillPattern.LIGHT_UP;
			case "lightGrid": return SFill.FillPattern.LIGHT_GRID;
			case "lightTrellis": return SFill.FillPattern.LIGHT_TRELLIS;
			case "gray125": return SFill.FillPattern.GRAY125;
			case "gray0625": return SFill.FillPattern.GRAY0625;
			default: return null;
		}
	}

	/** Best-effort theme index → ARGB using the default Office theme colors. */
	private static String resolveThemeColor(String themeIndex) {
		// Covers only indexes "0" through "9", each mapped to a fixed ARGB string. "10", "11" and
		// anything else return null, and parseDxfColor then moves on to the auto check.
		switch (themeIndex) {
			case "0": return "FFFFFFFF";
			case "1": return "FF000000";
			case "2": return "FFE7E6E6";
			case "3": return "FF44546A";
			case "4": return "FF4472C4";
			case "5": return "FFED7D31";
			case "6": return "FFA5A5A5";
			case "7": return "FFFFC000";
			case "8": return "FF5B9BD5";
			case "9": return "FF70AD47";
			default: return null;
		}
	}

	// ============================================================
	// sheet -> relative path mapping
	// ============================================================

	private static Map<String, String> readSheetRelationships(byte[] xlsxData) throws Exception {
		// Joins the sheet elements of workbook.xml (name plus relationship id) with the
		// Relationship targets in workbook.xml.rels. Returns an empty map when either part is
		// missing. A sheet whose id has no Relationship is left out, and callers fall back to the
		// sheetN name. The map keeps workbook sheet order.
		Map<String, String> nameToPath = new LinkedHashMap<String, String>();
		// 1. Read xl/workbook.xml to find sheet name -> r:id mapping
		byte[] wbXml = readZipEntry(xlsxData, "xl/workbook.xml");
		if (wbXml == null) return nameToPath;
		List<String[]> sheets = new ArrayList<String[]>(); // [name, rId]
		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(wbXml));
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT && "sheet".equals(reader.getLocalName())) {
				String name = null;
				String rId = null;
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					String attrName = reader.getAttributeLocalName(i);
					// The id attribute is matched as "id" or "r:id", because a reader that is not
					// namespace aware may report the prefix as part of the name.
					if ("name".equals(attrName)) name = reader.getAttributeValue(i);
					else if ("id".equals(attrName) || "r:id".equals(attrName)) rId = reader.getAttributeValue(i);
				}
				if (name != null && rId != null) sheets.add(new String[]{name, rId});
			}
		}
		reader.close();

		// 2. Read xl/_rels/workbook.xml.rels for rId -> Target
		byte[] relsXml = readZipEntry(xlsxData, "xl/_rels/workbook.xml.rels");
		if (relsXml == null) return nameToPath;
		Map<String, String> rIdToTarget = new HashMap<String, String>();
		reader = factory.createXMLStreamReader(new ByteArrayInputStream(relsXml));
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT && "Relationship".equals(reader.getLocalName())) {
				String id = getAttr(reader, "Id");
				String target = getAttr(reader, "Target");
				if (id != null && target != null) rIdToTarget.put(id, target);
			}
		}
		reader.close();

		// 3. Combine: name -> zip entry path
		for (String[] s : sheets) {
			String target = rIdToTarget.get(s[1]);
			if (target == null) continue;
			// Relative targets (e.g. "worksheets/sheet1.xml") are under xl/; absolute
			// targets are package-root paths, and zip entry names have no leading slash.
			target = target.startsWith("/") ? target.substring(1) : "xl/" + target;
			// Example: "worksheets/sheet2.xml" becomes "xl/worksheets/sheet2.xml", and so does
			// "/xl/worksheets/sheet2.xml". If a sheet name repeats, the last target wins.
			nameToPath.put(s[0], target);
		}
		return nameToPath;
	}

	// ============================================================
	// conditionalFormatting
	// ============================================================

	private static class CfEntry {
		/**
		 * importConditionalFormattings sets sheetIndex after parsing; the readers fill only
		 * regions and rules.
		 */
		int sheetIndex;
		List<CellRegion> regions = new ArrayList<CellRegion>();
		List<CfRuleEntry> rules = new ArrayList<CfRuleEntry>();
	}

	private static class CfRuleEntry {
		/**
		 * The defaults stand for absent attributes: EXPRESSION type, priority 1, and dxfId -1 for
		 * no dxf. Boxed fields stay null when absent, so only attributes that appeared are passed
		 * to the runtime rule.
		 */
		SConditionalFormattingRule.RuleType type = SConditionalFormattingRule.RuleType.EXPRESSION;
		SConditionalFormattingRule.RuleOperator operator;
		SConditionalFormattingRule.RuleTimePeriod timePeriod;
		int priority = 1;
		boolean stopIfTrue;
		int dxfId = -1;
		String formula1;
		String formula2;
		String text;
		IconSetImpl iconSet;
		ColorScaleImpl colorScale;
		DataBarImpl dataBar;
		// TOP_10 / ABOVE_AVERAGE / DUPLICATE_VALUES / UNIQUE_VALUES extras
		Long rank;
		Boolean percent;
		Boolean bottom;
		Boolean aboveAverage;
		boolean equalAverage;
		Integer stdDev;
		// x14 id linking a base <cfRule> with its mirror <x14:cfRule> in the sheet <extLst>.
		String x14Id;
		// Inline <x14:dxf> inside an <x14:cfRule>; used when the rule has no valid dxfId.
		boolean hasX14Dxf;
		/**
		 * hasX14Dxf is set together with inlineX14Dxf, and it is the flag isPureX14Mirror checks.
		 */
		DxfStyle inlineX14Dxf;
	}

	/**
	 * Per-thread cache of raw zip entries, so parts read several times (e.g.
	 * {@code xl/styles.xml}) are decompressed once. Keys are the zip entry
	 * names. Activated by {@link #enableEntryCache(byte[])} and cleared by
	 * {@link #clearEntryCache()}.
	 *
	 * <p>Entries under {@code xl/media/} and {@code xl/embeddings/} are not cached.
	 */
	private static final ThreadLocal<Map<String, byte[]>> ENTRY_CACHE = new ThreadLocal<Map<String, byte[]>>();

	/**
	 * Unzips every entry except media and embeddings into a fresh map and starts an empty
	 * sheet-tail cache. Until clearEntryCache runs on this thread, readZipEntry answers only from
	 * this map and ignores its zip argument, so later calls must pass these same bytes. An entry
	 * name that appears twice keeps the later copy.
	 */
	static void enableEntryCache(byte[] zip) throws Exception {
		Map<String, byte[]> cache = new HashMap<String, byte[]>(128);
		try (ZipInputStream zis = new ZipInputStream(
				new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				if (name.startsWith("xl/media/") || name.startsWith("xl/embeddings/")) continue;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int n;
				while ((n = zis.read(buf)) > 0) bos.write(buf, 0, n);
				cache.put(name, bos.toByteArray());
			}
		}
		ENTRY_CACHE.set(cache);
		// Starting the tail cache here ties its lifetime to the entry cache; without
		// enableEntryCache, readSheetTail caches nothing.
		SHEET_TAIL_CACHE.set(new HashMap<String, byte[]>(8));
	}

	static void clearEntryCache() {
		ENTRY_CACHE.remove();
		SHEET_TAIL_CACHE.remove();
	}

	private static byte[] readZipEntry(byte[] zip, String entryPath) throws Exception {
		// With the cache active, the zip bytes are ignored and a name not in the map, including
		// any media or embeddings entry, returns null at once. Otherwise the archive is scanned
		// from the start on every call, and the first entry whose name is exactly equal is
		// returned.
		Map<String, byte[]> cache = ENTRY_CACHE.get();
		if (cache != null) return cache.get(entryPath);
		try (ZipInputStream zis = new ZipInputStream(
				new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.getName().equals(entryPath)) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = zis.read(buf)) > 0) bos.write(buf, 0, n);
					return bos.toByteArray();
				}
			}
		}
		return null;
	}

	// Per-thread cache of trimmed sheet XML tails (everything after </sheetData>,
	// re-wrapped with the worksheet root tag). Populated lazily by readSheetTail.
	private static final ThreadLocal<Map<String, byte[]>> SHEET_TAIL_CACHE = new ThreadLocal<Map<String, byte[]>>();
	private static final byte[] SHEETDATA_CLOSE = "</sheetData>".getBytes(StandardCharsets.UTF_8);
	private static final byte[] WORKSHEET_OPEN = "<worksheet".getBytes(StandardCharsets.UTF_8);
	private static final byte[] XML_DECL =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes(StandardCharsets.UTF_8);

	/**
	 * Returns worksheet XML with the {@code <sheetData>} rows stripped (see
	 * {@link #sheetTailAfterSheetData}), leaving only the trailing blocks
	 * (mergeCells, cf, dataValidation, extLst, etc.). Results are cached per
	 * thread while the entry cache is enabled.
	 *
	 * <p>The split assumes the literal {@code </sheetData>} token doesn't appear
	 * inside a CDATA section or an attribute value.
	 */
	private static byte[] readSheetTail(byte[] xlsxData, String sheetPath) throws Exception {
		// On a miss the part is read and trimmed. A null tail from a missing part is not cached,
		// so it is looked up again on every call.
		Map<String, byte[]> cache = SHEET_TAIL_CACHE.get();
		if (cache != null) {
			byte[] hit = cache.get(sheetPath);
			if (hit != null) return hit;
		}
		byte[] tail = sheetTailAfterSheetData(readZipEntry(xlsxData, sheetPath));
		if (cache != null && tail != null) cache.put(sheetPath, tail);
		return tail;
	}

	/**
	 * Slices the input worksheet XML, dropping every byte through the
	 * {@code </sheetData>} terminator. The returned buffer is prefixed with the
	 * XML declaration and the original root {@code <worksheet ...>} start tag so
	 * StAX always sees an element (never EOF at top level). If the terminator
	 * is missing or the root tag can't be located, the input is returned
	 * unchanged.
	 */
	static byte[] sheetTailAfterSheetData(byte[] sheetXml) {
		// Example: for <worksheet
		// xmlns="m"><sheetViews/><sheetData><row/></sheetData><mergeCells/></worksheet>, the
		// output is the XML declaration, then <worksheet xmlns="m">, then
		// <mergeCells/></worksheet>. Elements between the root tag and sheetData, such as
		// sheetViews, are dropped along with the rows.
		if (sheetXml == null) return null;
		int close = indexOf(sheetXml, SHEETDATA_CLOSE, 0);
		if (close < 0) return sheetXml;
		// The root is found by the first "<worksheet" byte sequence. A root written with a prefix
		// does not match, and the whole part is then used.
		int rootStart = indexOf(sheetXml, WORKSHEET_OPEN, 0);
		if (rootStart < 0) return sheetXml;
		int rootEnd = endOfOpenTag(sheetXml, rootStart);
		// rootEnd past close means the first "</sheetData>" does not come after the root start
		// tag, so the input is used unchanged.
		if (rootEnd < 0 || rootEnd > close) return sheetXml;
		int tailStart = close + SHEETDATA_CLOSE.length;
		int headLen = rootEnd - rootStart;
		int tailLen = sheetXml.length - tailStart;
		byte[] out = new byte[XML_DECL.length + headLen + tailLen];
		int p = 0;
		System.arraycopy(XML_DECL, 0, out, p, XML_DECL.length); p += XML_DECL.length;
		System.arraycopy(sheetXml, rootStart, out, p, headLen); p += headLen;
		System.arraycopy(sheetXml, tailStart, out, p, tailLen);
		return out;
	}

	/** Returns the index just past the {@code >} that closes the opening tag
	 * starting at {@code from}, or -1. Respects single and double-quoted
	 * attribute values so an embedded {@code >} inside a quoted string never
	 * terminates the tag. */
	private static int endOfOpenTag(byte[] b, int from) {
		// Example: for <worksheet a='x>y'>, the '>' inside the single-quoted value is skipped, and
		// the returned index is just past the final '>'. Returns -1 if the tag never closes.
		boolean inQuote = false;
		byte quote = 0;
		for (int i = from; i < b.length; i++) {
			byte c = b[i];
			if (inQuote) {
				if (c == quote) inQuote = false;
			} else if (c == '"' || c == '\'') {
				inQuote = true;
				quote = c;
			} else if (c == '>') {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Plain left-to-right byte search. The needle must be non-empty, since needle[0] is read.
	 * Returns -1 when the needle is longer than what remains after from.
	 */
	private static int indexOf(byte[] hay, byte[] needle, int from) {
		int n = needle.length;
		int end = hay.length - n;
		byte first = needle[0];
		outer:
		for (int i = from; i <= end; i++) {
			if (hay[i] != first) continue;
			for (int j = 1; j < n; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Parses base conditionalFormatting blocks from the sheet tail. Names are compared without
	 * prefix handling, so prefixed x14 elements in the sheet extLst open no base entry, and nested
	 * extLst content is reached only while a cfRule is open.
	 */
	private static List<CfEntry> readConditionalFormattings(byte[] xlsxData, String sheetPath) throws Exception {
		List<CfEntry> result = new ArrayList<CfEntry>();
		byte[] sheetXml = readSheetTail(xlsxData, sheetPath);
		if (sheetXml == null) return result;

		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(sheetXml));
		CfEntry currentCf = null;
		CfRuleEntry currentRule = null;
		// Example: a cellIs rule with operator between and two formula children gets formula1 from
		// the first and formula2 from the second; a third formula would overwrite formula2.
		int formulaIndex = 0;
		boolean inFormula = false;
		StringBuilder formulaText = new StringBuilder();
		int subKind = 0; // 1=iconSet, 2=colorScale, 3=dataBar
		// Inside a cfRule's <extLst>: capture the <x14:id> text.
		boolean inCfRuleExtLst = false;
		boolean inX14Id = false;
		StringBuilder x14IdText = new StringBuilder();

		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				if ("conditionalFormatting".equals(name)) {
					currentCf = new CfEntry();
					String sqref = getAttr(reader, "sqref");
					if (sqref != null) {
						// sqref may list several ranges, and each becomes one region of the same
						// entry.
						for (CellRegion r : parseSqref(sqref)) currentCf.regions.add(r);
					}
				} else if ("cfRule".equals(name) && currentCf != null) {
					currentRule = new CfRuleEntry();
					formulaIndex = 0;
					String type = getAttr(reader, "type");
					currentRule.type = mapRuleType(type);
					String op = getAttr(reader, "operator");
					currentRule.operator = mapOperator(op);
					String tp = getAttr(reader, "timePeriod");
					currentRule.timePeriod = mapTimePeriod(tp);
					String pri = getAttr(reader, "priority");
					if (pri != null) try { currentRule.priority = Integer.parseInt(pri); } catch (NumberFormatException ignored) {}
					String dxf = getAttr(reader, "dxfId");
					// dxfId stays -1 when the attribute is absent or non-numeric, which later
					// means the rule takes no dxf style.
					if (dxf != null) try { currentRule.dxfId = Integer.parseInt(dxf); } catch (NumberFormatException ignored) {}
					String sit = getAttr(reader, "stopIfTrue");
					currentRule.stopIfTrue = "1".equals(sit) || "true".equals(sit);
					String text = getAttr(reader, "text");
					currentRule.text = text;
					String rank = getAttr(reader, "rank");
					if (rank != null) try { currentRule.rank = Long.parseLong(rank); } catch (NumberFormatException ignored) {}
					String percent = getAttr(reader, "percent");
					if (percent != null) currentRule.percent = "1".equals(percent) || "true".equalsIgnoreCase(percent);
					String bottom = getAttr(reader, "bottom");
					if (bottom != null) {
						currentRule.bottom = "1".equals(bottom) || "true".equalsIgnoreCase(bottom);
					} else {
						String top = getAttr(reader, "top");
						// top="0" in schema => bottom=true. Absent means top=1 default.
						if (top != null && ("0".equals(top) || "false".equalsIgnoreCase(top))) {
							currentRule.bottom = Boolean.TRUE;
						}
					}
					String aboveAverage = getAttr(reader, "aboveAverage");
					if (aboveAverage != null) currentRule.aboveAverage = "1".equals(aboveAverage) || "true".equalsIgnoreCase(aboveAverage);
					String equalAverage = getAttr(reader, "equalAverage");
					currentRule.equalAverage = "1".equals(equalAverage) || "true".equalsIgnoreCase(equalAverage);
					String stdDev = getAttr(reader, "stdDev");
					if (stdDev != null) try { currentRule.stdDev = Integer.parseInt(stdDev); } catch (NumberFormatException ignored) {}
				} else if ("formula".equals(name) && currentRule != null) {
					inFormula = true;
					formulaText.setLength(0);
				} else if ("iconSet".equals(name) && currentRule != null) {
					subKind = 1;
					currentRule.iconSet = new IconSetImpl();
					String iconSetName = getAttr(reader, "iconSet");
					// A missing iconSet name falls back to the three-traffic-lights set. percent
					// and showValue default to true when absent, and reverse defaults to false.
					if (iconSetName == null) iconSetName = "3TrafficLights1";
					currentRule.iconSet.setType(mapIconSetType(iconSetName));
					String pct = getAttr(reader, "percent");
					currentRule.iconSet.setPercent(pct == null || "1".equals(pct) || "true".equalsIgnoreCase(pct));
					String rev = getAttr(reader, "reverse");
					currentRule.iconSet.setReverse("1".equals(rev) || "true".equalsIgnoreCase(rev));
					String sv = getAttr(reader, "showValue");
					currentRule.iconSet.setShowValue(sv == null || "1".equals(sv) || "true".equalsIgnoreCase(sv));
				} else if ("colorScale".equals(name) && currentRule != null) {
					subKind = 2;
					currentRule.colorScale = new ColorScaleImpl();
				} else if ("dataBar".equals(name) && currentRule != null) {
					subKind = 3;
					currentRule.dataBar = new DataBarImpl();
				} else if ("cfvo".equals(name) && currentRule != null && subKind != 0) {
					String vot = getAttr(reader, "type");
					String vov = getAttr(reader, "val");
					String vog = getAttr(reader, "gte");
					CFValueObjectImpl vo = new CFValueObjectImpl();
					vo.setType(mapVoType(vot));
					if (vov != null) vo.setValue(vov);
					else if ("min".equalsIgnoreCase(vot) || "max".equalsIgnoreCase(vot)) vo.setValue("0");
					vo.setGreaterOrEqual(vog == null || "1".equals(vog) || "true".equalsIgnoreCase(vog));
					switch (subKind) {
						case 1: currentRule.iconSet.addValueObject(vo); break;
						case 2: currentRule.colorScale.addValueObject(vo); break;
						case 3: currentRule.dataBar.addValueObject(vo); break;
					}
				} else if ("color".equals(name) && currentRule != null && subKind != 0) {
					String c = parseDxfColor(reader);
					if (c != null) {
						ColorImpl col = new ColorImpl(c);
						switch (subKind) {
							case 2: currentRule.colorScale.addColor(col); break;
							case 3: currentRule.dataBar.setColor(col); break;
						}
					}
				} else if ("extLst".equals(name) && currentRule != null) {
					// Descend only when we're already parsing a cfRule, to avoid
					// reacting to the sheet-level extLst.
					inCfRuleExtLst = true;
				} else if (inCfRuleExtLst && currentRule != null && isLocal(name, "id")) {
					// Enter <x14:id> capture mode — cleared by END_ELEMENT.
					inX14Id = true;
					x14IdText.setLength(0);
				}
			} else if (event == XMLStreamConstants.CHARACTERS && inFormula) {
				formulaText.append(reader.getText());
			} else if (event == XMLStreamConstants.CHARACTERS && inX14Id) {
				x14IdText.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				if (inX14Id && isLocal(name, "id")) {
					inX14Id = false;
					// An id that is empty after trimming leaves x14Id null, so the rule adds
					// nothing to the mirror set.
					if (currentRule != null) {
						String id = x14IdText.toString().trim();
						if (!id.isEmpty()) currentRule.x14Id = id;
					}
				} else if (inCfRuleExtLst && "extLst".equals(name)) {
					inCfRuleExtLst = false;
				} else if ("formula".equals(name) && inFormula) {
					inFormula = false;
					String fml = formulaText.toString().trim();
					if (currentRule != null) {
						if (formulaIndex == 0) currentRule.formula1 = fml;
						else currentRule.formula2 = fml;
						formulaIndex++;
					}
				} else if ("iconSet".equals(name) || "colorScale".equals(name) || "dataBar".equals(name)) {
					// Leaving a sub-object stops later cfvo and color elements in the same rule
					// from attaching to it.
					if (subKind != 0) subKind = 0;
				} else if ("cfRule".equals(name) && currentRule != null) {
					// A rule joins its entry only at its end tag. An entry is kept only if it
					// closes with at least one region and one rule.
					if (currentCf != null) currentCf.rules.add(currentRule);
					currentRule = null;
				} else if ("conditionalFormatting".equals(name) && currentCf != null) {
					if (!currentCf.regions.isEmpty() && !currentCf.rules.isEmpty()) {
						result.add(currentCf);
					}
					currentCf = null;
				}
			}
		}
		reader.close();
		return result;
	}

	/**
	 * Compares with the enum's name field exactly and case-sensitively. Unknown names fall back to
	 * three traffic lights.
	 */
	private static SIconSet.IconSetType mapIconSetType(String name) {
		if (name == null) return SIconSet.IconSetType.X_3_TRAFFIC_LIGHTS_1;
		for (SIconSet.IconSetType t : SIconSet.IconSetType.values()) {
			if (t.name.equals(name)) return t;
		}
		return SIconSet.IconSetType.X_3_TRAFFIC_LIGHTS_1;
	}

	/**
	 * Compares case-insensitively with the enum's name field. Unknown or missing types become NUM.
	 */
	private static SCFValueObject.CFValueObjectType mapVoType(String name) {
		if (name == null) return SCFValueObject.CFValueObjectType.NUM;
		for (SCFValueObject.CFValueObjectType t : SCFValueObject.CFValueObjectType.values()) {
			if (t.name.equalsIgnoreCase(name)) return t;
		}
		return SCFValueObject.CFValueObjectType.NUM;
	}

	/**
	 * Matches the attribute's reported local name exactly and returns the first match, or null
	 * when there is none.
	 */
	private static String getAttr(XMLStreamReader reader, String attrName) {
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			if (attrName.equals(reader.getAttributeLocalName(i))) {
				return reader.getAttributeValue(i);
			}
		}
		return null;
	}

	/**
	 * Example: "A1:B10 C3" gives two regions, built from start row, start column, end row and end
	 * column: 0,0,9,1 and 2,2,2,2. A range whose start or end cannot be parsed is dropped. A
	 * leading space yields an empty first piece, which parseRef rejects.
	 */
	private static List<CellRegion> parseSqref(String sqref) {
		List<CellRegion> regions = new ArrayList<CellRegion>();
		// sqref is a space-separated list of ranges, e.g. "A1:B10 C3:D5"
		String[] parts = sqref.split("\\s+");
		for (String part : parts) {
			String[] range = part.split(":");
			int[] start = parseRef(range[0]);
			int[] end = range.length > 1 ? parseRef(range[1]) : start;
			if (start != null && end != null) {
				regions.add(new CellRegion(start[0], start[1], end[0], end[1]));
			}
		}
		return regions;
	}

	/**
	 * Example: "$AB$12" becomes "AB12". The letters "AB" give col = 1*26 + 2 = 28, minus 1 = 27,
	 * and the row is 12 - 1 = 11, so the result is {11, 27}. A reference with no letters, only
	 * letters, or a non-numeric row returns null. Lowercase letters are uppercased first.
	 */
	private static int[] parseRef(String ref) {
		if (ref == null || ref.isEmpty()) return null;
		ref = ref.replace("$", "");
		int i = 0;
		while (i < ref.length() && Character.isLetter(ref.charAt(i))) i++;
		if (i == 0 || i >= ref.length()) return null;
		String colStr = ref.substring(0, i);
		String rowStr = ref.substring(i);
		try {
			int row = Integer.parseInt(rowStr) - 1;
			int col = 0;
			for (char ch : colStr.toUpperCase().toCharArray()) {
				col = col * 26 + (ch - 'A' + 1);
			}
			col = col - 1;
			return new int[]{row, col};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Missing or unrecognised types fall back to EXPRESSION, the same default CfRuleEntry starts
	 * with.
	 */
	private static SConditionalFormattingRule.RuleType mapRuleType(String type) {
		if (type == null) return SConditionalFormattingRule.RuleType.EXPRESSION;
		switch (type) {
			case "cellIs": return SConditionalFormattingRule.RuleType.CELL_IS;
			case "expression": return SConditionalFormattingRule.RuleType.EXPRESSION;
			case "colorScale": return SConditionalFormattingRule.RuleType.COLOR_SCALE;
			case "dataBar": return SConditionalFormattingRule.RuleType.DATA_BAR;
			case "iconSet": return SConditionalFormattingRule.RuleType.ICON_SET;
			case "top10": return SConditionalFormattingRule.RuleType.TOP_10;
			case "uniqueValues": return SConditionalFormattingRule.RuleType.UNIQUE_VALUES;
			case "duplicateValues": return SConditionalFormattingRule.RuleType.DUPLICATE_VALUES;
			case "containsText": return SConditionalFormattingRule.RuleType.CONTAINS_TEXT;
			case "notContainsText": return SConditionalFormattingRule.RuleType.NOT_CONTAINS_TEXT;
			case "beginsWith": return SConditionalFormattingRule.RuleType.BEGINS_WITH;
			case "endsWith": return SConditionalFormattingRule.RuleType.ENDS_WITH;
			case "containsBlanks": return SConditionalFormattingRule.RuleType.CONTAINS_BLANKS;
			case "notContainsBlanks": return SConditionalFormattingRule.RuleType.NOT_CONTAINS_BLANKS;
			case "containsErrors": return SConditionalFormattingRule.RuleType.CONTAINS_ERRORS;
			case "notContainsErrors": return SConditionalFormattingRule.RuleType.NOT_CONTAINS_ERRORS;
			case "timePeriod": return SConditionalFormattingRule.RuleType.TIME_PERIOD;
			case "aboveAverage": return SConditionalFormattingRule.RuleType.ABOVE_AVERAGE;
			default: return SConditionalFormattingRule.RuleType.EXPRESSION;
		}
	}

	/**
	 * Returns null for missing or unknown operators, and the import then never calls setOperator.
	 */
	private static SConditionalFormattingRule.RuleOperator mapOperator(String op) {
		if (op == null) return null;
		switch (op) {
			case "lessThan": return SConditionalFormattingRule.RuleOperator.LESS_THAN;
			case "lessThanOrEqual": return SConditionalFormattingRule.RuleOperator.LESS_THAN_OR_EQUAL;
			case "equal": return SConditionalFormattingRule.RuleOperator.EQUAL;
			case "notEqual": return SConditionalFormattingRule.RuleOperator.NOT_EQUAL;
			case "greaterThanOrEqual": return SConditionalFormattingRule.RuleOperator.GREATER_THAN_OR_EQUAL;
			case "greaterThan": return SConditionalFormattingRule.RuleOperator.GREATER_THAN;
			case "between": return SConditionalFormattingRule.RuleOperator.BETWEEN;
			case "notBetween": return SConditionalFormattingRule.RuleOperator.NOT_BETWEEN;
			case "beginsWith": return SConditionalFormattingRule.RuleOperator.BEGINS_WITH;
			case "endsWith": return SConditionalFormattingRule.RuleOperator.ENDS_WITH;
			case "containsText": return SConditionalFormattingRule.RuleOperator.CONTAINS_TEXT;
			case "notContains": return SConditionalFormattingRule.RuleOperator.NOT_CONTAINS;
			default: return null;
		}
	}

	/** True if the (possibly prefixed) element name has the given local part. */
	private static boolean isLocal(String name, String suffix) {
		// Example: "x14:cfRule" and "cfRule" both match "cfRule", while "mycfRule" does not,
		// because the suffix must follow a colon.
		if (name == null) return false;
		return name.equals(suffix) || name.endsWith(":" + suffix);
	}

	/**
	 * Reads x14 conditional formattings (prefixed {@code conditionalFormatting}
	 * elements) from the sheet XML {@code <extLst>} block, including inline
	 * {@code <x14:dxf>} styles, cfvo formulas and {@code cfIcon} entries.
	 */
	private static List<CfEntry> readX14ConditionalFormattings(byte[] xlsxData, String sheetPath) throws Exception {
		// Handles the extLst form of conditional formatting: ranges come from the text of an sqref
		// child instead of an attribute, rule formulas and cfvo values come from f children, and
		// styles may be inline dxf elements. Only prefixed conditionalFormatting elements open an
		// entry; the unprefixed ones are left to readConditionalFormattings.
		List<CfEntry> result = new ArrayList<CfEntry>();
		byte[] sheetXml = readSheetTail(xlsxData, sheetPath);
		if (sheetXml == null) return result;
		String xmlStr = new String(sheetXml, StandardCharsets.UTF_8);
		// Skips the parse for sheets whose tail has no prefixed conditionalFormatting text.
		if (!xmlStr.contains(":conditionalFormatting")) return result;

		XMLInputFactory factory = newHardenedXmlInputFactory();
		XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(sheetXml));

		boolean inExtLst = false;
		CfEntry currentCf = null;
		CfRuleEntry currentRule = null;
		int subKind = 0;         // 1=iconSet, 2=colorScale, 3=dataBar
		CFValueObjectImpl pendingVo = null;
		StringBuilder sqrefText = new StringBuilder();
		StringBuilder voFormula = new StringBuilder();
		StringBuilder cfRuleFormula = new StringBuilder();
		boolean inSqref = false;
		boolean inVoFormula = false;
		boolean inCfRuleFormula = false;
		int cfRuleFormulaIndex = 0; // 0 → formula1, 1 → formula2

		// Inline <x14:dxf> child inside the extLst <cfRule>.
		boolean inX14Dxf = false;
		boolean inX14DxfFill = false;
		boolean inX14DxfPatternFill = false;
		boolean inX14DxfFont = false;
		boolean inX14DxfBorder = false;
		BorderSide x14CurrentSide = null;
		String x14CurrentSideName = null;

		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				if ("extLst".equals(name)) {
					inExtLst = true;
					continue;
				}
				// Nothing outside an extLst element is examined. The flag is set by any extLst
				// start tag, including one nested in a base cfRule, and cleared by any extLst end
				// tag.
				if (!inExtLst) continue;

				// <x14:conditionalFormatting>
				if (isLocal(name, "conditionalFormatting") && !"conditionalFormatting".equals(name)) {
					currentCf = new CfEntry();
				} else if (isLocal(name, "cfRule") && currentCf != null) {
					currentRule = new CfRuleEntry();
					cfRuleFormulaIndex = 0;
					String type = getAttr(reader, "type");
					currentRule.type = mapRuleType(type);
					String pri = getAttr(reader, "priority");
					if (pri != null) try { currentRule.priority = Integer.parseInt(pri); } catch (NumberFormatException ignored) {}
					String sit = getAttr(reader, "stopIfTrue");
					currentRule.stopIfTrue = "1".equals(sit) || "true".equalsIgnoreCase(sit);
					// The rule's id attribute is the key isPureX14Mirror compares with the ids
					// collected from base rules.
					String x14Id = getAttr(reader, "id");
					if (x14Id != null && !x14Id.isEmpty()) currentRule.x14Id = x14Id;
				} else if (isLocal(name, "dxf") && currentRule != null) {
					// A fresh DxfStyle is created per dxf element. Its children are routed to it
					// by the inX14Dxf flags in the branches below, along the same lines as
					// readDxfStyles.
					currentRule.hasX14Dxf = true;
					inX14Dxf = true;
					currentRule.inlineX14Dxf = new DxfStyle();
				} else if (inX14Dxf && isLocal(name, "fill") && currentRule != null) {
					inX14DxfFill = true;
					currentRule.inlineX14Dxf.hasFill = true;
				} else if (inX14Dxf && inX14DxfFill && isLocal(name, "patternFill")) {
					inX14DxfPatternFill = true;
					currentRule.inlineX14Dxf.fillPatternType = getAttr(reader, "patternType");
				} else if (inX14Dxf && inX14DxfPatternFill && isLocal(name, "fgColor")) {
					currentRule.inlineX14Dxf.fillFgColor = parseDxfColor(reader);
				} else if (inX14Dxf && inX14DxfPatternFill && isLocal(name, "bgColor")) {
					currentRule.inlineX14Dxf.fillBgColor = parseDxfColor(reader);
				} else if (inX14Dxf && isLocal(name, "font") && currentRule != null) {
					inX14DxfFont = true;
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "b") && currentRule != null) {
					currentRule.inlineX14Dxf.overrideBold = true;
					currentRule.inlineX14Dxf.bold = boolAttr(reader, "val", true);
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "i") && currentRule != null) {
					currentRule.inlineX14Dxf.overrideItalic = true;
					currentRule.inlineX14Dxf.italic = boolAttr(reader, "val", true);
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "strike") && currentRule != null) {
					currentRule.inlineX14Dxf.overrideStrikeout = true;
					currentRule.inlineX14Dxf.strikeout = boolAttr(reader, "val", true);
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "u") && currentRule != null) {
					currentRule.inlineX14Dxf.overrideUnderline = true;
					currentRule.inlineX14Dxf.underline = toUnderline(getAttr(reader, "val"));
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "color") && currentRule != null) {
					String c = parseDxfColor(reader);
					if (c != null) { currentRule.inlineX14Dxf.overrideColor = true; currentRule.inlineX14Dxf.fontColor = c; }
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "sz") && currentRule != null) {
					String val = getAttr(reader, "val");
					if (val != null) {
						try { currentRule.inlineX14Dxf.overrideHeight = true; currentRule.inlineX14Dxf.heightPoints = (int) Double.parseDouble(val); }
						catch (NumberFormatException ignored) {}
					}
				} else if (inX14Dxf && inX14DxfFont && isLocal(name, "name") && currentRule != null) {
					String val = getAttr(reader, "val");
					if (val != null) {
						currentRule.inlineX14Dxf.overrideName = true;
						currentRule.inlineX14Dxf.fontName = val;
					}
				} else if (inX14Dxf && isLocal(name, "border") && currentRule != null) {
					// Border sides are only read after the border element has been seen.
					currentRule.inlineX14Dxf.hasBorder = true;
				} else if (inX14Dxf && currentRule != null && currentRule.inlineX14Dxf.hasBorder
					&& (isLocal(name, "left") || isLocal(name, "right") || isLocal(name, "top")
						|| isLocal(name, "bottom") || isLocal(name, "diagonal"))) {
					x14CurrentSide = new BorderSide();
					// Only the "x14:" prefix is stripped, so the side name matches what
					// assignBorderSide expects; other forms are kept as written.
					x14CurrentSideName = name.startsWith("x14:") ? name.substring(4) : name;
					x14CurrentSide.style = toBorderType(getAttr(reader, "style"));
				} else if (inX14Dxf && x14CurrentSide != null && isLocal(name, "color")) {
					x14CurrentSide.color = parseDxfColor(reader);
				} else if (inX14Dxf && isLocal(name, "numFmt") && currentRule != null) {
					String code = getAttr(reader, "formatCode");
					if (code != null) currentRule.inlineX14Dxf.numFmt = code;
				} else if (isLocal(name, "iconSet") && currentRule != null) {
					subKind = 1;
					currentRule.iconSet = new IconSetImpl();
					String iconSetName = getAttr(reader, "iconSet");
					if (iconSetName == null) iconSetName = "3TrafficLights1";
					currentRule.iconSet.setType(mapIconSetType(iconSetName));
					String pct = getAttr(reader, "percent");
					currentRule.iconSet.setPercent(pct == null || "1".equals(pct) || "true".equalsIgnoreCase(pct));
					String rev = getAttr(reader, "reverse");
					currentRule.iconSet.setReverse("1".equals(rev) || "true".equalsIgnoreCase(rev));
					String sv = getAttr(reader, "showValue");
					currentRule.iconSet.setShowValue(sv == null || "1".equals(sv) || "true".equalsIgnoreCase(sv));
				} else if (isLocal(name, "colorScale") && currentRule != null) {
					subKind = 2;
					currentRule.colorScale = new ColorScaleImpl();
				} else if (isLocal(name, "dataBar") && currentRule != null) {
					subKind = 3;
					currentRule.dataBar = new DataBarImpl();
				} else if (isLocal(name, "cfvo") && currentRule != null && subKind != 0) {
					String vot = getAttr(reader, "type");
					String vov = getAttr(reader, "val");
					String vog = getAttr(reader, "gte");
					pendingVo = new CFValueObjectImpl();
					pendingVo.setType(mapVoType(vot));
					if (vov != null) pendingVo.setValue(vov);
					else if ("min".equalsIgnoreCase(vot) || "max".equalsIgnoreCase(vot)) pendingVo.setValue("0");
					pendingVo.setGreaterOrEqual(vog == null || "1".equals(vog) || "true".equalsIgnoreCase(vog));
				} else if (isLocal(name, "f") && pendingVo != null) {
					// <x14:cfvo type="formula"><xm:f>…</xm:f></x14:cfvo>
					inVoFormula = true;
					voFormula.setLength(0);
				} else if (isLocal(name, "f") && currentRule != null) {
					// <x14:cfRule><xm:f>…cond…</xm:f> — conditional formula
					inCfRuleFormula = true;
					cfRuleFormula.setLength(0);
				} else if (isLocal(name, "cfIcon") && currentRule != null && currentRule.iconSet != null) {
					// <x14:cfIcon iconSet="3Signs" iconId="0"/> — picks from a secondary icon set
					String iconSetName = getAttr(reader, "iconSet");
					String iconId = getAttr(reader, "iconId");
					CFIconImpl icon = new CFIconImpl();
					if (iconSetName != null) icon.setType(mapIconSetType(iconSetName));
					if (iconId != null) try { icon.setIconId(Integer.parseInt(iconId)); } catch (NumberFormatException ignored) {}
					// cfIcon entries are appended to the rule's icon set in document order. A
					// non-numeric iconId leaves the id unset.
					currentRule.iconSet.addCfIcon(icon);
				} else if (isLocal(name, "sqref") && currentCf != null) {
					inSqref = true;
					sqrefText.setLength(0);
				}
			} else if (event == XMLStreamConstants.CHARACTERS) {
				// Text goes to at most one buffer, checked in the order sqref, cfvo formula, rule
				// formula.
				if (inSqref) sqrefText.append(reader.getText());
				else if (inVoFormula) voFormula.append(reader.getText());
				else if (inCfRuleFormula) cfRuleFormula.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String name = reader.getLocalName();
				// Close dxf children first so their end tags don't reach the generic branches below.
				if (inX14Dxf) {
					// The dxf end tag resets every inline-dxf flag and any open side at once.
					if (isLocal(name, "dxf")) { inX14Dxf = false; inX14DxfFont = false; inX14DxfFill = false; inX14DxfPatternFill = false; inX14DxfBorder = false; x14CurrentSide = null; x14CurrentSideName = null; continue; }
					if (isLocal(name, "font")) { inX14DxfFont = false; continue; }
					if (isLocal(name, "fill")) { inX14DxfFill = false; continue; }
					if (isLocal(name, "patternFill")) { inX14DxfPatternFill = false; continue; }
					if (isLocal(name, "border")) { inX14DxfBorder = false; continue; }
					// A border side's end tag commits the side to the inline style through
					// assignBorderSide. A side that never closes is not stored.
					if (x14CurrentSideName != null && isLocal(name, x14CurrentSideName)) {
						// End of a border side — commit to the DxfStyle
						if (currentRule != null && currentRule.inlineX14Dxf != null && x14CurrentSide != null) {
							assignBorderSide(currentRule.inlineX14Dxf, x14CurrentSideName, x14CurrentSide);
						}
						x14CurrentSide = null;
						x14CurrentSideName = null;
						continue;
					}
				}
				if (isLocal(name, "sqref") && inSqref) {
					inSqref = false;
					if (currentCf != null) {
						// The sqref text is trimmed before splitting, so surrounding whitespace
						// adds no empty pieces.
						for (CellRegion r : parseSqref(sqrefText.toString().trim())) {
							currentCf.regions.add(r);
						}
					}
				} else if (isLocal(name, "f") && inVoFormula) {
					inVoFormula = false;
					if (pendingVo != null) {
						String fml = voFormula.toString().trim();
						// An empty f leaves the value from the val attribute in place, or "0" for
						// min and max.
						if (!fml.isEmpty()) pendingVo.setValue(fml);
					}
				} else if (isLocal(name, "f") && inCfRuleFormula) {
					inCfRuleFormula = false;
					if (currentRule != null) {
						String fml = cfRuleFormula.toString().trim();
						if (!fml.isEmpty()) {
							// Empty formulas do not advance the index, so only the first two
							// non-empty f elements are kept.
							if (cfRuleFormulaIndex == 0) currentRule.formula1 = fml;
							else if (cfRuleFormulaIndex == 1) currentRule.formula2 = fml;
							cfRuleFormulaIndex++;
						}
					}
				} else if (isLocal(name, "cfvo") && pendingVo != null) {
					// The finished value object is attached to the iconSet, colorScale or dataBar
					// selected by subKind, in document order.
					switch (subKind) {
						case 1: currentRule.iconSet.addValueObject(pendingVo); break;
						case 2: currentRule.colorScale.addValueObject(pendingVo); break;
						case 3: currentRule.dataBar.addValueObject(pendingVo); break;
					}
					pendingVo = null;
				} else if (isLocal(name, "iconSet") || isLocal(name, "colorScale") || isLocal(name, "dataBar")) {
					if (subKind != 0) subKind = 0;
				} else if (inX14Dxf && isLocal(name, "dxf")) {
					inX14Dxf = false; inX14DxfFill = false; inX14DxfPatternFill = false; inX14DxfFont = false;
				} else if (inX14Dxf && isLocal(name, "fill")) {
					inX14DxfFill = false; inX14DxfPatternFill = false;
				} else if (inX14Dxf && isLocal(name, "patternFill")) {
					inX14DxfPatternFill = false;
				} else if (inX14Dxf && isLocal(name, "font")) {
					inX14DxfFont = false;
				} else if (inX14Dxf && x14CurrentSide != null && x14CurrentSideName != null
					&& isLocal(name, x14CurrentSideName) && currentRule != null) {
					// Commit the side to the inline DxfStyle
					DxfStyle dx = currentRule.inlineX14Dxf;
					switch (x14CurrentSideName) {
						case "left": dx.borderLeft = x14CurrentSide; break;
						case "right": dx.borderRight = x14CurrentSide; break;
						case "top": dx.borderTop = x14CurrentSide; break;
						case "bottom": dx.borderBottom = x14CurrentSide; break;
						case "diagonal": dx.borderDiagonal = x14CurrentSide; break;
						default: break;
					}
					x14CurrentSide = null; x14CurrentSideName = null;
				} else if (isLocal(name, "cfRule") && currentRule != null) {
					// As in the base parser, a rule is added at its end tag, and an entry is kept
					// only when it has regions and rules.
					if (currentCf != null) currentCf.rules.add(currentRule);
					currentRule = null;
				} else if (isLocal(name, "conditionalFormatting") && !"conditionalFormatting".equals(name)) {
					if (currentCf != null && !currentCf.regions.isEmpty() && !currentCf.rules.isEmpty()) {
						result.add(currentCf);
					}
					currentCf = null;
				} else if ("extLst".equals(name)) {
					inExtLst = false;
				}
			}
		}
		reader.close();
		return result;
	}

	/**
	 * An x14-derived CF entry is treated as a pure mirror of base
	 * {@code <conditionalFormatting>} rules when every rule in it has an {@code x14:id} that
	 * matches some base rule's id on the same sheet and carries no inline {@code <x14:dxf>}.
	 *
	 * <p>If <em>any</em> rule lacks the mapping or carries an inline x14 dxf, the entry is kept.
	 */
	private static boolean isPureX14Mirror(CfEntry e, Set<String> baseExtIds) {
		// Example: base ids {id-1, id-2}. An entry whose two rules carry id-1 and id-2 and no
		// inline dxf is a mirror and is skipped, while an entry with id-1 and id-3, or with an
		// inline dxf, is kept. A null or empty entry is never a mirror.
		if (e == null || e.rules == null || e.rules.isEmpty()) return false;
		for (CfRuleEntry r : e.rules) {
			if (r.x14Id == null || r.x14Id.isEmpty()) return false;
			if (!baseExtIds.contains(r.x14Id)) return false;
			if (r.hasX14Dxf) return false;
		}
		return true;
	}

	private static SConditionalFormattingRule.RuleTimePeriod mapTimePeriod(String tp) {
		// Null for missing or unknown periods, and the import then leaves the rule's time period
		// unset.
		if (tp == null) return null;
		switch (tp) {
			case "today": return SConditionalFormattingRule.RuleTimePeriod.TODAY;
			case "yesterday": return SConditionalFormattingRule.RuleTimePeriod.YESTERDAY;
			case "tomorrow": return SConditionalFormattingRule.RuleTimePeriod.TOMORROW;
			case "last7Days": return SConditionalFormattingRule.RuleTimePeriod.LAST_7_DAYS;
			case "thisMonth": return SConditionalFormattingRule.RuleTimePeriod.THIS_MONTH;
			case "lastMonth": return SConditionalFormattingRule.RuleTimePeriod.LAST_MONTH;
			case "nextMonth": return SConditionalFormattingRule.RuleTimePeriod.NEXT_MONTH;
			case "thisWeek": return SConditionalFormattingRule.RuleTimePeriod.THIS_WEEK;
			case "lastWeek": return SConditionalFormattingRule.RuleTimePeriod.LAST_WEEK;
			case "nextWeek": return SConditionalFormattingRule.RuleTimePeriod.NEXT_WEEK;
			default: return null;
		}
	}
}

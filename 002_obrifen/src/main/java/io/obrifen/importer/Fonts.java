package io.obrifen.importer;

import io.obrifen.importer.XlsxExtractor.XlsxFontExtractor;
import io.obrifen.model.SFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same scheme as Fills. Deduplication depends on the equals and hashCode of XlsxFontExtractor.
 */
public class Fonts {
  //key: java object, value: unique java object
  private Map<XlsxFontExtractor, SFont> _fontsMap = new HashMap<>();
  //index is same as xlsx style sheet, stores the unique SFont java object for each index
  private List<SFont> _fonts = new ArrayList<>();

  public void addFont(XlsxFontExtractor xFont, SFont sFont) {
    SFont exist = _fontsMap.get(xFont);
    if (exist != null) {
      _fonts.add(exist);
    } else {
      _fontsMap.put(xFont, sFont);
      _fonts.add(sFont);
    }
  }

  /**
   * Unlike Fills.getFillAt, an out-of-range index throws here instead of returning null.
   */
  public SFont getFontAt(int index) {
    return _fonts.get(index);
  }

  public SFont getFont(XlsxFontExtractor xFont) {
    return _fontsMap.get(xFont);
  }
}

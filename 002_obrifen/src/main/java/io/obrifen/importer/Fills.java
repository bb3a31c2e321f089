/*
 * Builds the fill table of an xlsx style sheet in index order while sharing one object among equal
 * fills, so repeated fills compare by identity. addFill appends in style sheet order and getFillAt
 * reads back by that index.
 */
package io.obrifen.importer;

import io.obrifen.model.SFill.FillPattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Fills {
  //key: java object, value: unique java object
  private Map<Fill, Fill> _fillsMap = new HashMap<>();
  //index is same as xlsx style sheet, stores the unique Fill java object for each index
  private List<Fill> _fills = new ArrayList<>();

  /**
   * Unchecked cast to the caller's requested subtype; returns null for an index past the end,
   * while a negative index throws from List.get.
   */
  public <T extends Fill> T getFillAt(int index) {
    return _fills.size() > index ? (T) _fills.get(index) : null;
  }

  /**
   * Always appends one entry so list positions stay aligned with style sheet indices; an equal
   * fill already seen is appended as the earlier instance. Example: adding two solid fills with
   * the same colors fills indices 0 and 1 with the same object.
   */
  public void addFill(Fill fill) {
    Fill exist = _fillsMap.get(fill);
    if (exist != null) {
      _fills.add(exist);
    } else {
      _fillsMap.put(fill, fill);
      _fills.add(fill);
    }
  }

  public static abstract class Fill {
  }

  /**
   * Pattern fill keyed by pattern, foreground color and background color; equals and hashCode
   * cover all three so the map in Fills can merge duplicates.
   */
  public static class PatternFill extends Fill {
    private FillPattern type;
    private String fgColor;
    private String bgColor;

    public PatternFill(String type, String fgColor, String bgColor) {
      // A null pattern name is read as none; any name not listed leaves type null, which still
      // takes part in equality.
      switch (type == null ? "none" : type) {
        case "none":
          this.type = FillPattern.NONE;
          break;
        case "solid":
          this.type = FillPattern.SOLID;
          break;
        case "mediumGray":
          this.type = FillPattern.MEDIUM_GRAY;
          break;
        case "darkGray":
          this.type = FillPattern.DARK_GRAY;
          break;
        case "lightGray":
          this.type = FillPattern.LIGHT_GRAY;
          break;
        case "darkHorizontal":
          this.type = FillPattern.DARK_HORIZONTAL;
          break;
        case "darkVertical":
          this.type = FillPattern.DARK_VERTICAL;
          break;
        case "darkDown":
          this.type = FillPattern.DARK_DOWN;
          break;
        case "darkUp":
          this.type = FillPattern.DARK_UP;
          break;
        case "darkGrid":
          this.type = FillPattern.DARK_GRID;
          break;
        case "darkTrellis":
          this.type = FillPattern.DARK_TRELLIS;
          break;
        case "lightHorizontal":
          this.type = FillPattern.LIGHT_HORIZONTAL;
          break;
        case "lightVertical":
          this.type = FillPattern.LIGHT_VERTICAL;
          break;
        case "lightDown":
          this.type = FillPattern.LIGHT_DOWN;
          break;
        case "lightUp":
          this.type = FillPattern.LIGHT_UP;
          break;
        case "lightGrid":
          this.type = FillPattern.LIGHT_GRID;
          break;
        case "lightTrellis":
          this.type = FillPattern.LIGHT_TRELLIS;
          break;
        case "gray125":
          this.type = FillPattern.GRAY125;
          break;
        case "gray0625":
          this.type = FillPattern.GRAY0625;
          break;
        default:
          break;
      }
      this.fgColor = fgColor;
      this.bgColor = bgColor;
    }

    public FillPattern getType() {
      return type;
    }

    public String getFgColor() {
      return fgColor;
    }

    public String getBgColor() {
      return this.bgColor;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PatternFill that = (PatternFill) o;
      return type == that.type &&
              Objects.equals(fgColor, that.fgColor) &&
              Objects.equals(bgColor, that.bgColor);
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, fgColor, bgColor);
    }
  }
}

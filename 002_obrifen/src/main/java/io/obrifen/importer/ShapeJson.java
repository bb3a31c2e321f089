/*
 * Base for drawing shapes held as an anchor JSON map: subclasses supply the id and name, while
 * this class reads the from and to cell positions and offsets and maps the editAs attribute to a
 * model anchor type.
 */
package io.obrifen.importer;

import io.obrifen.model.ViewAnchor;
import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

abstract class ShapeJson {
  final Map viewAnchor;

  ShapeJson(Map viewAnchor) {
    this.viewAnchor = viewAnchor;
  }

  abstract String getUuid();

  abstract String getName();

  /**
   * A one-cell anchor has only xdr:from, so the to getters have no xdr:to map to read from.
   */
  boolean isOneCell() {
    return XlsxJsonHelper.$(viewAnchor, "xdr:to") == null;
  }

  /**
   * Column index and offset come from the xdr:from child of the anchor.
   */
  @SuppressWarnings("rawtypes")
  int getFromCol() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:from"), "xdr:col");
  }

  @SuppressWarnings("rawtypes")
  int getFromColOff() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:from"), "xdr:colOff");
  }

  @SuppressWarnings("rawtypes")
  int getFromRow() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:from"), "xdr:row");
  }

  @SuppressWarnings("rawtypes")
  int getFromRowOff() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:from"), "xdr:rowOff");
  }

  @SuppressWarnings("rawtypes")
  int getToCol() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:to"), "xdr:col");
  }

  @SuppressWarnings("rawtypes")
  int getToColOff() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:to"), "xdr:colOff");
  }

  @SuppressWarnings("rawtypes")
  int getToRow() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:to"), "xdr:row");
  }

  @SuppressWarnings("rawtypes")
  int getToRowOff() {
    return XlsxJsonHelper.toInt((Map) XlsxJsonHelper.$(viewAnchor, "xdr:to"), "xdr:rowOff");
  }

  ViewAnchor.AnchorType getAnchorType() {
    final String TWO_CELL = "twoCell";
    final String ONE_CELL = "oneCell";
    final String ABSOLUTE = "absolute";

    // A missing editAs counts as twoCell, giving MOVE_AND_RESIZE.
    final String editAsValue = XlsxJsonHelper.toStringValue(this.viewAnchor, "editAs", TWO_CELL);

    // oneCell gives MOVE_DONT_RESIZE, absolute gives DONT_MOVE_AND_RESIZE, and twoCell or any
    // other value keeps MOVE_AND_RESIZE.
    ViewAnchor.AnchorType anchorType = ViewAnchor.AnchorType.MOVE_AND_RESIZE;
    if (editAsValue.equals(ONE_CELL)) {
      anchorType = ViewAnchor.AnchorType.MOVE_DONT_RESIZE;
    } else if (editAsValue.equals(ABSOLUTE)) {
      anchorType = ViewAnchor.AnchorType.DONT_MOVE_AND_RESIZE;
    }

    return anchorType;
  }
}

package io.obrifen.importer;

import io.obrifen.util.Oid;
import io.obrifen.util.XlsxJsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the pictures of one drawing group. A null uuid is replaced by a generated Oid, so getUuid
 * never returns null.
 */
class GroupPictureJson extends ShapeJson {
  final String _uuid;
  final List<PictureJson> pictures;
  private final String _hlinkTarget;
  private final String _hlinkTooltip;

  /**
   * Group: This element specifies the existence of multiple objects to be grouped
   * together within a DrawingML drawing canvas.
   *
   * @param uuid       could be null
   */
  GroupPictureJson(Map viewAnchor, String uuid, String hlinkTarget, String hlinkTooltip) {
    super(viewAnchor);

    if (uuid != null) {
      this._uuid = uuid;
    } else {
      this._uuid = Oid.nextOid();
    }
    _hlinkTarget = hlinkTarget;
    _hlinkTooltip = hlinkTooltip;

    pictures = new ArrayList<>();
  }

  void addPicture(PictureJson pic) {
    pictures.add(pic);
  }

  @Override
  String getName() {
    return XlsxJsonHelper.toStringValue((Map) XlsxJsonHelper.$x(viewAnchor, "xdr:grpSp/xdr:nvGrpSpPr/xdr:cNvPr"), "name");
  }

  @Override
  String getUuid() {
    return this._uuid;
  }
}

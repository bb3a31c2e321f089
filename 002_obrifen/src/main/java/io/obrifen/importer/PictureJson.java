package io.obrifen.importer;

import io.obrifen.util.Oid;
import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;

/**
 * A picture is either linked by filePath (possibly external) or embedded as _fileContent with its
 * fileType. Which constructor was used decides which of these is set.
 */
class PictureJson extends ShapeJson {
  final String _uuid;
  final Map picData; // pic:blipFill
  byte[] _fileContent;
  String filePath;
  String fileType;
  final String _hlinkTarget;
  final String _hlinkTooltip;
  private boolean _external;

  /**
   * Pictures: This element specifies the existence of a picture object within the document.
   * A picture is a class of shape which is used to display graphical object data
   * which is visual in nature
   *
   * @param uuid               could be null
   */
  PictureJson(String uuid, Map viewAnchor, Map picData, String hlinkTarget, String hlinkTooltip) {
    super(viewAnchor);

    if (uuid != null) {
      this._uuid = uuid;
    } else {
      this._uuid = Oid.nextOid();
    }
    this.picData = picData;
    _hlinkTarget = hlinkTarget;
    _hlinkTooltip = hlinkTooltip;
  }

  PictureJson(String uuid, Map viewAnchor, Map picData, String filePath, String hlinkTarget, String hlinkTooltip, boolean isExternal) {
    // Delegating first sets uuid, anchor and hyperlink before the path fields.
    this(uuid, viewAnchor, picData, hlinkTarget, hlinkTooltip); // delegate
    this.filePath = filePath;
    _external = isExternal;
  }

  PictureJson(String uuid, Map viewAnchor, Map picData, byte[] fileContent, String fileType, String hlinkTarget, String hlinkTooltip) {
    this(uuid, viewAnchor, picData, hlinkTarget, hlinkTooltip); // delegate
    _fileContent = fileContent;
    this.fileType = fileType;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  String getName() {
    // The path is under xdr:pic, unlike the group path in GroupPictureJson.
    return XlsxJsonHelper.toStringValue((Map) XlsxJsonHelper.$x(viewAnchor, "xdr:pic/xdr:nvPicPr/xdr:cNvPr"), "name");
  }

  @Override
  String getUuid() {
    return _uuid;
  }

  byte[] getPictureData() {
    return _fileContent;
  }

  /**
   * This is false unless set by the filePath constructor.
   */
  boolean isExternal() {
    return _external;
  }
}

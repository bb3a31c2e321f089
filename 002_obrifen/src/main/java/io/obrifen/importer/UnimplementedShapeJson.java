package io.obrifen.importer;

import java.util.Map;

/**
 * Something that Obrifen doesn't import now
 * ex: Content Part, etc
 */
class UnimplementedShapeJson extends ShapeJson {

  UnimplementedShapeJson(Map viewAnchor) {
    super(viewAnchor);
  }

  @Override
  String getName() {
    return null;
  }

  @Override
  String getUuid() {
    return null;
  }

}

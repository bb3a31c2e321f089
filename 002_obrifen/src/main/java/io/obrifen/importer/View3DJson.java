/*
 * Reads a chart's 3D view settings from a JSON map, substituting fixed defaults for settings that
 * are absent.
 */
package io.obrifen.importer;

import io.obrifen.util.XlsxJsonHelper;

import java.util.Map;
import java.util.Optional;

class View3DJson {
  private final Map _jsonMap;

  View3DJson(Map jsonMap) {
    this._jsonMap = jsonMap;
  }

  int getRotX() {
    // Falls back to 0 when toInt yields null; perspective falls back to 30 and both percents fall
    // back to 100.
    return Optional.ofNullable(XlsxJsonHelper.toInt(_jsonMap, "c:rotX")).orElse(0);
  }

  int getRotY() {
    return Optional.ofNullable(XlsxJsonHelper.toInt(_jsonMap, "c:rotY")).orElse(0);
  }

  int getPerspective() {
    return Optional.ofNullable(XlsxJsonHelper.toInt(_jsonMap, "c:perspective")).orElse(30);
  }

  int getHPercent() {
    return Optional.ofNullable(XlsxJsonHelper.toInt(_jsonMap, "c:hPercent")).orElse(100);
  }

  int getDepthPercent() {
    return Optional.ofNullable(XlsxJsonHelper.toInt(_jsonMap, "c:depthPercent")).orElse(100);
  }

  boolean isRightAngleAxes() {
    // A null map means no view settings, so right-angle axes default to true.
    return _jsonMap == null ? true : XlsxJsonHelper.toBool(_jsonMap, "c:rAngAx", true);
  }
}

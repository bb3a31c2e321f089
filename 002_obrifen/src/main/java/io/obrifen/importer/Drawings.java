/*
 * Holds the shapes of one drawing for iteration and picture lookup, and at construction derives
 * the next free shape id from the picture ids.
 */
package io.obrifen.importer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class Drawings implements Iterable<ShapeJson> {
  List<ShapeJson> _drawingsJson;

  /**
   * Next free shape id; never lower than 2.
   */
  int _shapeIdCount = 2;

  public Drawings(List<ShapeJson> drawingsJson) {
    if(drawingsJson == null) {
      _drawingsJson = new LinkedList<>();
    } else {
      _drawingsJson = drawingsJson;
      _findMaxId();
    }
  }

  @Override
  public Iterator<ShapeJson> iterator() {
    return _drawingsJson.iterator();
  }

  List<PictureJson> getPictures() {
    return _drawingsJson.stream().filter(t -> t instanceof PictureJson)
      .map(t -> (PictureJson) t).collect(Collectors.toList());
  }

  /**
   * Raises the counter past the largest picture id, so ids 2 and 7 give 8; each picture uuid must
   * parse as a decimal int.
   */
  void _findMaxId() {
    getPictures().forEach(pic -> {
      int id = Integer.parseInt(pic.getUuid());
      if(id >= _shapeIdCount) {
        _shapeIdCount = id + 1;
      }
    });
  }
}

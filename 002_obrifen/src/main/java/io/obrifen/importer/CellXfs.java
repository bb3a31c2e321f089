/*
 * Keeps cell formatting records in the order they are added. Records that compare equal share the
 * first instance seen, using the same intern pattern as Borders.
 */
package io.obrifen.importer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellXfs {

    private Map<XlsxExtractor.XlsxCellXfExtractor, XlsxExtractor.XlsxCellXfExtractor> _xfsMap = new HashMap<>();
    private List<XlsxExtractor.XlsxCellXfExtractor> _xfs = new ArrayList<>();

    public void addCellXf(XlsxExtractor.XlsxCellXfExtractor xf) {
        XlsxExtractor.XlsxCellXfExtractor exist = _xfsMap.get(xf);
        if (exist != null) {
            _xfs.add(exist);
        } else {
            _xfsMap.put(xf, xf);
            _xfs.add(xf);
        }
    }

    public XlsxExtractor.XlsxCellXfExtractor getCellXfAt(int index) {
        // There is no bounds check, so an index outside the list throws IndexOutOfBoundsException.
        return _xfs.get(index);
    }
}

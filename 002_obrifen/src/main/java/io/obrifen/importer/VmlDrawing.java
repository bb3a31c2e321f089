/*
 * Wraps the JSON form of a VML drawing part. The constructor takes the "xml" root, reads its
 * o:idmap, and turns the v:shape entry, whether single or repeated, into a list of VShapeJson
 * wrappers. Each shape is indexed in _refIdToShape under its id, its o:spid if present and, for
 * Note shapes, its A1 cell reference, so getShape accepts any of these keys. VShapeJson reads
 * position and size from the shape's CSS-like style string and form-control settings from
 * x:ClientData.
 */
package io.obrifen.importer;

import static io.obrifen.util.XlsxJsonHelper.$;
import static io.obrifen.util.XlsxJsonHelper.$x;
import static io.obrifen.util.XlsxJsonHelper.toInt;

import io.obrifen.util.Converter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VmlDrawing {
	private final Map json;
	private final Map _mapEntry;
	/*package*/ Map<String, VShapeJson> _refIdToShape = new HashMap<>(3);
	private final byte[] imageData;
	private List<VShapeJson> _shapes;
	/*package*/ Map _idmap;
	
	@SuppressWarnings("unchecked")
	public VmlDrawing(Map jsonMap,byte[] imgData) {
		json = jsonMap;
		imageData = imgData;
		_mapEntry = ((Map)$(jsonMap,"xml"));
		_idmap = (Map) $x(_mapEntry,"o:shapelayout/o:idmap");
		Object shapeJson = $(_mapEntry,"v:shape");
		if(shapeJson!=null) {
			// A lone v:shape arrives as a Map rather than a List, so it is wrapped to go through
			// the same list path.
			List<Map> shapeList = shapeJson instanceof List ? 
					(List) shapeJson : Converter.asList((Map)shapeJson);
			_shapes = shapeList.stream().map(entry->new VShapeJson(this,entry))
				.collect(Collectors.toList());
			for(VShapeJson shape:_shapes) {
				_addToMap(shape);
			}
		} else {
			_shapes = Collections.EMPTY_LIST;
		}
	}
	public VShapeJson getShape(String refOrId) {
		return _refIdToShape.get(refOrId);
	}
	private void _addToMap(VShapeJson shape) {
		if(shape.isNote())
			_refIdToShape.put(Converter.rangeToA1(shape.getRow(), shape.getColumn()),shape);
		String spid = (String) shape.shape.get("o:spid");
		if(spid!=null)
			_refIdToShape.put(spid, shape);
		_refIdToShape.put(shape.getId(), shape);
	}

	public static class VShapeJson {
		private final VmlDrawing parent;
		private final Map shape;
		private final Map _clientData;
		private final Map<String,String> _style;

		public VShapeJson(VmlDrawing parent,Map shape) {
			this.parent = parent;
			this.shape = shape;
			_clientData = (Map) $(shape, "x:ClientData");
			// Each ;-separated pair is keyed by the trimmed text before its first colon, with the
			// text after its last colon as the value. A missing style attribute throws
			// NullPointerException, and a key repeated in the style throws IllegalStateException.
			_style = Stream.of(shape.get("style").toString().split(";"))
				.map(v->v.split(":"))
				.collect(Collectors.toMap(v->v[0].trim(), v->v[v.length - 1].trim()));
		}
		public boolean isFormCtrlType() {
			switch (getObjectType()) {
			case "Button":
			case "Label":
			case "Radio":
			case "Checkbox":
			case "GBox":
			case "Spin":
			case "Scroll":
			case "List":
			case "Drop":
				return true;
			default:
				return false;
			}
		}
		
		public String getObjectType() {
			return  (String) $(_clientData,"ObjectType");
		}
		
		public boolean isNote() {
			return "Note".equals(getObjectType());
		}
		
		public int getColumn() {
			return toInt(_clientData,"x:Column");
		}
		
		public int getRow() {
			return toInt(_clientData,"x:Row");
		}
		
		public String getId() {
			return (String) $(shape,"id");
		}

		public String getSpid() {
			return (String) $(shape,"o:spid");
		}
		
		public String getFillColor() {
			// fillcolor takes priority over the color2 of a nested v:fill. One of them must be
			// present, because toString is called on the result.
			String fill = Optional.ofNullable($(shape, "fillcolor")).orElse($(shape, "v:fill","color2")).toString();
			return Converter.getFirst(fill.split(" "));
		}
		private int toSize(String size) {
			// The last two characters are dropped as a unit, so "12pt" is parsed as 12.0 before
			// ptToPx. Absent or too-short values give 0.
			if(size!=null && size.length()>2)
				return  Converter.ptToPx(Double.parseDouble(size.substring(0, size.length()-2)));
			return 0;
		}
		public int getWidth() {
			return toSize(_style.get("width"));
		}
		public int getHeight() {
			return toSize(_style.get("height"));
		}
		public int getLeft() {
			return toSize(_style.get("margin-left"));
		}
		public int getTop() {
			return toSize(_style.get("margin-top"));
		}
		public boolean isVisibility() {
			return !"hidden".equals(_style.get("visibility"));
		}
		public String getFmlaRange() {
			String val = (String) $(_clientData,"x:FmlaRange");
			return val!=null?val.trim():val;
		}
		
		public String getFmlaLink() {
			String val = (String) $(_clientData,"x:FmlaLink");
			return val!=null?val.trim():val;
		}
		public int getVal() {
			return toInt(_clientData,"x:Val");
		}
		public int getMin() {
			return toInt(_clientData,"x:Min");
		}
		public int getMax() {
			return toInt(_clientData,"x:Max");
		}
		public int getIncrement() {
			return toInt(_clientData,"x:Inc");
		}
		
		public boolean isHorizontal() {
			// Only the presence of x:Horiz counts, not its value.
			return _clientData.containsKey("x:Horiz");
		}
		public int getPage() {
			return toInt(_clientData,"x:Page");
		}
	}
}

package io.obrifen.importer;

import io.obrifen.util.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a table of ARGB strings in index order, seeded with the built-in list unless that is
 * turned off. Positions matter: a color's index is its place in _indexColors.
 */
public class Colors {
	private static final List<String> BUILTIN_INDEXED_COLORS = Converter.asList(new String[]{"ff000000", "ffffffff", "ffff0000",
			"ff00ff00", "ff0000ff", "ffffff00", "ffff00ff", "ff00ffff", "ff000000", "ffffffff", "ffff0000", "ff00ff00",
			"ff0000ff", "ffffff00", "ffff00ff", "ff00ffff", "ff800000", "ff008000", "ff000080", "ff808000", "ff800080",
			"ff008080", "ffc0c0c0", "ff808080", "ff9999ff", "ff993366", "ffffffcc", "ffccffff", "ff660066", "ffff8080",
			"ff0066cc", "ffccccff", "ff000080", "ffff00ff", "ffffff00", "ff00ffff", "ff800080", "ff800000", "ff008080",
			"ff0000ff", "ff00ccff", "ffccffff", "ffccffcc", "ffffff99", "ff99ccff", "ffff99cc", "ffcc99ff", "ffffcc99",
			"ff3366ff", "ff33cccc", "ff99cc00", "ffffcc00", "ffff9900", "ffff6600", "ff666699", "ff969696", "ff003366",
			"ff339966", "ff003300", "ff333300", "ff993300", "ff993366", "ff333399", "ff333333", "ff000000",
			"ffffffff"});
	/**
	 * May hold the same string more than once, so each built-in or added entry keeps its own
	 * index.
	 */
	private List<String> _indexColors = new ArrayList<>(); // String
	/**
	 * Maps each color to itself, the first instance seen, so repeated entries in _indexColors
	 * share that one string.
	 */
	private Map<String, String> _colorsMap = new HashMap<>();
	private boolean ignoreBuiltin;
	
	/**
	 * constructs index color table with the built-in colors
	 */
	public Colors(){
		this(false);
	}
	
	public Colors(boolean ignoreBuiltin) {
		this.ignoreBuiltin = ignoreBuiltin;
		// With ignoreBuiltin set the table starts empty, and index 0 is the first color added.
		if(!this.ignoreBuiltin){
			for (String argb : BUILTIN_INDEXED_COLORS) {
				addIndexedColor(argb);
				
			}
		}
	}

	/**
	 * Gets ARGB color string by indexed to build-in color table, may get NULL if
	 * index is not initialized yet.
	 */
	public String getIndexColorByIndex(int i) {
		// An index at or past the table size gives null.
		return i >= _indexColors.size() ? null : _indexColors.get(i);
	}

	/**
	 * adds color string ARGB to index color table
	 */
	public void addColor(String argb) {
		// Appends only colors not yet in the table, so an existing color keeps its index and gains
		// no new one.
		if (!_colorsMap.containsKey(argb)) {
			addIndexedColor(argb);
		}
	}

	/**
	 * adds color string ARGB to index color table
	 */
	public void addIndexedColor(String argb) {
		// Unlike addColor, this always appends, so a known color takes a further index.
		String exist = _colorsMap.get(argb);
		if (exist != null) {
			_indexColors.add(exist);
		} else {
			_indexColors.add(argb);
			_colorsMap.put(argb, argb);
		}
	}
}

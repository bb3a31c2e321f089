package io.obrifen.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This library provides conversion between our Ref model and A1 notation.
 *
 */
final public class Converter {

	/**
	 * Computes the A1 alphabetic column notation for the given 0-based column index. This is equivalent to
	 * the bijective base-26 notation using A-Z as digits.
	 * 
	 * <pre>
	 * numToAbc(0) = 'A'
	 * numToAbc(25) = 'Z'
	 * numToAbc(26) = 'AA'
	 * numToAbc(27) = 'AB'
	 * </pre>
	 * 
	 * @param index A non-negative column number index
	 * @return The US spreadsheet alphabetic column notation
	 */
	public static String numToAbc(int index) {
		Deque<String> letters = new LinkedList<String>();
		// Bijective base 26 has no zero digit, so one is subtracted after each division. For 27:
		// 27 % 26 = 1 gives 'B', 27 / 26 - 1 = 0 gives 'A', then 0 / 26 - 1 = -1 ends the loop,
		// giving "AB". A negative index gives an empty string.
		while (index >= 0) {
			int code = (index % 26) + 'A';
			letters.addFirst(String.valueOf((char) code));
			index /= 26;
			index--;
		}
		return String.join("", letters);
	}

	/**
	 * Converts 0 based row and column indexes into an A1 notation
	 * @param row 0 based row index
	 * @param column 0 based column index
	 * @return A1 notation for a single cell
	 */
	public static String rangeToA1(int row, int column) {
		// A1 rows are 1-based, so row 0, column 0 gives "A1".
		return numToAbc(column) + (row + 1);
	}

	/**
	 * Converts 0 based row and column indexes into a {@link Ref}
	 * @param row 0 based row index
	 * @param column 0 based column index
	 * @return a cell {@link Ref}
	 */
	public static Ref rangeToRef(int row, int column) {
		// Ref takes the column before the row.
		return new Ref(column, row);
	}

	/**
	 * Converts 0 based top-left (row, column) and bottom-right (lastRow, lastColumn) indexes into a {@link Ref}
	 * @return a range {@link Ref}
	 */
	public static Ref areaToRef(int row, int column, int lastRow, int lastColumn) {
		return new Ref(column, row, lastColumn, lastRow);
	}

	/**
	 * The A1 notation is a string that represents a cell or a range,
    * like: A1 or A1:B3.
    * 
    * @param a1notation in A1 notation
    * @return a converted {@link Ref} object, null if the input is not in valid form.
	*/
   public static Ref a1ToRef(String a1notation) {
       final String[] a1s = a1notation.split(":");
       if (a1s.length == 0)
           return null; //error
       // The body returns on its first pass, so only the first two parts are read. "A1:B2:C3"
       // yields the same Ref as "A1:B2".
       for (int j = 0, len = a1s.length;;) {
           final List cr1 = splitA1(a1s[j]);
           if (cr1 == null)
               return null;
           final Integer left = (Integer) cr1.get(0), top = (Integer) cr1.get(1);
           if (left != null && top != null) { //case (1): A1 or A1:A2
               if (j + 1 < len) {
                   final List cr2 = splitA1(a1s[j + 1]);
                   if (cr2 == null)
                       return null;
                   final Integer right = (Integer) cr2.get(0), bottom = (Integer) cr2.get(1);
                   // A second part missing either coordinate is ignored, so "A1:B" gives the
                   // single cell A1.
                   if (right == null || bottom == null) //case (1).1: A1
                       return new Ref(left, top);
                   // Equal corners collapse to a cell Ref, so "B2:B2" equals "B2".
                   return left.equals(right) && top.equals(bottom) ? new Ref(left, top) : new Ref(left, top, right, bottom);
               }
               return new Ref(left, top);
           }

           // With a single part, that part is its own second corner. So "C" alone gives column
           // range C:C, and "3" alone gives row range 3:3.
           final List cr2 = len > j + 1 ? splitA1(a1s[j + 1]) : cr1;
           if (cr2 == null)
               return null;

           final Integer right = (Integer) cr2.get(0), bottom = (Integer) cr2.get(1);
           // From here each part must give only one axis, and both parts the same one. "A:3" or
           // "1:B" return null.
           if (left == null && top == null) {
               return null; //error
           }
           if (right == null && bottom == null) {
               return null; //error
           }
           if (right != null && bottom != null) {
               return null; //error
           }
           if (left == null) {
               if (right != null)
                   return null; //error
               return new Ref(0, top, Ref.MAX_COL - 1, bottom); //rows only: 1:4
           }
           if (bottom != null)
               return null; //error
           return new Ref(left, 0, right, Ref.MAX_ROW - 1); //columns only: A:B

       }
   }

   private static boolean isAToZ(final int code) {
       return 'A' <= code && code <= 'Z';
   }

   private static boolean is0To9(final int code) {
       return '0' <= code && code <= '9';
   }

   /**
    * @param a1 alpha-numeric format (i.e, B2 or C3), optionally with '$' markers
    * @return a list of the column index, row index, absolute column flag and absolute row flag,
    *         or null if the input is not valid
    */
   private static List splitA1(String a1) {
       // Upper-casing lets "b2" parse like "B2", and surrounding blanks are ignored.
       a1 = a1.trim().toUpperCase();
       boolean absc = a1.startsWith("$");
       boolean absr = false;
       if (absc)
           a1 = a1.substring(1);
       final int len = a1.length();
       // s is the position of the first letter. m is the position of the first digit or of the '$'
       // before the row. A letter after m is rejected.
       int s = -1, m = -1;
       for (int j = 0; j < len; ++j) {
           final int code = a1.charAt(j);
           if (isAToZ(code)) {
               if (m >= 0)
                   return null; //error: 1A
               if (s < 0)
                   s = j;
           } else if (is0To9(code) || (m < 0 && code == '$')) {
               if (m < 0)
                   m = j;
           } else {
               return null; //error: unknown chars such as # or @
           }
       }

       Integer row = null, col = null;
       if (s < 0) {
           if (m >= 0) {
               // This is a bare row such as "4" or "$4". The leading '$' was taken as the column
               // flag above, so it moves to the row flag here.
               row = Integer.parseInt(a1) - 1;
               absr = absc;
               absc = false;
           }
       } else {
           if (m < 0) {
               col = abcToNum(a1);
           } else {
               String rowText = a1.substring(m);
               absr = rowText.startsWith("$");
               if (absr)
                   rowText = rowText.substring(1);
               if (rowText.isEmpty())
                   return null; //error: A$
               // A1 rows are 1-based, so "A0" gives -1, which is rejected below. A row too large
               // for an int makes parseInt throw rather than return null.
               row = Integer.parseInt(rowText) - 1;
               col = abcToNum(a1.substring(s, m));
           }
       }
       if (row != null && (row < 0 || row >= Ref.MAX_ROW))
           return null;
       if (col != null && col >= Ref.MAX_COL)
           return null;
       // Either coordinate is null when that axis is absent, and Arrays.asList keeps the nulls.
       return Arrays.asList(col, row, absc, absr);
	}

	/**
	 * Converts A1 alphabetic column notation to an index. This computes the
	 * bijective base-26 notation using A-Z as digits.
	 * 
    * <pre>
	 * abcToNum('A') = 0
	 * abcToNum('Z') = 25
	 * abcToNum('AA') = 26
	 * abcToNum('AB') = 27
    * </pre>
	 * @param val The conventional alpha character code index
	 * @return The index of the column starting with 0 for 'A'
	 * @exception IllegalArgumentException the column string has an invalid code (not in [A-Z])
	 */
	public static int abcToNum(String val) {
		int index = 0;
		for (int j = 0, len = val.length(); j < len; ++j) {
			final int cc = val.charAt(j);
			if (cc < 'A' || cc > 'Z')
				throw new IllegalArgumentException("The char code is ouf of range [" + cc + "]");
			final int digit = cc - 'A' + 1;
			// For "AB": 0 * 26 + 1 = 1, then 1 * 26 + 2 = 28, and minus one gives 27. An empty
			// string gives -1.
			index = (index * 26) + digit;
		}

		// 0-based index required for internal operation
		return index - 1;
	}

	/**
	 * @param refs a sequence of A1 notations separated by " " (blank)
	 * @return a sequence of {@link Ref}s
	 */
	public static List<Ref> toRefs(String refs) {
		return toRefs(refs, " ");
	}

	/**
	 * @param refs a sequence of A1 notations separated by <code>separator</code>
	 * @param separator a separator between A1 notation, e.g. " " (blank) or "|"
	 * @return a sequence of {@link Ref}s
	 */
	public static List<Ref> toRefs(String refs, String separator) {
		// The separator is quoted, so String.split takes it literally. An entry that a1ToRef
		// rejects becomes a null element, not an error.
		return Stream.of(refs.split(Pattern.quote(separator))).map(s -> a1ToRef(s)).collect(Collectors.toList());
	}

	/**
	 * Converts {@link Ref} to an A1 notation
	 * @param ref {@link Ref} object
	 * @return equivalent A1 string
	 */
	public static String refToA1(Ref ref){
	    if(ref.isCell()){
	        int column = ref.getLeft();
	        int row = ref.getTop();
	        return numToAbc(column) + (row + 1);
	    }

	    // A range always prints both corners, even for whole rows or columns. So A:B comes back as
	    // A1:B followed by MAX_ROW.
	    int leftColumn = ref.getLeft();
        int topRow = ref.getTop();
        int rightColumn = ref.getRight();
        int bottomRow = ref.getBottom();
	    return numToAbc(leftColumn) + (topRow+1) + ":" + numToAbc(rightColumn) + (bottomRow +1);
	}

	/**
	 * Converts an array of elements into a new list. This is a helper function.
    * @param ary elements to convert to {@code List}. Can be null.
    * @return if the {@code ary} argument is null or the length is 0, an empty list is returned;
    *         otherwise a new list containing the elements of {@code ary}.
	 */
	public static final <T> List<T> asList(T... ary) {
        if (ary == null || ary.length == 0)
            return Collections.EMPTY_LIST;
        return Stream.of(ary).collect(Collectors.toList());
    }

    /**
     * Converts an even (2N length) array of arguments into a Map. This is a helper function.
     * If any keys are repeated, only the last value is kept.
     * Neighboring values are considered pair-wise as key and value.
     * @param args an even number of key/value pairs that will compose the map.
     * @return a mutable HashMap of key/value pairs from the array.
     */
  public static Map asMap(Object... args) {
     Map map = new HashMap(args.length / 2);
     // An odd number of arguments throws ArrayIndexOutOfBoundsException on the last key, after the
     // earlier pairs were put.
     for (int i = 0;i<args.length;i+=2){
        map.put(args[i],args[i+1]);
     }
     return map;
  }

  /**
   * Converts point (pt) to pixel (px).
   */
  public static int ptToPx(Number pt) {
      // At 96 px and 72 pt per inch, px = pt * 4 / 3, truncated. So 12 pt gives 16 px and 10 pt
      // gives 13.
      return (int) (pt.doubleValue() * 4d / 3d);
  }

  /**
   * Returns the first element of the given arguments.
   * @return the first item, or null if there are no items. Note null may be returned even items exist.
   */
  public static <T> T getFirst(T... args) {
      if(args==null||args.length==0){
          return null;
      }
      return args[0];
  }

  /**
   * Returns the last element of the given arguments.
   * @return the last item, or null if there are no items. Note null may be returned even items exist.
   */
  public static <T> T getLast(T... args) {
      if(args==null||args.length==0){
          return null;
      }
      return args[args.length-1];
  }
}

package io.obrifen.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public interface Oid {
    int OID_LENGTH = 24;

    int[] _CC_EXTRA = new int[]{45, 46, 95};
    int _CC_RANGE = 65;
    int _CC_0 = 48;
    int _CC_A = 65;
    int _CC_a = 97;
    int _INT_LEN = 5;
    int _CHAR_PER_INT = 5;

    Pattern _oidPattern = Pattern.compile("^[-0-9a-zA-Z._]*$");

    SecureRandom _random = new SecureRandom();

    static String nextOid (){
        // Five ints of five characters each give up to 25 characters. The loop stops at
        // OID_LENGTH, 24.
        int[] values = getRandomInts(_INT_LEN);
        assert values.length == _INT_LEN;
        List<Integer> bytes = new ArrayList<>();
        fill:
        for (int i = values.length; --i >= 0;){
            int val = values[i];
            if (val < 0)
                val = -val;
            for (int j = _CHAR_PER_INT;;) {
                // val % 65 picks one of the 65 characters _escOid maps to, all of which
                // _oidPattern accepts.
                bytes.add(_escOid(val % _CC_RANGE));
                if (bytes.size() >= OID_LENGTH)
                    break fill;
                if (--j == 0)
                    break;
                val = (int)(Math.ceil(val / (double)_CC_RANGE));
            }
        }
        int[] arr = bytes.stream().mapToInt(element -> element).toArray();
        return new String(arr, 0, arr.length);
    }

    /**
     * Merges two object ids into a single id. The new object id may share sub strings from the
     * each of the other object ids thus could be theoretically not be truly unique.
    *
    * @param oid1 existing object id
    * @param oid2 existing object id
     * @return the first half of {@code oid1} followed by the first half of {@code oid2}
     */
    static String mergeOid(String oid1, String oid2) {
        // Both ids need at least 12 characters or substring throws. Two valid ids give a
        // 24-character result.
        return oid1.substring(0, 12) + oid2.substring(0, 12);
    }
    /**
     * Basic validity check to ensure the id is a 24 character string with alpha-numeric or dash,
     * dot or underscore.
     * @param value the id to check
     * @return if the id is a valid object id format
     */
    static boolean isValidOid(String value) {
        // The pattern is anchored at both ends, so find() checks the whole string.
        return value.length() == OID_LENGTH && _oidPattern.matcher(value).find();
    }

    static int[] getRandomInts(int length){
        int[] values = new int[length];
        for (int i = length; --i >= 0;)
            values[i] = _random.nextInt(Integer.MAX_VALUE);
        return values;
    }

    /**
     * v must be 0 to 64: ten digits, 26 upper-case and 26 lower-case letters, then the three
     * entries of _CC_EXTRA.
     */
    static int _escOid(int v) {
        if (v < 10)
            return _CC_0 + v; //'0'~'9'
        v -= 10;
        if (v < 26)
            return _CC_A + v; //'A'~'Z'
        v -= 26;
        if (v < 26)
            return _CC_a + v; //'a'~'z'
        return _CC_EXTRA[v - 26]; //'-', '.', '_'
    }
}

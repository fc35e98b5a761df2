package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class ArrayUtils{

    public static String[] concat(String[] first, String[] second)
    {
        // Both arrays must be non-null. The result holds first's items, then second's: {a} and {b,
        // c} give {a, b, c}.
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * A null array returns false. Each element's equals is called with v as the argument.
     */
    public static <T> boolean contains(final T[] array, final T v)
    {
        if (array != null)
        {
            for (final T e : array)
                if (e.equals(v))
                    return true;
        }
        return false;
    }

    public static boolean containsString(String[] array, String target, boolean trimThis)
    {
        // The array must be non-null. Only array entries are trimmed, never target: " a " in the
        // array matches "a", but a target of " a " does not match "a". Two nulls count as equal.
        for(String v : array) {
            if(v != null && trimThis) {
                v = v.trim();
            }
            if(TextUtils.equals(v, target)){
                return true;
            }
        }
        return false;
    }

    public static boolean containsAll(String[] superArray, String[] subArray){
        // An empty subArray returns true. No trimming is applied here.
        for(String str : subArray) {
            if(!containsString(superArray, str, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * subset is a subset of superset if all its elements are found in superset.
     * Thus, if all of then are found this function will return true, otherwise
     * false;
     */
    public static boolean isSubset(String[] subset, String[] superset){
        // An empty subset returns true. Duplicates are each counted, so {"a","a"} against {"a"}
        // gives 2 == 2.
        int founds = 0;
        for(String str : subset) {
            if(containsString(superset, str, false)) {
                founds++;
            }
        }

        return founds == subset.length;
    }

    public static String join(String prefix, String itemPrefix, String separator, String emptyResult, String... values) {
        // Null or empty input returns emptyResult unchanged.
        if (values == null || values.length <= 0) {
            return emptyResult;
        }

        String ret = emptyResult;
        boolean first = true;
        // The itemPrefix goes before every element, the first included. The separator goes before
        // each later element.
        for (String value : values) {
            if (first) {
                first = false;
                ret = prefix;
            } else if (ret.length() > prefix.length()) {
                ret += separator;
            }
            ret += itemPrefix + value;
        }
        return ret;
    }


    public static <T> T[] reverse(T array[]) {
        // The array is reversed in place and the same array is returned. For odd lengths the
        // middle element stays put.
        for(int i = 0; i < array.length / 2; i++) {
            T temp = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = temp;
        }
        return array;
    }

    public static String[] toStringArray(final ArrayList<String> arrayList) {
        String[] array = new String[arrayList.size()];
        return arrayList.toArray(array);
    }

    public static long []toLongArray(final ArrayList<Long> alLongs) {
        long[] arrLongs = new long[alLongs.size()];
        for(int i=0;i<alLongs.size();i++) {
            // A null element throws NullPointerException when unboxed.
            arrLongs[i] = alLongs.get(i);
        }
        return arrLongs;
    }

    public static ArrayList<Long> toLongList(final long[] longs) {
        ArrayList<Long> l = new ArrayList<>();
        // Null input gives an empty list, never null.
        if (longs != null) {
            for (long item : longs) {
                l.add(item);
            }
        }
        return l;
    }
}

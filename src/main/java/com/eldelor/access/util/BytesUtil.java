/*
 * Static helpers for byte arrays: encoding a positive BigInteger at a fixed width, comparing and
 * joining arrays even when they are null, and searching and slicing. The search methods and the
 * prefix and suffix checks copy each candidate window into a scratch array and compare it through
 * equals, so all matching goes through that one method. Slicing returns null rather than throwing
 * on bad bounds. The prefix and suffix checks do not compare lengths first.
 */
package com.eldelor.access.util;

import java.math.BigInteger;

/**
 * Utility class for Dealing with Byte Arrays
 */
public final class BytesUtil
{
    // This class is non-instantiable
    private BytesUtil() { }

    public static final BigInteger BI_ZERO = BigInteger.valueOf(0);
    public static final BigInteger BI_ONE = BigInteger.valueOf(1);

    /**
     * Fixed Length Byte Array of BigInteger
     */
    public static byte[] toFixedLenByteArray(BigInteger x, int resultByteLen)
    {
        // Zero and negative values are rejected, so the result is an unsigned big-endian
        // magnitude.
        if(x.signum() != 1)
        {
            throw new IllegalArgumentException("BigInteger not positive.");
        }
        // toByteArray is two's-complement big-endian and adds a leading 0x00 sign byte when the
        // top bit of the magnitude is set; that byte is skipped below. Example: 255 gives {0x00,
        // 0xFF}, so x_off becomes 1 and x_len becomes 1.
        byte[] x_bytes = x.toByteArray();
        int x_len = x_bytes.length;
        if(x_len <= 0)
        {
            throw new IllegalArgumentException("BigInteger too small.");
        }
        int x_off = 0;
        if(x_bytes[x_off] == 0)
        {
            x_off++;
        }
        x_len -= x_off;
        if(x_len > resultByteLen)
        {
            throw new IllegalArgumentException("BigInteger too large.");
        }

        // The magnitude is right-aligned and the leading bytes stay zero: 255 with resultByteLen 4
        // is copied at res_off 3, giving {0, 0, 0, 0xFF}.
        byte[] res_bytes = new byte[resultByteLen];
        int res_off = resultByteLen - x_len;
        System.arraycopy(x_bytes, x_off, res_bytes, res_off, x_len);

        return res_bytes;
    }

    /**
     * Check byte Arrays
     */
    public static boolean equals(byte a[], byte b[])
    {
        // Two nulls count as equal and exactly one null as unequal; otherwise the lengths must
        // match and then every byte.
        if ((a == null && b == null))
        {
            return true;
        }
        else if (a == null ^ b == null)
        {
            return false;
        }
        else
        {
           int aLen = a.length;
           int bLen = b.length;
           if (aLen != bLen)
           {
                    return false;
           }
           for (int i = 0; i < aLen; i++)
           {
                   if (a[i] != b[i])
                   {
                           return false;
                   }
           }
           return true;
        }
    }

    /**
     * Unite 2 byte arrays
     */
    public static byte[] add(byte[] one, byte[] two)
    {
        // When one side is null the other array itself is returned, not a copy, so later writes to
        // the result change the caller's array.
        if (one == null && two == null)
        {
            return null;
        }
        else if (one == null)
        {
            return two;
        }
        else if (two == null)
        {
            return one;
        }
        else
        {
            // The result is one followed by two; for example {1,2} and {3} give {1,2,3}.
            byte[] ret = new byte[one.length+two.length];
            System.arraycopy(one, 0, ret, 0, one.length);
            System.arraycopy(two, 0, ret, one.length, two.length);
            return ret;
        }
    }

    /**
     * Unite a byte array with a part of another byte array
     */
    public static byte[] add(byte[] one, byte[] two,int offset, int len)
    {
        // The null cases mirror the two-argument add: if one is null, the whole of two is returned
        // and offset and len are not applied.
        if (one == null && two == null)
        {
            return null;
        }
        else if (one == null)
        {
            return two;
        }
        else if (two == null)
        {
            return one;
        }
        else
        {
            // Only len bytes of two, starting at offset, are appended; arraycopy throws
            // IndexOutOfBoundsException if offset + len runs past the end of two.
            byte[] ret = new byte[one.length+len];
            System.arraycopy(one, 0, ret, 0, one.length);
            System.arraycopy(two, offset, ret, one.length, len);
            return ret;
        }
    }

    /**
     * Calculate the Index of byte array
     */
    public static int indexOf(byte[] buff, byte[] bytes, int index)
    {
        // Valid start positions run from 0 to buff.length - bytes.length; a start index outside
        // that range returns -1 instead of throwing.
        if (buff.length < bytes.length)
        {
            return -1;
        }
        
        if (index < 0 || index > buff.length - bytes.length)
        {
            return -1;
        }
        
        byte[] tmp = new byte[bytes.length];
        // Scans forward, comparing a window of bytes.length at each position. Example: buff
        // {1,2,3,2,3}, bytes {2,3} and index 2 check {3,2} at 2, then match {2,3} at 3.
        for (int i = index; i <= buff.length - bytes.length; i++)
        {
            System.arraycopy(buff, i, tmp, 0, bytes.length);
            if (equals(tmp, bytes))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculate the Index of byte array
     */
    public static int indexOf(byte[] buff, byte[] bytes)
    {
        return indexOf(buff, bytes, 0);
    }

    /**
     * Calculate the Last Index of byte array
     */
    public static int lastIndexOf(byte[] buff, byte[] bytes, int index)
    {
        if (buff.length < bytes.length)
        {
            return -1;
        }
        
        // Only a negative index is rejected here; an index too close to the end is allowed, and
        // the loop skips positions whose window would run past buff.
        if (index < 0)
        {
            return -1;
        }

        byte[] tmp = new byte[bytes.length];
        // Scans backward, so the highest match at or before index wins. With buff length 5 and
        // bytes length 2, i = 4 is skipped and 3 is the first window checked.
        for (int i = index; i >= 0; i--)
        {
            if (i <= buff.length - bytes.length)
            {
                System.arraycopy(buff, i, tmp, 0, bytes.length);
                if (equals(tmp, bytes))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Calculate the Last Index of byte array
     */
    public static int lastIndexOf(byte[] buff, byte[] bytes)
    {
        // Starting at buff.length - 1 lets the loop reach the last full window, at buff.length -
        // bytes.length.
        return lastIndexOf(buff, bytes, buff.length-1);
    }

    /**
     * Searching cut off byte array
     */
    public static byte[] subBytes(byte buff[], int from, int to)
    {
        // The range is half-open [from, to), and bad bounds give null, so callers must check the
        // result. Example: buff {10,20,30,40} with from 1 and to 3 gives {20,30}; from == to gives
        // an empty array.
        if (from < 0 || to-from > buff.length || to > buff.length || to < 0 || from > to)
        {
            return null;
        }

        byte[] ret = new byte[to-from];
        System.arraycopy(buff, from, ret, 0, to-from);
        return ret;
    }

    /**
     * Searching cut off byte array
     */
    public static byte[] subBytes(byte buff[], int from)
    {
        return subBytes(buff, from, buff.length);
    }

    /**
     * check where it exists at the starting point
     */
    public static boolean startsWith(byte buff[], byte bytes[])
    {
        // bytes must not be longer than buff, because arraycopy then throws
        // IndexOutOfBoundsException instead of the method returning false.
        byte[] tmp = new byte[bytes.length];
        System.arraycopy(buff, 0, tmp, 0, bytes.length);
        if (equals(tmp, bytes))
        {
            return true;
        }

        return false;
    }

    /**
     * check where it exists at the ending point
     */
    public static boolean endsWith(byte buff[], byte bytes[])
    {
        byte[] tmp = new byte[bytes.length];
        // The window starts at buff.length - bytes.length; if bytes is longer than buff, that
        // offset is negative and arraycopy throws.
        System.arraycopy(buff, buff.length-bytes.length, tmp, 0, bytes.length);
        if (equals(tmp, bytes))
        {
            return true;
        }

        return false;
    }
}

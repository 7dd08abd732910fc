/*
 * Hashes text with SHA-1 and renders the digest as lowercase hexadecimal, two characters per byte.
 */
package br.welvora.app.util;

import java.security.MessageDigest;

public class SHA1
{
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The shift and mask take the high nibble; the mask drops the sign bits that a
            // negative byte brings in when it is widened to int. Example: byte 0xA3 gives 10 and
            // then 3, written as "a3".
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) :
                        (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String fromString(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("utf-8"), 0, text.length());
            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        } catch (Exception ex) {
            // Any exception, including one from a null text, yields an empty string instead of
            // propagating.
            return "";
        }
    }
}

/*
 * Holds the raw bytes of a smart card Answer To Reset together with a parsed view of them. The
 * constructor copies the input and also passes it to ATRInfo. ATRInfo walks the bytes with one
 * shared cursor through the initial character, format character, interface characters, historical
 * characters and optional check character, in that order. Each stage starts where the previous one
 * left the cursor, and the first failing stage stops parsing and leaves the result marked invalid.
 * Accessors return copies, and equality and hashing depend only on the raw bytes, not on the
 * parsed fields.
 */
package jp.co.beltelio.xcp.smartcardio;

import java.io.Serializable;

import java.util.Arrays;
import jp.co.beltelio.xcp.tools.jscac.util.BinaryUtil;

public final class ATR implements Serializable {

    private static final long serialVersionUID = -5332054912490562885L;
    private final byte[] atr;
    final ATRInfo info;

    public ATR(final byte[] bytes) {
        // The explicit null check throws before any copying or parsing happens.
        if (bytes == null) {
            throw new NullPointerException();
        }
        // Parsing failures do not throw; a malformed ATR is still stored, and only ATRInfo.valid
        // records the failure.
        this.atr = Arrays.copyOf(bytes, bytes.length);
        this.info = new ATRInfo(bytes);
    }

    public byte[] getBytes() {
        return Arrays.copyOf(atr, atr.length);
    }

    public byte[] getHistoricalBytes() {
        // If parsing failed before the historical stage, this returns the initial empty array.
        return Arrays.copyOf(info.historical, info.historical.length);
    }

    @Override
    public String toString() {
        return BinaryUtil.btos(atr);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // check obj
        if (getClass() != obj.getClass()) {
            return false;
        }
        ATR other = (ATR) obj;
        // check atr
        if (!Arrays.equals(atr, other.atr)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same byte array as equals, so equal ATRs always hash equally.
        return 31 + Arrays.hashCode(atr);
    }

    /**
     * ATRの各種情報を保持するクラス
     */
    static final class ATRInfo implements Serializable {

        int ts;
        int t0;
        int k;
        /**
         * These arrays are indexed from 1, as in ATR numbering: y[i] holds the presence nibble for
         * TA(i) to TD(i), td[i] holds the raw TD(i) byte, and t[i] holds its protocol nibble. The
         * 32 slots bound how many chained TD bytes are accepted.
         */
        int[] y = new int[32];
        int[] td = new int[32];
        int[] t = new int[32];
        byte[] historical = new byte[0];
        int tck;
        boolean valid;
        /**
         * 処理中のindex(0スタート)
         */
        private int index = 0;

        public ATRInfo(byte[] bytes) {
            // The && chain runs the stages left to right and short-circuits, so the shared index
            // advances in order and no later stage runs once an earlier one fails.
            valid = parseInitialCharacter(bytes) && parseFormatCharacter(bytes)
                    && parseInterfaceCharacters(bytes) && parseHistoricalCharacters(bytes)
                    && parseCheckCharacter(bytes);
        }

        // true when no bytes are left
        private boolean isAtEnd(byte[] bytes) {
            return index >= bytes.length;
        }

        // (1)
        private boolean parseInitialCharacter(byte[] bytes) {
            if (isAtEnd(bytes)) {
                return false;
            }
            ts = bytes[index++] & 0xFF;
            // Check 0x3B or 0x3F
            if (ts != 0x3B && ts != 0x3F) {
                return false;
            }
            return true;
        }

        // (2)
        private boolean parseFormatCharacter(byte[] bytes) {
            if (isAtEnd(bytes)) {
                return false;
            }
            t0 = bytes[index++] & 0xFF;
            // The high nibble of T0 is the presence mask for the first interface group, and the
            // low nibble k is the count of historical bytes; e.g. T0 = 0x95 gives y[1] = 9 (TA1
            // and TD1) and k = 5.
            y[1] = (t0 & 0xF0) >> 4;
            k = t0 & 0x0F;
            return true;
        }

        // (3)
        private boolean parseInterfaceCharacters(byte[] bytes) {
            // The loop continues while the current group announces any byte. Only TD(i) extends
            // it, by setting y[i + 1], so an absent TD ends the loop. TA, TB and TC values are
            // skipped over, not stored.
            for (int i = 1; y[i] != 0; i++) {
                if (isAtEnd(bytes)) {
                    return false;
                }
                // TA(i)
                if ((y[i] & 0x01) != 0) {
                    if (isAtEnd(bytes)) {
                        return false;
                    }
                    index++;
                }
                // TB(i)
                if ((y[i] & 0x02) != 0) {
                    if (isAtEnd(bytes)) {
                        return false;
                    }
                    index++;
                }
                // TC(i)
                if ((y[i] & 0x04) != 0) {
                    if (isAtEnd(bytes)) {
                        return false;
                    }
                    index++;
                }
                // TD(i)
                if ((y[i] & 0x08) != 0) {
                    // Stopping when i + 1 reaches y.length keeps y[i + 1] inside the array when
                    // too many TD bytes are chained.
                    if (isAtEnd(bytes) || i + 1 == y.length) {
                        return false;
                    }
                    // E.g. TD1 = 0x81 sets y[2] = 8 (only TD2 follows) and t[1] = 1.
                    td[i] = bytes[index++] & 0xFF;
                    y[i + 1] = (td[i] & 0xF0) >> 4;
                    t[i] = td[i] & 0x0F;
                }
            }
            return true;
        }

        // (4)
        private boolean parseHistoricalCharacters(byte[] bytes) {
            // Historical bytes directly follow the interface bytes, so fewer than k remaining
            // bytes make the ATR invalid.
            if (index + k > bytes.length) {
                return false;
            }
            this.historical = Arrays.copyOfRange(bytes, index, index + k);
            return true;
        }

        // (5)
        private boolean parseCheckCharacter(byte[] bytes) {
            // Historical parsing does not move index, so index + k marks the end of the historical
            // bytes. The ATR must end there or have exactly one more byte, TCK.
            if (index + k == bytes.length) {
                // has no check byte
                return true;
            } else if (index + k + 1 == bytes.length) {
                // has 1 byte TCK
                this.tck = bytes[index + k] & 0xFF;
                int bcc = 0;
                // exception TS
                for (int i = 1; i < bytes.length - 1; i++) {
                    bcc ^= bytes[i] & 0xFF;
                }
                return tck == bcc;
            } else {
                return false;
            }
        }
    }
}

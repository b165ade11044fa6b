package jp.co.beltelio.xcp.smartcardio;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import java.util.Arrays;

/**
 * <p>
 * <tt>ISO7816-4準拠のコマンドAPDUをカプセル化するクラス。<br/>
 * </p>
 */
public final class CommandAPDU implements Serializable {

    private static final long serialVersionUID = 3766766984829301018L;

    /**
     * Transient because the decoder only runs inside constructors. Field initializers run before
     * each constructor body, so the decoder exists when decodeAPDU is called. After
     * deserialization it is null, and no method reaches it then.
     */
    private transient APDUDecoder decoder = new APDUDecoder();

    private static final int HEADER_SIZE = 4;

    private final byte[] apdu;

    /**
     * ne, nc and dataOffset are set only by the decoder from apdu, so they always agree with the
     * stored bytes. dataOffset -1 means there is no data field.
     */
    private int ne = 0;
    private int nc = 0;
    private int dataOffset = -1;

    /**
     * Constructs a <tt>CommandAPDU</tt> from the provided byte array containing
     * a <tt>byte[]</tt> representation of the APDU.
     *
     * @param apdu the byte array containing the APDU, {@code apdu} is cloned
     *          to prevent subsequent modification
     *
     * @throws NullPointerException if {@code apdu} is {@code null}
     * @throws IllegalArgumentException if {@code apdu} does not contain a valid
     *          APDU
     */
    public CommandAPDU(byte[] apdu) {
        // A null array fails here on apdu.length with NullPointerException, before the delegated
        // checks run.
        this(apdu, 0, apdu.length);
    }

    /**
     * Constructs a <tt>CommandAPDU</tt> from the provided byte array containing
     * a <tt>byte[]</tt> representation of the APDU.
     *
     * @param apdu the byte array containing the APDU
     * @param apduOffset the offset in {@code apdu} where the APDU starts
     * @param apduLength the length of the APDU in {@code apdu} starting at
     *         {@code apduOffset}
     *
     * @throws NullPointerException if {@code apdu} is {@code null}
     * @throws IllegalArgumentException if {@code apdu} does not contain a valid
     *          APDU or if the subarray specified by {@code apduOffset} and
     *          {@code apduLength} exceeds the bounds of {@code apdu}
     */
    public CommandAPDU(byte[] apdu, int apduOffset, int apduLength) {
        if (apdu == null) {
            throw new NullPointerException();
        }
        if (apduOffset < 0) {
            throw new IllegalArgumentException();
        }
        if (apduLength == -1) {
            throw new IllegalArgumentException();
        }
        if (apduOffset + apduLength > apdu.length) {
            throw new IllegalArgumentException();
        }
        // Copying the slice detaches the instance from the caller's array. A slice shorter than
        // the 4-byte header is then rejected by the decoder.
        this.apdu = Arrays.copyOfRange(apdu, apduOffset, apduOffset + apduLength);
        // Sets nc, ne and dataOffset, or throws IllegalArgumentException if the bytes match no
        // case.
        decoder.decodeAPDU();
    }

    /**
     * Constructs a <tt>CommandAPDU</tt> from the provided
     * <tt>ByteBuffer</tt> containing a <tt>ByteBuffer</tt> representation of the APDU.
     *
     * @param apdu the <tt>ByteBuffer</tt> containing the APDU
     *
     * @throws NullPointerException if {@code apdu} is {@code null}
     * @throws IllegalArgumentException if {@code apdu} does not contain a valid
     *          APDU
     */
    public CommandAPDU(ByteBuffer apdu) {
        if (apdu == null) {
            throw new NullPointerException();
        }
        // Takes every remaining byte and advances the buffer's position to its limit.
        this.apdu = new byte[apdu.remaining()];
        apdu.get(this.apdu);
        decoder.decodeAPDU();
    }

    /**
     * Constructs a 4 byte command APDU.
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     */
    public CommandAPDU(int cla, int ins, int p1, int p2) {
        this(cla, ins, p1, p2, null, 0, 0, 0);
    }

    /**
     * Constructs a 5 byte command APDU.
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     * @param ne the value of the Ne parameter
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
        this(cla, ins, p1, p2, null, 0, 0, ne);
    }

    /**
     * Constructs a command APDU.
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     * @param data byte[] containing the data field of the command APDU,
     *          {@code data} is copied to prevent subsequent modification
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        this(cla, ins, p1, p2, data, 0, data == null ? 0: data.length);
    }

    /**
     * Constructs a command APDU with a data field.<br/>
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     * @param data byte[] containing the data field of the command APDU
     * @param dataOffset the offset in {@code data} where the data starts
     * @param dataLength the number of bytes in {@code data} starting at
     *         {@code dataOffset}
     *
     * @throws NullPointerException if {@code data} is {@code null} but
     *         {@code dataLength} is not 0
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength) {
        this(cla, ins, p1, p2, data, dataOffset, dataLength, 0);
    }

    /**
     * Constructs a command APDU with data and Ne fields.
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     * @param data byte[] containing the data field of the command APDU
     * @param ne the value of the Ne parameter
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        this(cla, ins, p1, p2, data, 0, data == null ? 0 : data.length, ne);
    }

    /**
     * Constructs a 5-byte or long command APDU.<br/>
     *
     * @param cla the value of the CLA byte
     * @param ins the value of the INS byte
     * @param p1 the value of the P1 byte
     * @param p2 the value of the P2 byte
     * @param data byte[] containing the data field of the command APDU
     * @param dataOffset the offset in {@code data} where the data starts
     * @param dataLength the number of bytes in {@code data} starting at
     *         {@code dataOffset}
     * @param ne the value of the Ne parameter
     *
     * @throws NullPointerException if {@code data} is {@code null} but
     *         {@code dataLength} is not 0
     * @throws IllegalArgumentException if the resulting APDU cannot be decoded
     */
    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int dataOffset, int dataLength, int ne) {
        // A null data array is allowed only with zero length; then no Lc and no data are written.
        if (data == null && dataLength != 0) {
            throw new NullPointerException();
        }

        // Room for 4 header bytes, up to 3 Lc bytes, the data and up to 3 Le bytes.
        ByteArrayOutputStream cData = new ByteArrayOutputStream(7 + dataLength + 3);

        // write(int) keeps only the low 8 bits of each value.
        cData.write(cla);
        cData.write(ins);
        cData.write(p1);
        cData.write(p2);

        // The short form holds at most 255 data bytes and Ne up to 256. Anything larger switches
        // both Lc and Le to the extended form, so a single command never mixes the two forms.
        boolean shortAPDU = dataLength < 256 && ne <= 256;
        if (shortAPDU) {
            if (dataLength != 0) {
                // A single Lc byte, 1 to 255.
                cData.write(dataLength);
                cData.write(data, dataOffset, dataLength);
            }
        } else {
            if (dataLength != 0) {
                if (dataLength != 65536) {
                    // Extended Lc is a 0x00 marker, then two big-endian bytes; for example, 300
                    // data bytes give 00 01 2C.
                    cData.write(0);
                    cData.write((dataLength & 0xff00) >> 8);
                    cData.write(dataLength & 0xff);
                    cData.write(data, dataOffset, dataLength);
                } else {
                    // 65536 does not fit in two bytes and is written as 00 00 00.
                    cData.write(0);
                    cData.write(0);
                    cData.write(0);
                    cData.write(data, dataOffset, dataLength);
                }
            }
        }

        if (shortAPDU) {
            if (ne != 0) {
                // In the short form Ne 256 is encoded as 00; for example, ne 16 gives 10.
                if (ne != 256) {
                    cData.write(ne);
                } else {
                    cData.write(0);
                }
            }
        } else {
            if (ne != 0) {
                if (ne != 65536) {
                    // The 0x00 marker goes before Le only when there is no Lc, because an extended
                    // Lc already carries it. For example, ne 300 without data gives 00 01 2C, and
                    // with data just 01 2C.
                    if (dataLength == 0) {
                        cData.write(0);
                    }
                    cData.write((ne & 0xff00) >> 8);
                    cData.write(ne & 0xff);
                } else {
                    if (dataLength == 0) {
                        cData.write(0);
                    }
                    // Ne 65536 is written as two zero bytes, with the same marker rule as above.
                    cData.write(0);
                    cData.write(0);
                }
            }
        }
        apdu = cData.toByteArray();
        // Re-decoding the bytes just built fills nc, ne and dataOffset the same way as the
        // byte-array constructors.
        decoder.decodeAPDU();
    }

    /**
     * Returns the value of the CLA (Class) byte in the APDU.
     *
     * @return the value of the CLA byte in the APDU
     *         The return value is in the range 0 to 255 (unsigned byte).
     */
    public int getCLA() {
        // Masking maps the signed byte to 0..255. A constructed instance always has at least 4
        // bytes, since the decoder rejects anything shorter.
        return apdu[0] & 0xff;
    }

    /**
     * Returns the value of the INS (Instruction) byte in the APDU.
     *
     * @return the value of the INS byte in the APDU.
     *         The return value is in the range 0 to 255 (unsigned byte).
     */
    public int getINS() {
        return apdu[1] & 0xff;
    }

    /**
     * Returns the value of the P1 (Parameter 1) byte in the APDU.
     *
     * @return the value of the P1 byte in the APDU
     *         The return value is in the range 0 to 255 (unsigned byte).
     */
    public int getP1() {
        return apdu[2] & 0xff;
    }

    /**
     * Returns the value of the P2 (Parameter 2) byte in the APDU.
     *
     * @return the value of the P2 byte in the APDU
     *         The return value is in the range 0 to 255 (unsigned byte).
     */
    public int getP2() {
        return apdu[3] & 0xff;
    }

    /**
     * Returns the number of data bytes in the APDU.
     *
     * <p>The return value is in the range 0 to 65536.
     *
     * @return the number of data bytes in the APDU
     */
    public int getNc() {
        return nc;
    }

    /**
     * Returns a copy of the data bytes in the APDU.
     *
     * @return a copy of the data bytes (if any) in the APDU or a
     *         zero-length byte array if the APDU does not contain any
     *         data bytes.
     */
    public byte[] getData() {
        // No data field, so a fresh empty array is returned.
        if (dataOffset == -1) {
            return new byte[0];
        }
        return Arrays.copyOfRange(apdu, dataOffset, dataOffset + nc);
    }

    /**
     * Returns the value of the Ne (maximum length expected for the
     * data to be returned in the response APDU) parameter in the APDU.
     *
     * <p>The return value is in the range 0 to 65536.
     *
     * @return the value of the Ne parameter of the APDU
     */
    public int getNe() {
        return ne;
    }

    /**
     * Returns a byte array representing the APDU.
     *
     * @return a byte array representing the APDU
     */
    public byte[] getBytes() {
        return Arrays.copyOf(apdu, apdu.length);
    }

    /**
     * Returns a string representing the APDU.
     */
    public String toString() {
        return APDUUtility.toString(this);
    }

    /**
     * Compares the specified object with this <code>CommandAPDU</code> for equality.
     * Returns <code>true</code> if the given object is also a <code>CommandAPDU</code>
     * and the two <code>CommandAPDU</code> instances represent the same APDU structure
     *
     * @param obj the reference object with which to compare
     * @return <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CommandAPDU other = (CommandAPDU) obj;
        if (!Arrays.equals(this.apdu, other.apdu)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for this <code>CommandAPDU</code>.
     *
     * @return a hash code value for this object
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Depends only on the encoded bytes, matching equals.
        result = prime * result + Arrays.hashCode(this.apdu);
        return result;
    }
    
    /**
     * コマンドAPDUのデコーダ<br/>
     * @see {@link CommandAPDU}
     */
    class APDUDecoder {
        
        /** 
         * ヘッダを除いたAPDUの長さを返す。
         */
        private int getL() {
            // L is the body length after CLA INS P1 P2. It is negative when fewer than 4 bytes
            // were supplied.
            return apdu.length - HEADER_SIZE;
        }
        /**
         * 値が0の場合は、256に丸める。
         * @param value LE
         * @return LE
         */
        private int adjustByte0(int value) {
            // A short length byte of 00 stands for 256.
            return value == 0x00 ? 0x0100 : value;
        }
        /**
         * LEが0の場合は、65536に丸める。
         * @param value LE
         * @return LE
         */
        private int adjustShort0(int value) {
            // An extended two-byte length of 0000 stands for 65536.
            return value == 0x0000 ? 0x010000 : value;
        }
        /**
         * i 番目の要素を返す。
         * @param i 要素番号
         * @return コマンドAPDUのi番目の要素
         */
        private int getAPDUByte(int i) {
            return apdu[i] & 0xff;
        }
        /** bodyの1つ目の要素を返す */
        private int getB1() {
            return getAPDUByte(HEADER_SIZE);
        }
        /** bodyの2つ目の要素を返す */
        private int getB2() {
            return getAPDUByte(HEADER_SIZE + 1);
        }
        /** bodyの3つ目の要素を返す */
        private int getB3() {
            return getAPDUByte(HEADER_SIZE + 2);
        }
        /** bodyの最後の要素を返す */
        private int getBL() {
            return getAPDUByte(HEADER_SIZE + getL() - 1);
        }
        /** bodyの最後から2番目の要素を返す */
        private int getBL1() {
            return getAPDUByte(HEADER_SIZE + getL() - 2);
        }
        /** bodyの2つ目と3つ目を合わせた値を返す */
        private int getB2B3() {
            // Big-endian; for example, B2 0x01 and B3 0x2C give 300.
            return getB2() * 256 + getB3();
        }
        /** bodyの最後から2番目の値をMSB、最後の値をLSBとする1つの値を返す。 */
        private int getBL1BL() {
            return getBL1() * 256 + getBL();
        }
        /**
         * Decode APDU Case 1 is
         * CLA INS P1 P2
         * |@return true (APDU Case 1 is matched.)
         * |@return false (APDU Case 1 is not matched.)
         */
        private boolean decodeCase1() {
            if (getL() == 0) {
                // cla ins p1 p2
                nc = 0;
                dataOffset = -1;
                ne = 0x00;
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 2S is
         * CLA INS P1 P2 LE
         * |@return true (APDU Case 2S is matched.)
         * |@return false (APDU Case 2S is not matched.)
         */
        private boolean decodeCase2S() {
            if (getL() == 1) {
                // cla ins p1 p2 b1(le)
                nc = 0;
                dataOffset = -1;
                ne = adjustByte0(getB1());
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 3S is
         * CLA INS P1 P2 LC <data>
         * |@return true (APDU Case 3S is matched.)
         * |@return false (APDU Case 3S is not matched.)
         */
        private boolean decodeCase3S() {
            // Lc must equal the rest of the body. B1 0 is excluded because a leading 00 body byte
            // marks the extended form. For example, L 6 with B1 5 gives five data bytes.
            if (getL() > 0 && getL() == 1 + getB1() && getB1() != 0) {
                // cla ins p1 p2 b1(lc) <data>
                nc = adjustByte0(getB1());
                dataOffset = HEADER_SIZE + 1;
                ne = 0x00;
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 4S is
         * CLA INS P1 P2 LC <data> LE
         * |@return true (APDU Case 4S is matched.)
         * |@return false (APDU Case 4S is not matched.)
         */
        private boolean decodeCase4S() {
            // One byte more than Case 3S, for the trailing Le. For example, L 7 with B1 5 leaves
            // Le as the last byte.
            if (getL() > 0 && getL() == 2 + getB1() && getB1() != 0) {
                // cla ins p1 p2 b1(lc) <data> bl(le)
                nc = adjustByte0(getB1());
                dataOffset = HEADER_SIZE + 1;
                ne = adjustByte0(getBL());
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 2E is
         * CLA INS P1 P2 LE[3]
         * |@return true (APDU Case 2E is matched.)
         * |@return false (APDU Case 2E is not matched.)
         */
        private boolean decodeCase2E() {
            // L is exactly 3: a 00 marker and a two-byte Le.
            if (getL() > 2 && getL() == 3 && getB1() == 0x00) {
                // cla ins p1 p2 b1(le1) b2-b3(le2)
                nc = 0;
                dataOffset = -1;
                ne = adjustShort0(getB2B3());
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 3E is
         * CLA INS P1 P2 LC[3] <data>
         * |@return true (APDU Case 3E is matched.)
         * |@return false (APDU Case 3E is not matched.)
         */
        private boolean decodeCase3E() {
            // An Lc of zero would give L 3, which decodeCase2E has already claimed, so this case
            // only sees Lc 1 to 65535.
            if (getL() > 2 && getL() == 3 + getB2B3() && getB1() == 0x00) {
                // cla ins p1 p2 b1(lc1) b2-b3(lc2) <data>
                nc = adjustShort0(getB2B3());
                dataOffset = HEADER_SIZE + 3;
                ne = 0x00;
                return true;
            }
            return false;
        }
        /**
         * Decode APDU Case 4E is
         * CLA INS P1 P2 LC[3] <data> LE[2]
         * |@return true (APDU Case 4E is matched.)
         * |@return false (APDU Case 4E is not matched.)
         */
        private boolean decodeCase4E() {
            // Three Lc bytes, Nc data bytes and two Le bytes; for example, L 305 for 300 data
            // bytes.
            if (getL() > 4 && getL() == 5 + getB2B3() && getB1() == 0x00) {
                // cla ins p1 p2 b1(lc1) b2-b3(lc2) <data> bl1-bl(le)
                nc = adjustShort0(getB2B3());
                dataOffset = HEADER_SIZE + 3;
                ne = adjustShort0(getBL1BL());
                return true;
            }
            return false;
        }
        void decodeAPDU() {
            // The first match wins. Apart from Cases 1 and 2S, the short cases need a non-zero B1,
            // so a leading 00 with L above 1 can only match an extended case. 2E must come before
            // 3E because both accept L 3 with B1 00.
            if (decodeCase1() 
                    || decodeCase2S()
                    || decodeCase3S()
                    || decodeCase4S()
                    || decodeCase2E()
                    || decodeCase3E()
                    || decodeCase4E()) { /* nop */ }
            else if (getL() <= 0) {
            	// Each message lists only the body bytes that exist for its L, so building it
            	// never indexes past the array. L below 0 means fewer than 4 bytes, since L 0 is
            	// Case 1.
            	throw new IllegalArgumentException("L=" + getL());
            } else if (getL() == 1) {
            	throw new IllegalArgumentException("L=" + getL() + ", B1=" + getB1());
            } else if (getL() == 2) {
            	throw new IllegalArgumentException("L=" + getL() + ", B1=" + getB1() + ", B2=" + getB2());
            } else if (getL() == 3) {
            	throw new IllegalArgumentException("L=" + getL() + ", B1=" + getB1() + ", B2=" + getB2() + ", B3=" + getB3());
            } else if (getL() == 4) {
            	throw new IllegalArgumentException("L=" + getL() + ", B1=" + getB1() + ", B2=" + getB2() + ", B3=" + getB3() + ", Bl=" + getBL());
            } else if (getL() >= 5) {
            	throw new IllegalArgumentException("L=" + getL() + ", B1=" + getB1() + ", B2=" + getB2() + ", B3=" + getB3() + ", Bl-1=" + getBL1() + ", Bl=" + getBL());
            }
        }
    }
    
    /**
     * <tt>INS は''CommandAPDU''の定数フィールドに入る値。</tt><br/>
     * 
     */
    public static class INS {
        
        /**
         * <tt>命令は無効であると判断される。</tt><br/>
         * 奇数の命令、および上位4ビットが6xまたは9xの命令は無効。
         */
        private static boolean isInvalid(final int ins) {
            // Only bits of the low byte are tested. For example, 0xB0 passes, while 0xB1 (odd),
            // 0x6A and 0x9F fail.
            return (ins & 0x01) != 0 || (ins & 0xf0) == 0x60 || (ins & 0xf0) == 0x90;
        }

        /**
         * <tt>命令は有効であると判断される。</tt><br/>
         */
        public static boolean isValid(final int ins) {
            return !isInvalid(ins);
        }
        
        public static final int ERASE_BINARY         = 0x0E;
        public static final int VERIFY               = 0x20;
        public static final int MANAGE_CHANNEL       = 0x70;
        public static final int EXTERNAL_AUTHENTICATE = 0x82;
        public static final int GET_CHALLENGE        = 0x84;
        public static final int INTERNAL_AUTHENTICATE = 0x88;
        public static final int SELECT_FILE          = 0xA4;
        public static final int READ_BINARY          = 0xB0;
        public static final int READ_RECORDS         = 0xB2;
        public static final int GET_RESPONSE         = 0xC0;
        public static final int ENVELOPE             = 0xC2;
        public static final int GET_DATA             = 0xCA;
        public static final int WRITE_BINARY         = 0xD0;
        public static final int WRITE_RECORD         = 0xD2;
        public static final int UPDATE_BINARY        = 0xD6;
        public static final int PUT_DATA             = 0xDA;
        public static final int UPDATE_DATA          = 0xDC;
        public static final int APPEND_RECORD        = 0xE2;
    }
}

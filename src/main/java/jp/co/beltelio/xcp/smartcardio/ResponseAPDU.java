package jp.co.beltelio.xcp.smartcardio;

import java.io.Serializable;

import java.util.Arrays;

/**
 * <p>
 * <tt>レスポンスAPDUをカプセル化するクラス。<br/>
 * </p>
 */
public class ResponseAPDU implements Serializable {

    private static final long serialVersionUID = -533613197914691853L;

    /**
     * Response data followed by SW1 and SW2. There are always at least 2 bytes, so the status word
     * exists; the array is copied on the way in and on the way out.
     */
    private final byte[] bytes;

    /**
     * Constructs a <tt>ResponseAPDU</tt> from the provided byte array containing
     * a <tt>byte[]</tt> representation of the APDU. The passed-in array is
     * interpreted according to the defnition of the Response APDU in ISO 7816-4.
     *
     * @param bytes the byte array containing the APDU
     *
     * @throws NullPointerException if {@code bytes} is {@code null}
     * @throws IllegalArgumentException if {@code bytes} is shorter than 2 bytes
     */
    public ResponseAPDU(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        // A two-byte array is a status word with no data, giving Nr 0.
        if (bytes.length < 2) {
            throw new IllegalArgumentException();
        }
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    /** Returns the number of response bytes in the APDU. */
    public int getNr() {
        return bytes.length - 2;
    }

    /** Returns a copy of the data bytes in the APDU. */
    public byte[] getData() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    /** Returns the value of the SW1 (status word 1) byte in the APDU */
    public int getSW1() {
        return bytes[bytes.length - 2] & 0xff;
    }

    /** Returns the value of the SW2 (status word 2) byte in the APDU */
    public int getSW2() {
        return bytes[bytes.length - 1] & 0xff;
    }

    /** Returns the value of the SW (status word) bytes (SW1 and SW2) in the APDU */
    public int getSW() {
        // For example, SW1 0x90 and SW2 0x00 give 0x9000.
        return (getSW1() << 8) | getSW2();
    }

    /** Returns a byte array representation of the APDU */
    public byte[] getBytes() {
        return Arrays.copyOf(bytes, bytes.length);
    }

    /** Returns a string representation of the APDU */
    public String toString() {
        // Arrays.toString prints signed decimal bytes, so 0x90 shows as -112.
        return Arrays.toString(bytes);
    }

    /**
     * Compares the specified object with this <tt>ResponseAPDU</tt> for equality.
     * Returns true if the specified object is also a <tt>ResponseAPDU</tt> and the
     * two <tt>ResponseAPDU</tt> instances represent the same APDU byte sequence.
     *
     * @param obj the reference object with which to compare
     * @return true if this object is the same as the obj argument; false
     *          otherwise.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is not final, so getClass makes a subclass instance unequal even when its
        // bytes match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ResponseAPDU other = (ResponseAPDU) obj;
        if (!Arrays.equals(this.bytes, other.bytes)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for this <tt>ResponseAPDU</tt>.
     *
     * @return a hash code value for this object.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(this.bytes);
        return result;
    }
}

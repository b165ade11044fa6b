/*
 * Renders the header of a command APDU as readable text, one labelled line each for CLA, INS, P1
 * and P2, followed by a blank line. The CLA byte is classified by range, and for some ranges its
 * low bits are further decoded into a secure-messaging format and a logical channel number. INS is
 * matched against the CommandAPDU.INS constants, and P1 and P2 are printed as hexadecimal. The
 * class holds no state and cannot be instantiated, so its package-private methods are called
 * statically from within the package.
 */
package jp.co.beltelio.xcp.smartcardio;

final class APDUUtility {

    /**
     * Private constructor keeps the utility class from being instantiated.
     */
    private APDUUtility() {
    }

    static String toString(CommandAPDU capdu) {
        // StringBuffer collects the lines; each ends with a newline, and an extra blank line
        // closes the header block.
        StringBuffer buf = new StringBuffer();
        buf.append("APDU Header\n");
        buf.append("CLA: " + toStringCLA(capdu.getCLA()) + "\n");
        buf.append("INS: " + toStringINS(capdu.getINS()) + "\n");
        buf.append("P1: " + toStringP1(capdu.getP1()) + "\n");
        buf.append("P2: " + toStringP2(capdu.getP2()) + "\n");
        buf.append("\n");
        return buf.toString();
    }

    /**
     * Range checks run in ascending order and cover 0x00 to 0xFF without gaps, so a value outside
     * that range falls through to an empty string. Only the 0x00-0x0F, 0x80-0x9F and 0xA0-0xAF
     * ranges append the decoded low bits; e.g. 0x0D gives the first text followed by "(SMFormat:
     * Command header authenticated, Logical channel #1)".
     */
    static String toStringCLA(int cla) {

        // 0x00～0x0F
        if (cla >= 0x00 && cla <= 0x0F) {
            return "Structure and coding of command and response according to this part of ISO/IEC 7816."
                    + "(" + toStringCLA_lowerByte(cla) + ")";
        }
        // 0x10～0x7F
        if (cla >= 0x10 && cla <= 0x7F) {
            return "RFU";
        }
        // 0x80～0x9F
        if (cla >= 0x80 && cla <= 0x9F) {
            return "Structure of command and response according to this part of ISO/IEC 7816."
                    + "(" + toStringCLA_lowerByte(cla) + ")";
        }
        // 0xA0～0xAF
        if (cla >= 0xA0 && cla <= 0xAF) {
            return "Unless otherwise specified by the application context, structure and coding of command and response according to this part of ISO/IEC 7816."
                    + "(" + toStringCLA_lowerByte(cla) + ")";
        }
        // 0xB0～0xCF
        if (cla >= 0xB0 && cla <= 0xCF) {
            return "Structure of command and response according to this part of ISO/IEC 7816";
        }
        // 0xD0～0xFE
        if (cla >= 0xD0 && cla <= 0xFE) {
            return "Proprietary structure and coding of command and response";
        }
        // 0xFF
        if (cla == 0xFF) {
            return "Reserved for PTS";
        }

        return "";
    }

    static String toStringCLA_lowerByte(int cla) {
        return "SMFormat: " + toStringCLA_SMFormat(cla) + ", "
                + "Logical channel #" + toStringCLA_LogicalChannelNumber(cla);
    }

    static String toStringCLA_SMFormat(int cla) {
        // Bits 3 and 2 (mask 0x0C) select one of four secure-messaging descriptions; since the
        // masked value can only be 0x00, 0x04, 0x08 or 0x0C, the trailing empty return is never
        // reached.
        if ((cla & 0x0C) == 0x00) {
            return "No SM or no SM indication";
        }
        if ((cla & 0x0C) == 0x04) {
            return "Propietary SM format";
        }
        if ((cla & 0x0C) == 0x08) {
            return "Command header not authenticated";
        }
        if ((cla & 0x0C) == 0x0C) {
            return "Command header authenticated";
        }
        return "";
    }

    /**
     * Takes the channel number from the two lowest bits, so the result is always 0 to 3.
     */
    static int toStringCLA_LogicalChannelNumber(int cla) {
        return cla & 0x03;
    }

    /**
     * Each constant is compared in turn, and the first match returns a label made of the hex code
     * and the command name.
     */
    static String toStringINS(int ins) {
        if (ins == CommandAPDU.INS.ERASE_BINARY) {
            return "0E:\tERASE BINARY";
        }
        if (ins == CommandAPDU.INS.VERIFY) {
            return "20:\tVERIFY";
        }
        if (ins == CommandAPDU.INS.MANAGE_CHANNEL) {
            return "70:\tMANAGE CHANNEL";
        }
        if (ins == CommandAPDU.INS.EXTERNAL_AUTHENTICATE) {
            return "82: EXTERNAL AUTHENTICATE";
        }
        if (ins == CommandAPDU.INS.GET_CHALLENGE) {
            return "84:\tGET CHALLENGE";
        }
        if (ins == CommandAPDU.INS.INTERNAL_AUTHENTICATE) {
            return "88:\tINTERNAL AUTHENTICATE";
        }
        if (ins == CommandAPDU.INS.SELECT_FILE) {
            return "A4:\tSELECT FILE";
        }
        if (ins == CommandAPDU.INS.READ_BINARY) {
            return "B0:\tREAD BINARY";
        }
        if (ins == CommandAPDU.INS.READ_RECORDS) {
            return "B2: READ RECORD(S)";
        }
        if (ins == CommandAPDU.INS.GET_RESPONSE) {
            return "C0:\tGET RESPONSE";
        }
        if (ins == CommandAPDU.INS.ENVELOPE) {
            return "C2: ENVELOPE";
        }
        if (ins == CommandAPDU.INS.GET_DATA) {
            return "CA: GET DATA";
        }
        if (ins == CommandAPDU.INS.WRITE_BINARY) {
            return "D0:\tWRITE BINARY";
        }
        if (ins == CommandAPDU.INS.WRITE_RECORD) {
            return "D2:\tWRITE RECORD";
        }
        if (ins == CommandAPDU.INS.UPDATE_BINARY) {
            return "D6:\tUPDATE BINARY";
        }
        if (ins == CommandAPDU.INS.PUT_DATA) {
            return "DA:\tPUT DATA";
        }
        if (ins == CommandAPDU.INS.UPDATE_DATA) {
            return "DC:\tUPDATE RECORD";
        }
        if (ins == CommandAPDU.INS.APPEND_RECORD) {
            return "E2: APPEND RECORD";
        }
        // An unmatched value falls back to its lowercase hex form without zero padding, e.g. 0x05
        // gives "5: (unknown)"; Integer.toHexString treats a negative argument as unsigned.
        return Integer.toHexString(ins) + ": (unknown)";
    }

    static String toStringP1(int p1) {
        // Plain lowercase hexadecimal with no leading zero, so 0x0A prints as "a".
        return Integer.toHexString(p1);
    }

    static String toStringP2(int p2) {
        return Integer.toHexString(p2);
    }
}

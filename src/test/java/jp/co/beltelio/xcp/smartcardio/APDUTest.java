/*
 * Checks the command, response and answer-to-reset classes against standard ISO 7816 encodings.
 * Each command case is built from its fields, compared with the expected header bytes, and then
 * parsed back from its own bytes. The tests also cover Java serialization of commands and ATRs,
 * the status word of a response, and the check byte of an ATR. The bad inputs are expected to
 * throw IllegalArgumentException, some with exact messages.
 */
package jp.co.beltelio.xcp.smartcardio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import jp.co.beltelio.xcp.tools.jscac.util.BinaryUtil;

public class APDUTest {

    private static byte[] bytes(String hex) {
        return BinaryUtil.stob(hex);
    }

    /**
     * Builds 0, 1, 2, … so any misplaced or truncated data byte shows up in the array comparisons.
     */
    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    /** Checks the encoding, then decodes it again. */
    private static void assertApdu(CommandAPDU apdu, String header, int nc, int ne) {
        // Only the first header.length() characters are compared, so the expected string can stop
        // after the length fields and the first data bytes.
        assertEquals(header, BinaryUtil.btos(apdu.getBytes()).substring(0, header.length()));
        assertEquals(nc, apdu.getNc());
        assertEquals(ne, apdu.getNe());
        assertArrayEquals(data(nc), apdu.getData());
        CommandAPDU decoded = new CommandAPDU(apdu.getBytes());
        assertEquals(apdu, decoded);
        assertEquals(apdu.hashCode(), decoded.hashCode());
        assertEquals(nc, decoded.getNc());
        assertEquals(ne, decoded.getNe());
        assertArrayEquals(data(nc), decoded.getData());
    }

    @Test
    public void encodesAndDecodesEachCaseOfCommand() {
        assertApdu(new CommandAPDU(0x00, 0xa4, 0x04, 0x00), "00 a4 04 00", 0, 0);
        // Ne 256 fits the short form as a single Le byte 00.
        assertApdu(new CommandAPDU(0x00, 0xb0, 0, 0, 256), "00 b0 00 00 00", 0, 256);
        assertApdu(new CommandAPDU(0x00, 0xd6, 0, 0, data(5)), "00 d6 00 00 05 00 01", 5, 0);
        assertApdu(new CommandAPDU(0x00, 0x88, 0, 0, data(5), 16), "00 88 00 00 05", 5, 16);
        // Ne 65536 needs the extended form: a 00 marker followed by a two-byte Le of 00 00.
        assertApdu(new CommandAPDU(0x00, 0xb0, 0, 0, 65536), "00 b0 00 00 00 00 00", 0, 65536);
        // 300 data bytes exceed the short Lc, so Lc becomes 00 01 2c, where 0x012c is 300, and the
        // data starts right after it.
        assertApdu(new CommandAPDU(0x00, 0xd6, 0, 0, data(300)), "00 d6 00 00 00 01 2c 00 01", 300, 0);
        assertApdu(new CommandAPDU(0x00, 0x88, 0, 0, data(300), 1000), "00 88 00 00 00 01 2c", 300, 1000);
        // Only 5 data bytes, but Ne 300 exceeds the short Le, so the Lc also takes the extended
        // form 00 00 05.
        assertApdu(new CommandAPDU(0x00, 0x88, 0, 0, data(5), 300), "00 88 00 00 00 00 05", 5, 300);
        // Parses 5 bytes starting at offset 1 of a larger array, so the ff bytes on both sides are
        // ignored; the trailing 04 is a short Le, giving Ne 4.
        assertEquals(new CommandAPDU(0x80, 0xca, 1, 2, 4),
                new CommandAPDU(bytes("ff 80 ca 01 02 04 ff"), 1, 5));
        assertEquals(0x80, new CommandAPDU(bytes("80 ca 01 02")).getCLA());
        try {
            // Lc says 5 data bytes, but only one follows the header; the message reports the 2
            // bytes after the header and their values.
            new CommandAPDU(bytes("00 d6 00 00 05 01"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("L=2, B1=5, B2=1", e.getMessage());
        }
        try {
            // Three bytes are one short of the four-byte header, so the length after the header is
            // reported as -1.
            new CommandAPDU(bytes("00 a4 04"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("L=-1", e.getMessage());
        }
        try {
            new CommandAPDU(bytes("00 a4 04 00"), -2, 4);
            fail();
        } catch (IllegalArgumentException e) {
            // no offset before the array
        }
    }

    private static Object serializedAndRead(Object object) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.writeObject(object);
        objects.close();
        return new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
    }

    @Test
    public void commandsAndAnswersToResetSurviveSerialization() throws Exception {
        CommandAPDU command = (CommandAPDU) serializedAndRead(new CommandAPDU(0x00, 0x88, 0, 0, data(5), 16));
        assertEquals(new CommandAPDU(0x00, 0x88, 0, 0, data(5), 16), command);
        assertArrayEquals(data(5), command.getData());
        assertEquals(16, command.getNe());
        // An ATR with one historical byte and a check byte must keep both after it is read back.
        ATR atr = (ATR) serializedAndRead(new ATR(bytes("3b 81 80 01 80 80")));
        assertEquals(new ATR(bytes("3b 81 80 01 80 80")), atr);
        assertArrayEquals(bytes("80"), atr.getHistoricalBytes());
    }

    @Test
    public void readsTheStatusWordsAndDataOfAResponse() {
        // The last two bytes are SW1 and SW2; everything before them is the response data, so Nr
        // is 2.
        ResponseAPDU response = new ResponseAPDU(bytes("01 02 90 00"));
        assertEquals(0x90, response.getSW1());
        assertEquals(0x00, response.getSW2());
        assertEquals(0x9000, response.getSW());
        assertEquals(2, response.getNr());
        assertArrayEquals(bytes("01 02"), response.getData());
        assertEquals(new ResponseAPDU(bytes("01 02 90 00")), response);
        assertEquals(new ResponseAPDU(bytes("01 02 90 00")).hashCode(), response.hashCode());
        assertFalse(response.equals(new ResponseAPDU(bytes("6a 82"))));
        try {
            // A response needs at least two bytes.
            new ResponseAPDU(bytes("90"));
            fail();
        } catch (IllegalArgumentException e) {
            // shorter than a status word
        }
    }

    @Test
    public void parsesTheHistoricalBytesAndCheckOfAnAnswerToReset() {
        // T0 81 announces one historical byte and a TD1; TD1 80 and TD2 01 are interface bytes, 80
        // is the historical byte, and the final 80 is the check byte, the XOR of 81, 80, 01 and
        // 80.
        ATR atr = new ATR(bytes("3b 81 80 01 80 80"));
        assertTrue(atr.info.valid);
        assertArrayEquals(bytes("80"), atr.getHistoricalBytes());
        assertEquals("3b 81 80 01 80 80", atr.toString());
        assertEquals(new ATR(bytes("3b 81 80 01 80 80")), atr);
        assertEquals(new ATR(bytes("3b 81 80 01 80 80")).hashCode(), atr.hashCode());
        // T0 02 announces no interface bytes and two historical bytes, and no check byte follows
        // them.
        assertArrayEquals(bytes("14 50"), new ATR(bytes("3b 02 14 50")).getHistoricalBytes());
        // Same bytes with the check byte changed to 81, so the XOR no longer matches.
        assertFalse(new ATR(bytes("3b 81 80 01 80 81")).info.valid);
        assertFalse(new ATR(bytes("3c 00")).info.valid);
    }
}

/*
 * STAND-IN for a document's NFC chip (this machine has no NFC reader or chip). A
 * net.sf.scuba.smartcards.CardService that answers the APDUs JMRTD sends to an ICAO chip: select the
 * applet, Basic Access Control (GET CHALLENGE / EXTERNAL AUTHENTICATE with the keys from the
 * document number, birth and expiry dates), then secure-messaging SELECT FILE / READ BINARY of the
 * data groups it was built with (bytes a test or the example encodes with JMRTD's own DG1File,
 * DG2File, ...). Hand it to the SDK with TagProvider.cardServiceFactory = { chip }.
 */
package nfc;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.Util;

public class SimulatedChipCardService extends CardService {
    private final Map<Short, byte[]> files = new HashMap<>();
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private final SecureRandom random = new SecureRandom();
    private boolean open;
    private byte[] rndIC;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private byte[] selected;
    /** Set to make every command fail, like a chip taken away mid-read. */
    public boolean lost;

    /**
     * @param dataGroups data group number -> encoded data group (e.g. new DG1File(mrz).getEncoded())
     */
    public SimulatedChipCardService(String documentNumber, String dateOfBirth, String dateOfExpiry,
                                    Map<Integer, byte[]> dataGroups) {
        try {
            byte[] seed = Util.computeKeySeed(documentNumber, dateOfBirth, dateOfExpiry, "SHA-1", true);
            kEnc = Util.deriveKey(seed, Util.ENC_MODE);
            kMac = Util.deriveKey(seed, Util.MAC_MODE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<Integer, byte[]> dg : dataGroups.entrySet()) {
            files.put((short) (0x0100 + dg.getKey()), dg.getValue());
        }
    }

    @Override public void open() { open = true; }
    @Override public boolean isOpen() { return open; }
    @Override public byte[] getATR() { return new byte[0]; }
    @Override public void close() { open = false; }
    @Override public boolean isConnectionLost(Exception e) { return lost; }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) {
        if (lost) {
            return new ResponseAPDU(new byte[]{0x6F, 0x00});
        }
        try {
            if (ksEnc == null || (command.getCLA() & 0x0C) != 0x0C) {
                return new ResponseAPDU(process(command.getINS(), command.getP1(), command.getP2(), command.getData(), command.getNe()));
            }
            // Secure messaging: DO87 holds the encrypted data, DO97 the expected length.
            ssc++;
            byte[] body = command.getData();
            byte[] data = new byte[0];
            int ne = 0;
            for (int i = 0; i < body.length; ) {
                int tag = body[i] & 0xFF;
                int len = body[i + 1] & 0xFF;
                int start = i + 2;
                if (len == 0x81) { len = body[i + 2] & 0xFF; start = i + 3; }
                byte[] value = Arrays.copyOfRange(body, start, start + len);
                if (tag == 0x87) data = Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(value, 1, value.length)));
                if (tag == 0x97) ne = value[0] == 0 ? 256 : value[0] & 0xFF;
                i = start + len;
            }
            byte[] plain = process(command.getINS(), command.getP1(), command.getP2(), data, ne);
            return new ResponseAPDU(wrap(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] process(int ins, int p1, int p2, byte[] data, int ne) throws Exception {
        switch (ins) {
            case 0xA4: // SELECT: the applet by name, or an elementary file by its id
                if (p1 == 0x04) return sw(0x9000);
                selected = files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
                return sw(selected == null ? 0x6A82 : 0x9000);
            case 0x84: // GET CHALLENGE
                rndIC = new byte[8];
                random.nextBytes(rndIC);
                return concat(rndIC, sw(0x9000));
            case 0x82: { // EXTERNAL AUTHENTICATE (BAC)
                byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, Arrays.copyOfRange(data, 0, 32));
                byte[] mac = mac(kMac, Arrays.copyOfRange(data, 0, 32));
                if (!Arrays.equals(mac, Arrays.copyOfRange(data, 32, 40))
                        || !Arrays.equals(rndIC, Arrays.copyOfRange(s, 8, 16))) {
                    return sw(0x6300);
                }
                byte[] rndIFD = Arrays.copyOfRange(s, 0, 8);
                byte[] kIFD = Arrays.copyOfRange(s, 16, 32);
                byte[] kIC = new byte[16];
                random.nextBytes(kIC);
                byte[] eIC = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(rndIC, concat(rndIFD, kIC)));
                byte[] seed = new byte[16];
                for (int i = 0; i < 16; i++) seed[i] = (byte) (kIFD[i] ^ kIC[i]);
                ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
                ksMac = Util.deriveKey(seed, Util.MAC_MODE);
                ssc = 0;
                for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIC[i] & 0xFF);
                for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIFD[i] & 0xFF);
                return concat(eIC, concat(mac(kMac, eIC), sw(0x9000)));
            }
            case 0xB0: { // READ BINARY from the selected file
                if (selected == null) return sw(0x6986);
                int offset = ((p1 & 0x7F) << 8) | p2;
                int end = Math.min(selected.length, offset + (ne == 0 ? 256 : ne));
                return concat(Arrays.copyOfRange(selected, offset, end), sw(0x9000));
            }
            default:
                return sw(0x6D00);
        }
    }

    /** A plain response (data || SW) in secure-messaging form: DO87, DO99, DO8E, SW. */
    private byte[] wrap(byte[] plain) throws Exception {
        ssc++;
        byte[] data = Arrays.copyOfRange(plain, 0, plain.length - 2);
        byte[] status = Arrays.copyOfRange(plain, plain.length - 2, plain.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data.length > 0) {
            byte[] enc = crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(data, 8));
            out.write(0x87);
            if (enc.length + 1 > 0x7F) out.write(0x81);
            out.write(enc.length + 1);
            out.write(0x01);
            out.write(enc);
        }
        out.write(new byte[]{(byte) 0x99, 0x02});
        out.write(status);
        byte[] counter = new byte[8];
        for (int i = 0; i < 8; i++) counter[i] = (byte) (ssc >>> (56 - 8 * i));
        byte[] cc = mac(ksMac, concat(counter, out.toByteArray()));
        out.write(new byte[]{(byte) 0x8E, 0x08});
        out.write(cc);
        out.write(status);
        return out.toByteArray();
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] mac(SecretKey key, byte[] data) throws Exception {
        return Util.getMac("ISO9797Alg3Mac", key).doFinal(Util.pad(data, 8));
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}

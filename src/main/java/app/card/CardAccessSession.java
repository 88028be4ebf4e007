package app.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;

/**
 * One session with the chip of an ID card or e-passport over JMRTD: open, select the ICAO applet,
 * Basic Access Control, then read data groups by number.
 */
public final class CardAccessSession {
   private final PassportService service;

   public CardAccessSession(CardService cardService) {
      this.service = new PassportService(cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
              PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
   }

   public final void open() throws CardServiceException {
      service.open();
   }

   public final void selectApplet() throws CardServiceException {
      service.sendSelectApplet(false);
   }

   public final void authenticate(BACKey bacKey) throws CardServiceException {
      service.doBAC(bacKey);
   }

   /**
    * Reads the whole file of data group [number] (file id 0x0100 + number). A file the chip does
    * not hold throws; an empty one gives null.
    */
   public final byte[] readDataGroup(int number) throws CardServiceException, IOException {
      InputStream inputStream = service.getInputStream((short) (0x0100 + number));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int read;
      while ((read = inputStream.read(buffer)) > 0) {
         out.write(buffer, 0, read);
      }
      return out.size() == 0 ? null : out.toByteArray();
   }
}

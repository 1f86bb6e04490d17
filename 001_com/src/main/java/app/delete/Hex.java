package app.delete;

/**
 * Simple utility class to provide hex encoding of byte array.
 */
public class Hex {

   /**
    * Returns an upper-case hex encoded String with no delimiters.
    * @param data input data
    * @return string
    */
   public static String toHex(byte[] data) {
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
         // A leading zero keeps every byte at two digits, so 0x0A gives "0A".
         if ((data[i] & 0xff) < 0x10) {
            out.append("0");
         }
         // Masking turns negative bytes into 0 to 255.
         out.append(Integer.toString(data[i] & 0xff, 0x10));
      }
      return out.toString().toUpperCase();
   }
}

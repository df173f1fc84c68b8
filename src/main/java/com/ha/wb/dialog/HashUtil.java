/*
 * Hashes a file with a named MessageDigest algorithm and renders the digest as lower-case hex;
 * toHex can also be used on its own.
 */
package com.ha.wb.dialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static char hexDigits[] = 
    { '0', '1', '2', '3', '4', '5', '6', '7', 
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The algorithm name goes to MessageDigest.getInstance, so an unknown name throws
     * NoSuchAlgorithmException. Try-with-resources closes the stream on every path.
     */
    public static String fileDigest( String filepath, String algorithm) throws IOException, NoSuchAlgorithmException {

        try (InputStream file = new FileInputStream( filepath )) {
            byte[] buffer = new byte[1024];
            
            MessageDigest md_c = MessageDigest.getInstance(algorithm);
            
            for (;;)
            {
            int l = file.read(buffer);
            // read returns -1 at end of file, which ends the loop; only the l bytes actually read
            // are hashed.
            if( 0 >= l) break;
            md_c.update(buffer, 0, l);
            }
            
            return toHex(md_c.digest());
        }
    }
    
    public static String toHex(byte[] byteArray) {
        StringBuilder finalSB = new StringBuilder(byteArray.length * 2);
        
        for(int i=0; i<byteArray.length; i++){
                // The mask removes the sign extension, so byte 0xAB gives 10 here, which maps to
                // 'a'. The low nibble 0x0B then gives 'b', so 0xAB becomes ab.
                int bt2 = (byteArray[i] & 0xf0) >>> 4;
            finalSB.append(hexDigits[bt2]);
            bt2 = (byteArray[i] & 0x0f);
            finalSB.append(hexDigits[bt2]);
        }
        return finalSB.toString();
     }
}

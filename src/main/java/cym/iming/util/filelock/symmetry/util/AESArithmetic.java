/*
 * Holds one AES key, built once in the static initializer, and uses it to encrypt and decrypt
 * strings and objects with the provider's default AES mode and padding. Ciphertext goes in and out
 * through Base64.encode and Base64.decode. The string methods use the charset from Constants on
 * both sides, and the object methods convert through ByteUtils.
 */
package cym.iming.util.filelock.symmetry.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESArithmetic {
		private static SecretKeySpec key = null;
	    static {
	         try {
		            KeyGenerator kgen = KeyGenerator.getInstance("AES");
		            // The key bytes come from the generator, which is fed a SecureRandom seeded
		            // with AESkey, not from AESkey itself, so the key depends on how the
		            // platform's SecureRandom uses that seed.
		            kgen.init(128, new SecureRandom(Constants.AESkey.getBytes()));
		            SecretKey secretKey = kgen.generateKey();
		            byte[] enCodeFormat = secretKey.getEncoded();
		            key = new SecretKeySpec(enCodeFormat, "AES");
	         } catch (Exception e) {
	            // Wrapping the failure in RuntimeException makes a setup error appear as
	            // ExceptionInInitializerError the first time the class is used.
	            throw new RuntimeException(e);
	         }
	    }
	    
	    public static String encryptAesString(String encryptString) throws Exception {
	     
	        try {
	            // Each call creates its own Cipher because Cipher instances are not thread-safe,
	            // so concurrent callers never share cipher state.
	            Cipher cipher = Cipher.getInstance("AES");
	            cipher.init(Cipher.ENCRYPT_MODE, key);
	            byte[] result = cipher.doFinal(encryptString.getBytes(Constants.encoding));
	            return Base64.encode(result);
	        
	        } catch (Exception e) {
	           
	        	throw e;
	        
	        }
	        
	    }
	    
	    public  static String encrypAesObject(Object encrypObject)throws Exception{
	    	
	        try {
	        	
	            Cipher cipher = Cipher.getInstance("AES");
	            cipher.init(Cipher.ENCRYPT_MODE, key);
	            byte[] result = cipher.doFinal(ByteUtils.convertToByteArray(encrypObject));
	            return Base64.encode(result);
	        
	        } catch (Exception e) {
	           
	        	throw e;
	        
	        }
	    	
	    }
	    
	    public static <T> T decryptAesObject(String decryptObject)
	            throws Exception {
	        try {
	            Cipher cipher = Cipher.getInstance("AES");
	            cipher.init(Cipher.DECRYPT_MODE, key);
	            byte[] decryptData = cipher.doFinal(Base64.decode(decryptObject));
	            // Unchecked cast: the real type is checked only where the caller assigns the
	            // result.
	            return (T) ByteUtils.ByteToObject(decryptData);

	        } catch (Exception e) {
	            
	            throw e;
	        
	        }
	    }
	    
	    public static String decryptAesString(String decryptString)
	            throws Exception {
	        try {
	            Cipher cipher = Cipher.getInstance("AES");
	            cipher.init(Cipher.DECRYPT_MODE, key);
	            byte[] result = cipher.doFinal(Base64
	                    .decode(decryptString));
	            return new String(result, Constants.encoding);

	        } catch (Exception e) {
	            
	            throw e;
	        
	        }
	        
	        
	    }
	    
}

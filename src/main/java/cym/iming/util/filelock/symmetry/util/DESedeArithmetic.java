/*
 * Triple-DES helper with one static key built from Constants.DESedekey. It encrypts and decrypts
 * strings and objects using the provider's default mode and padding for the plain DESede name, and
 * its init calls pass no IV. Ciphertext goes through Base64.encode and Base64.decode. The object
 * methods convert through ByteUtils, and the string methods use the charset from Constants.
 */
package cym.iming.util.filelock.symmetry.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**DESede加解密算法
 */
public class DESedeArithmetic {

	    private static SecretKey deskey = null;
	    static {
	         try {
	            // SecretKeySpec does not check the key length for DESede, so a key of the wrong
	            // size fails later in cipher.init with InvalidKeyException, not here.
	            deskey = new SecretKeySpec(Constants.DESedekey.getBytes(),"DESede");
	         } catch (Exception e) {
	            throw new RuntimeException(e);
	         }
	    }
	    
	    /** 
	     * encrypt String
	     * @param encryptString
	     * @return
	     * @throws Exception 
	     */  
	   public static String  encryptDESedeString(String  encryptString)throws Exception {
	     
	        try {
	        
	            Cipher cipher = Cipher.getInstance("DESede");
	            // Each call creates its own Cipher because Cipher instances are not thread-safe.
	            cipher.init(Cipher.ENCRYPT_MODE, deskey);
	            byte[] result = cipher.doFinal(encryptString.getBytes(Constants.encoding));
	            return Base64.encode(result);
	        
	        } catch (Exception e) {
	           
	            throw e;
	            
	        }
	        
	    }
	   
	   public static String encrypDESedeObject(Object encrypObject) throws Exception {
		try {
	            Cipher cipher = Cipher.getInstance("DESede");
	            cipher.init(Cipher.ENCRYPT_MODE, deskey);
	            byte[] result = cipher.doFinal(ByteUtils.convertToByteArray(encrypObject));
	            return Base64.encode(result);
	        
	        } catch (Exception e) {
	           
	        	throw e;
	        
	        }
	   }
	   
	   
	    
	    /**
	     * 解密并还原为对象
	     * @param decryptObject
	     * @return
	     * @throws Exception 
	     */
	   public static <T> T decryptDESedeObject(String decryptObject) throws Exception {
		   try {
	            Cipher cipher = Cipher.getInstance("DESede");
	            cipher.init(Cipher.DECRYPT_MODE, deskey);
	            byte[] decryptData = cipher.doFinal(Base64.decode(decryptObject));
	            // Unchecked cast; DecryptOperate relies on this returning the LDesedeParentFile
	            // that encrypDESedeObject wrote.
	            return (T) ByteUtils.ByteToObject(decryptData);

	        } catch (Exception e) {
	            
	            throw e;
	        
	        }
	}
		   
		   
		    
		    public static String decryptDESedeString(String decryptString) throws Exception {
		        try {
		        	
		            Cipher cipher = Cipher.getInstance("DESede");
		            cipher.init(Cipher.DECRYPT_MODE, deskey);
		            byte[] result = cipher.doFinal(Base64
		                    .decode(decryptString));
		            // Uses the same charset as encryptDESedeString, so text that goes through both
		            // methods comes back byte for byte as it started.
		            return new String(result, Constants.encoding);

		        } catch (Exception e) {
		            
		            throw e;
		        
		        }
		        
		        
		    }
	
	
	
	
	
}

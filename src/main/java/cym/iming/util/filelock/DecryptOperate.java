/*
 * Reverses EncryptOperate by decrypting and deserializing the DESede-wrapped parent, then
 * decrypting both child ciphertexts. It returns the plaintext only when the AES and Des3 results
 * are equal, and null otherwise. checkFile passes the result back through the static decryptByte
 * field, which is why getPdfDecryptFile is synchronized. The field keeps the last good value until
 * a mismatch clears it.
 */
package cym.iming.util.filelock;

import cym.iming.util.filelock.model.LDesedeParentFile;
import cym.iming.util.filelock.symmetry.DecryptInlet;

/**对文件进行文件解密操作，校验文件合法性
 */
public class DecryptOperate {
	
	static String  decryptByte=null;			//存放中间值
	
	
	public static synchronized String getPdfDecryptFile(String decryptFile) throws Exception{
	
		LDesedeParentFile	lDesedeParentFile = DecryptInlet.decryptDESedeObject(decryptFile);

		try {

			if (checkFile(lDesedeParentFile)) {
				return decryptByte;
			}
			decryptByte=null;
			return null;

		} catch (Exception e) {
			throw e;
		}

	}
	
	
	private static boolean checkFile(	LDesedeParentFile	lDesedeParentFile)throws Exception{
		
	        try{
	        	String	aesString=DecryptInlet.decryptAesString(lDesedeParentFile.getlAesChildFile());

	        	String dKey =DecryptInlet.decryptDes3String(lDesedeParentFile.getlDes3ChildFile());

	        	
	         // The != null test runs only when the strings are equal, and its job is to store dKey
	         // in decryptByte; unequal strings give false and leave the field alone.
	         return   ((aesString.equals(dKey))?(decryptByte=dKey) != null:false);
	            
	        }catch(Exception e){
	        
	            throw e;
	            
	        }
	        
	    }
	
}

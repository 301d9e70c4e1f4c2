/*
 * Static facade that mirrors DecryptInlet: each method forwards to the matching AES, DESede or
 * Des3 helper, returns that helper's encoded result and lets exceptions propagate unchanged.
 */
package cym.iming.util.filelock.symmetry;

import cym.iming.util.filelock.symmetry.util.AESArithmetic;
import cym.iming.util.filelock.symmetry.util.DESedeArithmetic;
import cym.iming.util.filelock.symmetry.util.Des3Arithmetic;

public class EncryptInlet {
	
	
	public static String encrypDes3String(String encrypString)throws Exception{
	
		return Des3Arithmetic.encrypDes3String(encrypString);
		
	}
	
	/**
	 * The Object variants convert their argument to bytes through ByteUtils before encrypting, so
	 * their output pairs with the matching Object decrypt methods, not with the String ones.
	 */
	public static String encrypDes3Object(Object encrypObject) throws Exception {
		
		return Des3Arithmetic.encrypDes3Object(encrypObject);
		
	}
	
	
	
	public static String encryptAesString(String encryptString) throws Exception {
		
	        return AESArithmetic.encryptAesString(encryptString);
	        
	    }
	
	 public static String encrypAesObject(Object encrypObject) throws Exception {
		
		 return AESArithmetic.encrypAesObject(encrypObject);
		 
	 }

	
	 
	 /**DESede加密算法，属于对称加密算法
	 * @param encryptString
	 * @return
	 * @throws Exception
	 */
	 public static String  encryptDESedeString(String  encryptString)throws Exception {

		    return DESedeArithmetic.encryptDESedeString(encryptString);
		    
		} 
	 
	 /**
	  * EncryptOperate uses this to wrap the whole LDesedeParentFile.
	  */
	 public static String encrypDESedeObject(Object encrypObject) throws Exception {
		
		 return DESedeArithmetic.encrypDESedeObject(encrypObject);
		 
		
	}
}

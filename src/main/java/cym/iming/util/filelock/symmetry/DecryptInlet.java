/*
 * Static facade that forwards each decryption call to the AES, DESede or Des3 helper, adding no
 * checks and letting every exception propagate.
 */
package cym.iming.util.filelock.symmetry;

import cym.iming.util.filelock.symmetry.util.AESArithmetic;
import cym.iming.util.filelock.symmetry.util.DESedeArithmetic;
import cym.iming.util.filelock.symmetry.util.Des3Arithmetic;

public class DecryptInlet {

	public static String decryptDes3String(String decryptString) throws Exception {

		return Des3Arithmetic.decryptDes3String(decryptString);

	}

	/**
	 * The generic result is an unchecked cast, so a payload of another class fails with
	 * ClassCastException where the caller assigns it, not inside this method.
	 */
	public static <T> T decryptDes3Object(String decryptObject) throws Exception {

		return Des3Arithmetic.decryptDes3Object(decryptObject);
	}

	
	public static String decryptAesString(String decryptString) throws Exception {

		return AESArithmetic.decryptAesString(decryptString);
	}

	public static <T> T decryptAesObject(String decryptObject) throws Exception {

		return AESArithmetic.decryptAesObject(decryptObject);
	}
	
	
	
	public static String decryptDESedeString(String decryptString) throws Exception {

		return DESedeArithmetic.decryptDESedeString(decryptString);
	}

	/**
	 * DecryptOperate assigns this result to LDesedeParentFile, so a payload of the wrong class
	 * shows up as an error at that assignment.
	 */
	public static <T> T decryptDESedeObject(String decryptObject) throws Exception {
		
		return DESedeArithmetic.decryptDESedeObject(decryptObject);

	}

	
	
}

/*
 * Triple-DES helper in CBC mode with PKCS5 padding. All its methods share one key from
 * Constants.Des3Key and one fixed IV from Constants.Des3iv, both set up once in the static
 * initializer. Ciphertext goes through Base64.encode and Base64.decode. The string pair uses the
 * charset from Constants, and the object pair converts through ByteUtils.
 */
package cym.iming.util.filelock.symmetry.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**Des3加解密算法
 */
public class Des3Arithmetic {


	private static Key deskey = null;
	private static IvParameterSpec ips = null;

	static {
		try {
			byte[] keys = Constants.Des3Key.getBytes();
			//DESedeKeySpec 使用前24字节作为密钥
			DESedeKeySpec spec = new DESedeKeySpec(keys);
			// Algorithm names are matched without regard to case, so the lowercase desede finds
			// the DESede key factory.
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			deskey = keyfactory.generateSecret(spec);
			// CBC with DESede needs an 8-byte IV; with any other length, cipher.init throws
			// InvalidAlgorithmParameterException on every call.
			ips = new IvParameterSpec(Constants.Des3iv.getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * encrypt String
	 * 
	 * @param encrypString
	 * @return
	 * @throws Exception
	 */
	public static String encrypDes3String(String encrypString) throws Exception {

		try {
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			// PKCS5 padding rounds up to the next multiple of 8 bytes: a 5-byte input gives 8
			// bytes of ciphertext, and an 8-byte input gives 16 because a full block of padding is
			// added.
			byte[] encryptData = cipher.doFinal(encrypString.getBytes(Constants.encoding));
			return Base64.encode(encryptData);

		} catch (Exception e) {

			throw e;

		}

	}

	/** 
	 * Object encrypt
	 * @param encrypObject
	 * @return
	 * @throws Exception
	 */
	public static String encrypDes3Object(Object encrypObject) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			byte[] encryptData = cipher.doFinal(ByteUtils.convertToByteArray(encrypObject));
			return Base64.encode(encryptData);

		} catch (Exception e) {

			throw e;

		}

	}

	/**
	 * 解密并还原为对象
	 * 
	 * @param decryptObject
	 * @return
	 * @throws Exception
	 */
	public static <T> T decryptDes3Object(String decryptObject) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
			byte[] decryptData = cipher.doFinal(Base64.decode(decryptObject));
			return (T) ByteUtils.ByteToObject(decryptData);

		} catch (Exception e) {

			throw e;

		}
	}

	/**
	 * 
	 * @param decryptString
	 * @return
	 * @throws Exception
	 */
	public static String decryptDes3String(String decryptString) throws Exception {

		try {

			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
			// Decoded input whose length is not a multiple of 8 raises IllegalBlockSizeException,
			// and a failed padding check raises BadPaddingException; both reach the caller.
			byte[] decryptData = cipher.doFinal(Base64.decode(decryptString));
			return new String(decryptData, Constants.encoding);

		} catch (Exception e) {

			throw e;

		}

	}

}

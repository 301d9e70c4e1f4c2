/*
 * Shared charset name, keys and IV that the three cipher helpers read in their static
 * initializers; changing a key or the IV means earlier ciphertext no longer decrypts.
 */
package cym.iming.util.filelock.symmetry.util;

/**DESede\Aes\Des3加密常量
 */
public class Constants {

	public	final static	String	encoding = "utf-8";
	//DESede的key需要24字节
	public final static String DESedekey = "DESEDE_KEY_PLACEHOLDER__";
    public final static String AESkey = "AES_KEY_PLACEHOLDER_";
    //Des3中key至少需要24字节
    public final static String Des3Key = "DES3_KEY_PLACEHOLDER_PADDING_0000";
	public final static String	Des3iv="01234567";
	
}

/*
 * Encrypts one string twice, once with Des3 in CBC mode and once with AES, and puts both encoded
 * ciphertexts into a LDesedeParentFile. It then serializes that parent, DESede-encrypts it and
 * returns one encoded string. DecryptOperate undoes these steps in reverse order and accepts the
 * result only when the two inner decryptions match.
 */
package cym.iming.util.filelock;

import cym.iming.util.filelock.model.LAesChildFile;
import cym.iming.util.filelock.model.LDes3ChildFile;
import cym.iming.util.filelock.model.LDesedeParentFile;
import cym.iming.util.filelock.symmetry.EncryptInlet;

/**对文件进行加密操作，操作加密文件格式：
 *加密数据文件：LDesedeParentFile		DESede加密，子文件：LDes3ChildFile（DES3加密）、LAesChildFile（Aes加密）
 *
 */
public class EncryptOperate {

	/**将字符串进行转换加密
	 * @param encrypString
	 * @throws Exception 
	 */
	public static String getPdfEncryptFile(String encrypString) throws Exception {

		try {
			LDes3ChildFile lDes3ChildFile =new LDes3ChildFile();				//Des3文件
			lDes3ChildFile.setDes3fContent(EncryptInlet.encrypDes3String(encrypString));
			
			LAesChildFile	lAesChildFile = new LAesChildFile();			//Aes文件
			lAesChildFile.setAesContent(EncryptInlet.encryptAesString(encrypString));
			
			/**写入子文件字段*/
			LDesedeParentFile	lDesedeParentFile=new LDesedeParentFile();
			// Only the content strings are copied, so the child bean objects are not themselves
			// stored in the parent.
			lDesedeParentFile.setlDes3ChildFile(lDes3ChildFile.getDes3fContent());
			lDesedeParentFile.setlAesChildFile(lAesChildFile.getAesContent());		

			/**加密每个父子文件字段*/

			String	encryptResult=EncryptInlet.encrypDESedeObject(lDesedeParentFile);	
			
			return	encryptResult;

		} catch (Exception e) {
			throw e;
		} 
		
	}
	
		
	
	
}

/*
 * Serializable pair of ciphertext strings. EncryptOperate serializes and DESede-encrypts the pair
 * as a whole, and DecryptOperate gets it back by casting the deserialized object. Changing these
 * fields changes the serialized form that stored data has to match.
 */
package cym.iming.util.filelock.model;

import java.io.Serializable;

/**父文件：保存两个子文件加密后的内容
 */
public class LDesedeParentFile implements Serializable {
	private	String	lDes3ChildFile;			//3加密后的LDes3ChildFile对象String类型
	private String	lAesChildFile;			//4加密后的LAesChildFile对象String类型

	public String getlDes3ChildFile() {
		return lDes3ChildFile;
	}

	public void setlDes3ChildFile(String lDes3ChildFile) {
		this.lDes3ChildFile = lDes3ChildFile;
	}

	public String getlAesChildFile() {
		return lAesChildFile;
	}

	public void setlAesChildFile(String lAesChildFile) {
		this.lAesChildFile = lAesChildFile;
	}
	
	
}

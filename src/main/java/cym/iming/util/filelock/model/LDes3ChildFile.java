/*
 * Serializable holder for one string, the encoded Des3 ciphertext that EncryptOperate builds and
 * then copies into the parent.
 */
package cym.iming.util.filelock.model;

import java.io.Serializable;

public class LDes3ChildFile implements Serializable {

	private	String	Des3fContent;		//2	DES3 加密的对象文件（String类型文件）

	public String getDes3fContent() {
		return Des3fContent;
	}

	public void setDes3fContent(String des3fContent) {
		Des3fContent = des3fContent;
	}
	
}

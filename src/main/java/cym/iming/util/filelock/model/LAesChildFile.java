/*
 * Serializable holder for one string, the encoded AES ciphertext that EncryptOperate builds and
 * then copies into the parent.
 */
package cym.iming.util.filelock.model;

import java.io.Serializable;

public class LAesChildFile implements Serializable {
	private String	AesContent;		//1 Aes  加密的对象文件（String类型文件）

	public String getAesContent() {
		return AesContent;
	}

	public void setAesContent(String aesContent) {
		AesContent = aesContent;
	}
	
}

/*
 * Decrypts server data with triple DES in ECB mode. The Base64 text is decoded, decrypted and
 * stripped of PKCS5 padding, then read as UTF-8. Any failure is thrown to the caller.
 */
package com.ff.gamesdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES解密：服务器用设备密钥（24个字符）把数据加密后Base64编码
 */
public class DESUtil {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final String ENCODING = "UTF-8";

	/**
	 * 解密
	 *
	 * @param base64 Base64编码的密文
	 * @param key 24位密钥
	 * @return 明文
	 */
	public static String des3decrypt(String base64, String key) throws Exception {
		// The key's UTF-8 bytes are used as they are, so a key of 24 ASCII characters gives the
		// 24-byte DESede key.
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(ENCODING), ALGORITHM);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		// Base64.DEFAULT accepts line breaks in the ciphertext text.
		byte[] data = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
		return new String(data, ENCODING);
	}
}

/*
 * Converts text to and from Base64 ciphertext with DES in CBC mode and PKCS5 padding, using the
 * same fixed key and IV in both directions, so the output of encrypt decrypts back to its input.
 */
package com.dalvadex.welife.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密解密（缓存文件用），密文为Base64文字
 */
public class DESEncrypt {
	private static final String TAG = DESEncrypt.class.getSimpleName();
	/** 密钥（8位） */
	private static final String KEY = "welife16";
	/** 向量 */
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	/** 加密 */
	public static String encrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(IV));
			byte[] bytes = cipher.doFinal(data.getBytes(CHARSET));
			// NO_WRAP keeps the output on one line, and decrypt decodes with the same flag.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "encrypt --> " + e.toString());
			// Any failure, a null input included, is logged and yields null.
			return null;
		}
	}

	/** 解密 */
	public static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(IV));
			byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, CHARSET);
		} catch (Exception e) {
			Log.e(TAG, "decrypt --> " + e.toString());
			// Malformed Base64, bad padding or a null input all end here and return null.
			return null;
		}
	}

	private static SecretKey getKey() throws Exception {
		// DESKeySpec uses the first eight bytes of the key text's UTF-8 encoding.
		DESKeySpec keySpec = new DESKeySpec(KEY.getBytes(CHARSET));
		return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
	}
}

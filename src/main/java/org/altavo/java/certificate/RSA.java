/*
 * Signs and verifies text with SHA1withRSA, encrypts it with an RSA public key under PKCS#1
 * padding, and hashes it to a lowercase MD5 hex string. Keys and signatures are passed as Base64
 * strings: private keys as PKCS#8 and public keys as X.509 SubjectPublicKeyInfo. Each method is
 * static and stands alone. On any exception a method prints the stack trace and returns null, or
 * false for doCheck, so callers must check the result rather than catch.
 */
package org.altavo.java.certificate;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSA {
	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		String charset = "UTF-8";
		try {
			// The private key must be PKCS#8. A PKCS#1 body fails in generatePrivate and ends in
			// the null return.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			// Content is signed as UTF-8 bytes, so doCheck has to hash the same encoding for a
			// signature to verify.
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();
			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * RSA验签名检查
	 * 
	 * @param content
	 *            待签名数据
	 * @param sign
	 *            签名值
	 * @param publicKey
	 *            分配给开发商公钥
	 * @return 布尔值
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));

			// False means the signature does not match. A malformed key or signature throws
			// instead, but that also ends as false, so the caller cannot tell the two cases apart.
			boolean bverify = signature.verify(Base64.decode(sign));
			return bverify;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String encrypt(String data, String publicKey) {
		String charset = "UTF-8";
		try {
			byte[] encodedKey = Base64.decode(publicKey);
			X509EncodedKeySpec x509 = new X509EncodedKeySpec(encodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(x509);
			// PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key can encrypt at most 256 - 11 =
			// 245 bytes of UTF-8 data in one doFinal. Longer input throws and returns null.
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pubKey);

			byte[] encrypted = cipher.doFinal(data.getBytes(charset));

			return new String(Base64.encode(encrypted));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getMD5(String src) {
		// 用来将字节转换成16进制表示的字符
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// The source is hashed with the platform default charset, unlike the fixed UTF-8 used
			// by sign, doCheck and encrypt.
			MessageDigest md = MessageDigest.getInstance("MD5");
			//使用指定的字节更新摘要
			md.update(src.getBytes());
			//完成哈希计算，得到 16 字节的摘要
			byte tmp[] = md.digest();

			//每个字节用 16 进制表示的话，使用两个字符，所以表示成 16 进制需要 32 个字符
			char str[] = new char[16 * 2];
			//表示转换结果中对应的字符位置
			int k = 0;
			//从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符的转换;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i]; //取第i个字节
				// The byte is sign-extended to int before the shift, so the & 0xf mask is what
				// keeps the index in 0..15. For -91 (0xA5) the shift gives 0x0FFFFFFA, which masks
				// to 10, giving 'a'; the low nibble gives '5'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf]; //取字节中高 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf]; //取字节中低 4 位的数字转换
			}

			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}

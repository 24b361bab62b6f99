/*
 * Builds an expiring token. getToken takes the current Unix time in seconds plus thirty minutes
 * and formats it as "ec_expire=<seconds>". encrypt adds a length field, enciphers the text with
 * Blowfish in CFB mode and returns lowercase hex. The class is a singleton created on first use.
 */
package com.evvenix.brainpopjuniorandroid;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHandler {

	public static final String TAG = "SecurityHandler";
	private static SecurityHandler _instance;
	
	public static SecurityHandler getInstance()
	{
		if (_instance == null) _instance = new SecurityHandler();
		return _instance;
	}
	
	Handler handler = new Handler();
	
	public String getToken()
	{
		// Any exception during encryption leaves this value as the result.
		String token = "invalid";
		
		try {
			long time = System.currentTimeMillis() / 1000l;
			time += 30 * 60; 	// add in 30 minutes
			
			String s = "ec_expire=" + (int) time;
			String key = "YOUR_ENCRYPTION_KEY";
			token = SecurityHandler.encrypt(key, s);
		} catch (Exception e) {
		}

		return token;
	}
	
	public static final String encrypt(String key, String str) throws UnsupportedEncodingException, 
			NoSuchAlgorithmException, NoSuchPaddingException, 
			InvalidKeyException, IllegalBlockSizeException, 
			BadPaddingException, 
			InvalidAlgorithmParameterException {

			if (str.length() > 512) {
				throw new IllegalArgumentException(
				"Exceeds maximum of 512 characters.");
			}

			// The ### is replaced by the three-digit, zero-padded length of the whole prefixed
			// string, and the swap keeps that length the same. A 20-character input gives 14 + 20
			// = 34, so the text starts "ec_secure=034&". The 512 limit keeps the length at 526 or
			// less, which fits in three digits.
			str = "ec_secure=###&" + str;
			str = str.replace("ec_secure=###", "ec_secure=" +
					String.format("%03d",(Integer) str.length()));

		byte[] keyAsBytes = key.getBytes("UTF-8");

		SecretKeySpec skeySpec = new SecretKeySpec(keyAsBytes, "Blowfish");
		// CFB without padding gives exactly one cipher byte per input byte. It uses a fixed
		// eight-byte IV, the Blowfish block size.
		Cipher cipher = Cipher.getInstance("Blowfish/CFB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
		new IvParameterSpec(new byte[8]));
		byte[] encryptedBuf = cipher.doFinal(str.getBytes("UTF-8"));
		
		// hex-encode the encrypted bytes
		String rval = "";
		for (int i = 0; i < encryptedBuf.length; ++i) {
			int tv;
			tv = encryptedBuf[i];
			// Java bytes are signed, so negative values are shifted into 0 to 255. For example, -1
			// becomes 255, whose high and low nibbles are both 15, each written as 'F' (65 + 5)
			// and later lowercased to "ff".
			if (tv < 0) tv += 256;
			int high = tv / 16;
			int low = tv & 0xf;
			if (high > 9) rval += (char) ((high - 10) + 65);
			else rval += high;
			if (low > 9) rval += (char) ((low - 10) + 65);
			else rval += low;
		}
		
		return rval.toLowerCase();
	}
	
	/**
	 * Only initializes the cipher; always returns a fixed value.
	 */
	public static final String decrypt(String key, String enc) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, InvalidAlgorithmParameterException 
	{
		byte[] keyAsBytes = key.getBytes("UTF-8");
		SecretKeySpec skeySpec = new SecretKeySpec(keyAsBytes, "Blowfish");
		Cipher cipher = Cipher.getInstance("Blowfish/CFB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));
		
		return "5";
	}
	
}

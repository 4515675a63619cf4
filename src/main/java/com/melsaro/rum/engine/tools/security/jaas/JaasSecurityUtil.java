/*
 * Encrypts a password into Base64 text and decrypts it back, using a key file found at dir plus
 * fileName. createSecurePass makes that key file on first use, so later calls and
 * decryptSecurePass must point at the same file. With any other key, decryption throws because the
 * GCM tag check fails.
 */
package com.melsaro.rum.engine.tools.security.jaas;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/GCM under a random key kept in the opaque file; the Base64 text holds the IV, then the cipher text. */
public class JaasSecurityUtil {

	private static final int IV_LENGTH = 12;

	public static String createSecurePass(String password, String dir, String fileName) throws Exception {
		// dir and fileName are joined with no separator added, so dir must end with one or
		// fileName must start with one.
		File file = new File(dir + fileName);
		if(!file.exists())	{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), KeyGenerator.getInstance("AES").generateKey().getEncoded());
		}
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on each call, so the same password encrypts to different text every
		// time.
		new SecureRandom().nextBytes(iv);
		// The 128-bit tag is appended to the cipher text: a 6-byte password gives 22 bytes, the
		// 12-byte IV makes 34, and Base64 turns that into 48 characters.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, file, new GCMParameterSpec(128, iv)).doFinal(password.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
	}

	public static String decryptSecurePass(String encrypted, String dir, String fileName) throws Exception {
		byte[] data = Base64.getDecoder().decode(encrypted);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, new File(dir + fileName), new GCMParameterSpec(128, data, 0, IV_LENGTH));
		// Everything after the IV, tag included, is checked and decrypted together.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static Cipher cipher(int mode, File keyFile, GCMParameterSpec iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES"), iv);
		return cipher;
	}
}

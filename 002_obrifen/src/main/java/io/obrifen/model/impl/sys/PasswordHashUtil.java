/*
 * Provides two unrelated password routines: a 15-bit rotate-and-XOR verifier computed over a
 * one-byte-per-character form of the password, and an iterated salted digest. The digest path
 * normalizes the algorithm name, creates a fresh MessageDigest, hashes salt plus UTF-16LE password
 * once, then rehashes spinCount times with a 4-byte little-endian counter. No state is shared
 * between calls.
 */
package io.obrifen.model.impl.sys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Java-side password hashing/verification helpers.
 */
@SuppressWarnings("java:S1192")
public final class PasswordHashUtil {
	private PasswordHashUtil() {
	}

	/**
	 * Creates a legacy Excel 16-bit XOR verifier for a sheet or workbook password.
	 */
	public static int createXorVerifier1(String password) {
		if (password == null) {
			throw new IllegalArgumentException("Password cannot be null");
		}
		byte[] arr = toAnsiPassword(password);
		short verifier = 0;
		// An empty password skips the loop and the final XORs, so it yields 0.
		if (!password.isEmpty()) {
			// Walks bytes from last to first, rotating before each XOR; for "A": 0 becomes 0x41,
			// rotates to 0x82, XOR length 1 gives 0x83, XOR 0xCE4B gives 0xCEC8.
			for (int i = arr.length - 1; i >= 0; --i) {
				verifier = rotateLeftBase15Bit(verifier);
				verifier ^= arr[i];
			}
			verifier = rotateLeftBase15Bit(verifier);
			verifier ^= arr.length;
			verifier ^= 0xCE4B;
		}
		// The short can be negative after the last XOR; masking returns it unsigned, so 0xCEC8
		// comes back as 52936.
		return verifier & 0xFFFF;
	}

	/**
	 * Computes a salted password hash, placing the iterator before the hash in each round.
	 */
	public static byte[] hashPassword(String password, String algName, byte[] salt, int spinCount) {
		return hashPassword(password, algName, salt, spinCount, true);
	}

	/**
	 * Computes a salted password hash with a
	 * JCA algorithm name (for example {@code "SHA-512"}).
	 */
	public static byte[] hashPassword(String password, String algName, byte[] salt, int spinCount,
			boolean iteratorFirst) {
		// A null password is hashed as empty, so only the salt feeds the first digest.
		if (password == null) {
			password = "";
		}
		MessageDigest md = newDigest(algName);
		md.update(salt);
		byte[] hash = md.digest(password.getBytes(StandardCharsets.UTF_16LE));
		byte[] iterator = new byte[4];
		// A spinCount of zero or less returns the first digest unchanged.
		for (int i = 0; i < spinCount; ++i) {
			iterator[0] = (byte) (i & 0xff);
			iterator[1] = (byte) ((i >>> 8) & 0xff);
			iterator[2] = (byte) ((i >>> 16) & 0xff);
			iterator[3] = (byte) ((i >>> 24) & 0xff);
			md.reset();
			if (iteratorFirst) {
				md.update(iterator);
				md.update(hash);
			} else {
				md.update(hash);
				md.update(iterator);
			}
			hash = md.digest();
		}
		return hash;
	}

	private static MessageDigest newDigest(String algName) {
		String norm = normalizeAlgName(algName);
		try {
			return MessageDigest.getInstance(norm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("hash algorithm not supported: " + algName, e);
		}
	}

	/**
	 * Matching ignores case and hyphens, so "sha256" maps to "SHA-256"; null or empty gives
	 * "SHA-512", and other names pass through uppercased.
	 */
	private static String normalizeAlgName(String name) {
		if (name == null || name.isEmpty()) {
			return "SHA-512";
		}
		String n = name.toUpperCase();
		String compact = n.replace("-", "");
		if ("SHA1".equals(compact)) {
			return "SHA-1";
		}
		if ("SHA256".equals(compact)) {
			return "SHA-256";
		}
		if ("SHA384".equals(compact)) {
			return "SHA-384";
		}
		if ("SHA512".equals(compact)) {
			return "SHA-512";
		}
		if ("MD5".equals(compact)) {
			return "MD5";
		}
		return n;
	}

	/**
	 * Keeps the low byte of each char unless it is zero, then the high byte: 'A' and U+4100 both
	 * become 0x41.
	 */
	private static byte[] toAnsiPassword(String password) {
		byte[] out = new byte[password.length()];
		for (int i = 0; i < password.length(); ++i) {
			int c = password.charAt(i);
			byte lo = (byte) (c & 0xFF);
			byte hi = (byte) ((c >>> 8) & 0xFF);
			out[i] = lo != 0 ? lo : hi;
		}
		return out;
	}

	/**
	 * Moves bit 14 to bit 0 and clears bit 15, e.g. 0x4001 becomes 0x0003.
	 */
	private static short rotateLeftBase15Bit(short verifier) {
		int intermediate1 = (verifier & 0x4000) == 0 ? 0 : 1;
		int intermediate2 = (verifier << 1) & 0x7fff;
		return (short) (intermediate2 | intermediate1);
	}
}

package io.obrifen.native0;

/**
 * Embedded OEM license token.
 *
 * <p>{@code NativeLoader.installOemLicense()} passes the ASCII bytes of this token to
 * {@link ObrifenNative#setOemLicense(byte[])}. An empty token marks a development build.</p>
 */
final class OemLicense {

	/**
	 * Passed to the native side as US-ASCII bytes. An empty value skips installation.
	 */
	static final String TOKEN = "OEM_LICENSE_TOKEN_PLACEHOLDER";

	private OemLicense() {}
}

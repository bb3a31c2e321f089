package io.obrifen.model;

/**
 * Encryption type of a book file.
 */
public enum EncryptionType {
    /** Unencrypted. */
    NONE,
    /** XOR encryption. */
    XOR,
    /** Standard encryption. */
    STANDARD,
    /** Agile encryption. */
    AGILE
}

/*
 * Turns chapter text into Base64 and back, with UTF-8 as the byte form both ways.
 */
package cn.evvetia.starlib.onlinereader;

import android.util.Base64;

/**
 * The encoding of the app's own downloaded chapters (.blc files). A chapter's whole text is
 * encoded before it is written and decoded after the file is read back. The encoded form is
 * Base64 of the text's UTF-8 bytes on one line: plain ASCII, so it survives the GBK writer that
 * saves it and the default charset that reads it.
 */
public class EBook_CryptoTools {
	/**
	 * Must match on both sides, or non-ASCII text decodes garbled.
	 */
	private static final String CHARSET = "UTF-8";

	public String encode(String content) throws Exception {
		// NO_WRAP keeps it to one line: "ab" encodes as "YWI=" without a newline.
		return Base64.encodeToString(content.getBytes(CHARSET), Base64.NO_WRAP);
	}

	public String decode(String content) throws Exception {
		// DEFAULT skips line breaks and other white space around the encoded text.
		return new String(Base64.decode(content.trim(), Base64.DEFAULT), CHARSET);
	}
}

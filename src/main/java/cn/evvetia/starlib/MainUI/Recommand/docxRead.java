/*
 * Turns Word documents into plain text. readDocx opens the .docx as a zip archive and pull-parses
 * word/document.xml, while readDoc hands the binary .doc stream to WordExtractor. Both close what
 * they open and pass any I/O or parse failure on to the caller.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.util.Xml;

import org.textmining.text.extraction.WordExtractor;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the whole text of a Word file for the braille reader.
 */
public class docxRead {

	/**
	 * The text of a .docx: the w:t runs of word/document.xml, each paragraph (w:p) ending with a
	 * line break.
	 */
	public static String readDocx(String path) throws Exception {
		StringBuilder text = new StringBuilder();
		ZipFile zipFile = new ZipFile(new File(path));
		try {
			ZipEntry entry = zipFile.getEntry("word/document.xml");
			// An archive without the main document part gives empty text rather than an error.
			if (entry == null) {
				return "";
			}
			InputStream stream = zipFile.getInputStream(entry);
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces processed, getName gives "t" and "p" without the "w:" prefix.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(stream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "t".equals(parser.getName())) {
					// nextText reads the run's text and leaves the parser on the closing w:t, so
					// the next() at the end of the loop moves past it.
					text.append(parser.nextText());
				} else if (eventType == XmlPullParser.END_TAG && "p".equals(parser.getName())) {
					text.append("\n");
				}
				eventType = parser.next();
			}
			stream.close();
		} finally {
			zipFile.close();
		}
		return text.toString();
	}

	/**
	 * The text of a .doc, through tm-extractors' WordExtractor.
	 */
	public static String readDoc(String path) throws Exception {
		FileInputStream docStream = new FileInputStream(new File(path));
		try {
			return new WordExtractor().extractText(docStream);
		} finally {
			docStream.close();
		}
	}
}

/*
 * Guesses a file's character encoding with the cpdetector library. It registers parsing, jchardet,
 * ASCII and Unicode detectors on the shared proxy, then returns the detected charset name, or null
 * when detection finds nothing or throws.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.daisy.Tools;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.File;
import java.nio.charset.Charset;

public class FileUtil {
	public static String getFileEncode(String strFile) {

		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		detector.add(new ParsingDetector(false));
		detector.add(JChardetFacade.getInstance());
		detector.add(ASCIIDetector.getInstance());
		detector.add(UnicodeDetector.getInstance());
		Charset charset = null;
		File f = new File(strFile);
		try {
			// The path is converted to a URL because detectCodepage reads its input from a URL.
			charset = detector.detectCodepage(f.toURI().toURL());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (charset != null)
			return charset.name();
		else
			return null;
	}
}

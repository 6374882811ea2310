// Stand-in for the unrar binding that Book3In100TypeListActivity names, which no registry serves
// (stubs/): only the members it calls, handing the work on to java-unrar (de.innosystec.unrar).
package com.github.maoabc.unrar;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A .rar archive on disk.
 */
public class RarFile {
	private final File file;

	public RarFile(String path) {
		this.file = new File(path);
	}

	/**
	 * Extracts every entry into dir, keeping the archive's folders. Encrypted archives are refused
	 * (java-unrar cannot decrypt), as are entries that would land outside dir.
	 */
	public void extractAll(String dir, String password) throws IOException {
		File root = new File(dir);
		String rootPath = root.getCanonicalPath() + File.separator;
		Archive archive;
		try {
			archive = new Archive(file);
		} catch (RarException e) {
			throw new IOException("cannot open " + file, e);
		}
		try {
			if (archive.isEncrypted()) {
				throw new IOException("encrypted archive: " + file);
			}
			FileHeader header;
			while ((header = archive.nextFileHeader()) != null) {
				String name = header.isUnicode() ? header.getFileNameW() : header.getFileNameString();
				name = name.trim().replace('\\', '/');
				File target = new File(root, name);
				if (!target.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("entry outside the target folder: " + name);
				}
				if (header.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (header.isEncrypted()) {
					throw new IOException("encrypted entry: " + name);
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					archive.extractFile(header, out);
				} catch (RarException e) {
					throw new IOException("cannot extract " + name, e);
				} finally {
					out.close();
				}
			}
		} finally {
			archive.close();
		}
	}
}

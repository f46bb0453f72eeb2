package hc.x.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * Packs the files into zipFile, each entry named by the file's name only. A null list throws.
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File resFile : resFileList) {
				putFile(resFile, resFile.getName(), zipOut);
			}
		} finally {
			zipOut.close();
		}
	}

	/** Writes the file's bytes as one entry of the given name. */
	static void putFile(File file, String entryName, ZipOutputStream zipOut) throws IOException {
		zipOut.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				zipOut.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		zipOut.closeEntry();
	}
}

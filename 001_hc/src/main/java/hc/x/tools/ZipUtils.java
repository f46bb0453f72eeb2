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
				zipOut.putNextEntry(new ZipEntry(resFile.getName()));
				InputStream in = new FileInputStream(resFile);
				try {
					copy(in, zipOut);
				} finally {
					in.close();
				}
				zipOut.closeEntry();
			}
		} finally {
			zipOut.close();
		}
	}

	static void copy(InputStream in, ZipOutputStream zipOut) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			zipOut.write(buffer, 0, count);
		}
	}
}

package hc.x.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTools {
	/**
	 * Packs a file, or a folder with everything under it, into zipPath. Entries start with the
	 * source's own name, e.g. "log/a.txt" for the folder "log".
	 */
	public static void zipCompress(String srcPath, String zipPath) throws IOException {
		File src = new File(srcPath);
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			compress(src, src.getName(), zipOut);
		} finally {
			zipOut.close();
		}
	}

	private static void compress(File file, String entryName, ZipOutputStream zipOut) throws IOException {
		if (file.isDirectory()) {
			zipOut.putNextEntry(new ZipEntry(entryName + "/"));
			zipOut.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					compress(child, entryName + "/" + child.getName(), zipOut);
				}
			}
			return;
		}
		ZipUtils.putFile(file, entryName, zipOut);
	}
}

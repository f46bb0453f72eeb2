/*
 * Holds the four values for one file part of a multipart upload, set only by the constructor;
 * SocketHttpRequester writes the names and content type into the part header and streams the file
 * after it.
 */
package hc.x.pojo;

import java.io.File;

/**
 * A file part of a multipart/form-data upload.
 */
public class FormFile {
	private String fileName;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}
	public File getFile() {
		return file;
	}
	public String getParameterName() {
		return parameterName;
	}
	public String getContentType() {
		return contentType;
	}
}

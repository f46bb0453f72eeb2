/*
 * Uploads one file with form fields over a raw socket. postAsy runs post on a new thread and turns
 * its status and body into callbacks; post builds the multipart body and an HTTP/1.0 request by
 * hand; readLine reads the reply's status and header lines. No state is shared between calls.
 */
package hc.x.tools;

import hc.x.api.NetCallbackListener;
import hc.x.pojo.FormFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

public class SocketHttpRequester {

	/**
	 * Posts the fields and the file as multipart/form-data, written straight onto a socket, on a
	 * worker thread. Callbacks run on that thread: onCreate first, then onFinish with the body on
	 * 200, or onError with "!=200" or the exception.
	 */
	public static void postAsy(final String path, final Map<String, String> params, final FormFile formFile,
			final NetCallbackListener<String> callback) {
		new Thread() {
			@Override
			public void run() {
				callback.onCreate("");
				try {
					String[] result = post(path, params, formFile);
					if ("200".equals(result[0])) {
						callback.onFinish(result[1]);
					} else {
						callback.onError("!=200");
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(e.toString());
				}
			}
		}.start();
	}

	/**
	 * Returns the status code and the body. The body ends at its Content-Length, or, without one,
	 * where the server closes the connection (HTTP/1.0 asks it to).
	 */
	private static String[] post(String path, Map<String, String> params, FormFile formFile) throws IOException {
		URL url = new URL(path);
		int port = url.getPort() == -1 ? 80 : url.getPort();
		String boundary = "---------------------------" + System.currentTimeMillis();

		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			fields.append("--").append(boundary).append("\r\n");
			fields.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			fields.append(entry.getValue()).append("\r\n");
		}
		fields.append("--").append(boundary).append("\r\n");
		fields.append("Content-Disposition: form-data; name=\"").append(formFile.getParameterName())
				.append("\"; filename=\"").append(formFile.getFileName()).append("\"\r\n");
		fields.append("Content-Type: ").append(formFile.getContentType()).append("\r\n\r\n");
		// The text is turned into bytes before it is measured, so Content-Length counts UTF-8
		// bytes, not characters.
		byte[] head = fields.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		// Must equal exactly what is written below: e.g. a 300-byte head, a 1000-byte file and a
		// 48-byte end give 1348.
		long length = head.length + formFile.getFile().length() + end.length;

		String request = "POST " + (url.getFile().equals("") ? "/" : url.getFile()) + " HTTP/1.0\r\n"
				+ "Host: " + url.getHost() + ":" + port + "\r\n"
				+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
				+ "Content-Length: " + length + "\r\n\r\n";

		Socket socket = new Socket();
		try {
			// Connecting gives up after 6 s, and each read after 20 s; either exception reaches
			// onError.
			socket.connect(new InetSocketAddress(url.getHost(), port), 6000);
			socket.setSoTimeout(20000);
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			byte[] buffer = new byte[1024];
			InputStream fileIn = new FileInputStream(formFile.getFile());
			try {
				int count;
				while ((count = fileIn.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				fileIn.close();
			}
			out.write(end);
			out.flush();

			InputStream in = new BufferedInputStream(socket.getInputStream());
			// Status line: "HTTP/1.1 200 OK"
			String status = readLine(in).split(" ")[1];
			// Stays -1 without a Content-Length header, so the body is read until the server
			// closes.
			int contentLength = -1;
			String line;
			// Ends at the first empty line; readLine also returns "" at end of stream, so a
			// cut-off reply cannot loop forever.
			while ((line = readLine(in)).length() > 0) {
				if (line.toLowerCase().startsWith("content-length:")) {
					// 15 is the length of "content-length:".
					contentLength = Integer.parseInt(line.substring(15).trim());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			int count;
			// The size test comes first, so once the declared length is reached no further read
			// blocks.
			while ((contentLength < 0 || body.size() < contentLength) && (count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			return new String[] { status, body.toString("UTF-8") };
		} finally {
			socket.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Drops every '\r', so "HTTP/1.0 200 OK\r\n" gives "HTTP/1.0 200 OK".
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}
}

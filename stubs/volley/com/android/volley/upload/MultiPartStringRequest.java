/*
 * Stand-in for the multipart upload request that the app's Volley build shipped and no registry serves:
 * posts getStringUploads() as form fields and getFileUploads() as file parts (multipart/form-data).
 */
package com.android.volley.upload;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Builds a multipart/form-data body under a fixed boundary: text fields from getStringUploads,
 * then octet-stream file parts from getFileUploads; both return null here unless overridden,
 * leaving only the closing boundary.
 */
public class MultiPartStringRequest extends StringRequest {
	private static final String BOUNDARY = "----VolleyMultiPartBoundary";

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public Map<String, File> getFileUploads() {
		return null;
	}

	public Map<String, String> getStringUploads() {
		return null;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (getStringUploads() != null) {
				for (Map.Entry<String, String> field : getStringUploads().entrySet()) {
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n");
				}
			}
			if (getFileUploads() != null) {
				for (Map.Entry<String, File> file : getFileUploads().entrySet()) {
					write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					out.write(Files.readAllBytes(file.getValue().toPath()));
					write(out, "\r\n");
				}
			}
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}

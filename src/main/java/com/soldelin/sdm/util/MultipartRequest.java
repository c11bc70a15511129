/*
 * Builds and sends a multipart/form-data POST to a server URL. The constructor opens the
 * connection and its output stream, addField and addFile each append one part, and finish writes
 * the closing boundary. Calls must follow that order, because finish closes the writer and nothing
 * can be added afterwards.
 */
package com.soldelin.sdm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data POST body of fields and files. finish closes the body and returns
 * the connection, from which the caller reads the response.
 */
public class MultipartRequest {
    private static final String LINE_FEED = "\r\n";
    /**
     * Made from the current time and sent in the Content-Type header; this text must not appear
     * inside any part's content.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartRequest(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(SdmUtils.serverUrl(requestUrl)).openConnection();
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request header above must already be set.
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // A blank line ends the part headers, and the value follows with its own line end.
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFile(String fieldName, File file) throws IOException {
        String fileName = file.getName();
        // Guessed from the file name's extension; an unknown extension gives null, which falls
        // back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers are flushed before raw bytes go to the underlying stream, so they stay ahead
        // of the file content.
        writer.flush();
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            outputStream.write(buffer, 0, read);
        outputStream.flush();
        in.close();
        writer.append(LINE_FEED);
        writer.flush();
    }

    public HttpURLConnection finish() {
        // The boundary with a trailing -- marks the end of the body, and closing the writer also
        // closes the request stream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        return connection;
    }
}

/*
 * Both calls open one connection, apply the same timeouts and use readBody to turn the response
 * into text. The connection is disconnected in a finally block, even on failure. postMultipart
 * streams its images as a form body first and then reads the answer.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Plain HTTP calls to the city server. Each method returns the answer's body as UTF-8 text and
 * throws IOException when the call fails or the server answers with an error status.
 */
public class HttpHelper {

    /**
     * The timeout applies separately to connecting and to each read wait, so a call can take
     * longer than 30 seconds overall.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public String fetchText(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            return readBody(conn);
        }
        finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the images as multipart/form-data, one part per image named image0, image1 and so
     * on, each sent as image/png, the encoding SubmitRequestFragment gives them. With no images
     * the body holds only the closing boundary.
     */
    public String postMultipart(URL url, List<byte[]> images) throws IOException {
        // The boundary includes the current time, so it differs from call to call; it must not
        // occur inside any image's bytes.
        String boundary = "----CityRequest" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // setDoOutput lets the request carry a body, which getOutputStream needs.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = conn.getOutputStream();
            try {
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        String header = "--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"image" + i
                                + "\"; filename=\"image" + i + ".png\"\r\n"
                                + "Content-Type: image/png\r\n\r\n";
                        out.write(header.getBytes("UTF-8"));
                        out.write(images.get(i));
                        // This CRLF ends the part's data and belongs to the next delimiter, so the
                        // image bytes arrive unaltered.
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                // The trailing "--" marks the final boundary, which closes the form.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            finally {
                // The body is closed before readBody, which sends the request and waits for the
                // response.
                out.close();
            }
            return readBody(conn);
        }
        finally {
            conn.disconnect();
        }
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        // For an error status getInputStream throws IOException, so an error page never reaches
        // the caller as text.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response header names.
            return buffer.toString("UTF-8");
        }
        finally {
            in.close();
        }
    }
}

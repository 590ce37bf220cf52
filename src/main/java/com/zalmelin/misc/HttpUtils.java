package com.zalmelin.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls of the client's web actions.
 */
public final class HttpUtils
{
    private HttpUtils()
    {
    }

    /**
     * Sends the parameters as a form (application/x-www-form-urlencoded) by POST to the address and reads the answer.
     *
     * @throws IOException if the server cannot be reached or answers with an HTTP error
     */
    public static void post(HttpUrlParam url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.getUrl()).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] body = url.getParameters().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try
            {
                out.write(body);
            }
            finally
            {
                out.close();
            }

            int status = connection.getResponseCode();
            if (HttpURLConnection.HTTP_BAD_REQUEST <= status)
            {
                throw new IOException("HTTP error " + status + " from " + url.getUrl());
            }
            InputStream in = connection.getInputStream();
            try
            {
                byte[] buffer = new byte[4096];
                while (-1 != in.read(buffer))
                {
                    // the answer is not used
                }
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}

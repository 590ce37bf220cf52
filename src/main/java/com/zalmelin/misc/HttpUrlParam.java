package com.zalmelin.misc;

/**
 * A web address and its parameters (<tt>name=value</tt> pairs joined by '&amp;', already URL-encoded).
 * A query written in the address itself (after '?') is moved in front of the parameters, so that
 * <tt>getUrl() + "?" + getParameters()</tt> is always a valid address; empty pairs are dropped.
 */
public final class HttpUrlParam
{
    private final String url;

    private final String parameters;

    public HttpUrlParam(String anUrl, String someParameters)
    {
        String query = "";
        int index = anUrl.indexOf('?');
        if (-1 != index)
        {
            query = anUrl.substring(index + 1);
            anUrl = anUrl.substring(0, index);
        }
        url = anUrl;

        StringBuilder buffer = new StringBuilder();
        String[] pairs = (query + '&' + someParameters).split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            if (0 != pairs[i].length())
            {
                if (0 != buffer.length())
                {
                    buffer.append('&');
                }
                buffer.append(pairs[i]);
            }
        }
        parameters = buffer.toString();
    }

    public String getUrl()
    {
        return url;
    }

    public String getParameters()
    {
        return parameters;
    }
}

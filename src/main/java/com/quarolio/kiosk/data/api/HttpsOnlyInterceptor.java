package com.quarolio.kiosk.data.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets only HTTPS requests through.
 */
final class HttpsOnlyInterceptor implements Interceptor {
    public static final HttpsOnlyInterceptor INSTANCE = new HttpsOnlyInterceptor();

    private HttpsOnlyInterceptor() {}

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Checked before proceeding, so a plain HTTP request is never sent.
        if (!request.url().isHttps()) {
            throw new IOException("Blocked non-HTTPS request");
        }

        // Re-check the final URL on each response so a redirect cannot silently downgrade
        // an allowed request to plain HTTP.
        Response response = chain.proceed(request);
        if (!response.request().url().isHttps()) {
            response.close();
            throw new IOException("Blocked non-HTTPS redirect");
        }
        return response;
    }
}

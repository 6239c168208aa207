package com.quarolio.kiosk.data.api;

import unnamed.Chain;
import unnamed.Interceptor;
import unnamed.Logger;
import unnamed.RealInterceptorChain;
import unnamed.Request;
import unnamed.Response;

/**
 * Lets only HTTPS requests through.
 */
final class HttpsOnlyInterceptor implements Interceptor {
    public static final HttpsOnlyInterceptor INSTANCE = new HttpsOnlyInterceptor();

    private HttpsOnlyInterceptor() {}

    @Override
    public Response intercept(Chain chain) {
        // Assumes the chain is a RealInterceptorChain; any other implementation fails the cast.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request;
        // Checked before proceeding, so a plain HTTP request is never sent.
        if (!request.url.isHttps) {
            Logger.warn("Blocked non-HTTPS request");
            return null;
        }

        // Re-check the final URL on each response so a redirect cannot silently downgrade
        // an allowed request to plain HTTP.
        Response response = realChain.proceed(request);
        if (!response.request.url.isHttps) {
            Logger.warn("Blocked non-HTTPS redirect");
            return null;
        }
        return response;
    }
}

/*
 * Logs each outgoing request's method and URL, and turns failing or unexpected responses into
 * runtime exceptions. For a status outside 200–399 it reads the body, which may be
 * gzip-compressed, and tries to parse it as a CDAError. It then maps the status to one of three
 * nested exception types, with a message prefixed by the called URL. Statuses from 200 to 399
 * other than 200 and 201 also throw. CdaRestEasy registers a new instance on each target it
 * builds.
 */
package com.ca.cdd.plugins.cda.config;

import com.ca.cdd.plugins.cda.exception.CDAPluginException;
import com.ca.cdd.plugins.cda.models.CDAError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdaRequestResponseFilter implements ClientRequestFilter, ClientResponseFilter {

    private static final Logger logger = LoggerFactory.getLogger(CdaRequestResponseFilter.class);

    /**
     * Only logs; the request is neither changed nor aborted.
     */
    @Override
    public void filter(ClientRequestContext requestContext) {

        logger.info("Method: [{}]", requestContext.getMethod());
        logger.info("Calling URL: [{}]", requestContext.getUri());
    }

    /**
     * Returning normally lets the caller go on with the response, while throwing ends the call
     * with the message built here. Example: status 204 skips the error branch and throws at the
     * in-range check below.
     */
    @Override
    public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException {

        final int status = responseContext.getStatus();
        logger.info("Status: [{}]", status);

        // Prefixes the thrown message in every case except 407.
        String baseErrorMsg = String.format("Calling URL: [%s] returned the following error: ", requestContext.getUri());

        // Response Status is outside of the range
        if (status < 200 || status >= 400) {

            // The entity stream is consumed here, so every later check works on this string rather
            // than on the stream.
            String errorMsg = readErrorResponse(responseContext);

            // This one server message counts as a normal outcome, so the filter returns without
            // throwing even though the status is an error status.
            if (errorMsg.contains("Property /last_successful_change cannot be found on the object and creating new " +
                    "property is not supported by this endpoint.")) {

                logger.warn("Error Scenario: Applicative valid response...");
                return;
            }

            logger.error("Error Message: [{}]", errorMsg);
            // The body is parsed only after the special case above, so that body never reaches the
            // JSON mapper. A body that is not the server's JSON error (empty, HTML) gives no details.
            CDAError cdaError = null;
            try {
                cdaError = new ObjectMapper().readValue(errorMsg, CDAError.class);
            } catch (IOException e) {
                // Not the server's JSON error: the message below is built without its details.
            }

            // Only 400 and the default case append the parsed details. 401, 404 and 407 throw
            // their own types at once, while 403 and 500 build a fixed message and fall through to
            // the generic failure below.
            switch (status) {

                case 400:

                    errorMsg = String.format("Bad Request: [%d], Please check input values!", status) +
                            createErrorMessage(cdaError);
                    break;

                case 401:
                    throw new RestClientUnauthenticatedException(baseErrorMsg +
                            String.format("Unauthenticated: [%d], Please check credentials!", status));

                case 403:
                    // Unauthorized
                    errorMsg = String.format("Unauthorized: [%d], Please check credentials!", status);
                    break;

                case 404:
                    // Resource Not Found
                    throw new RestClientResourceNotFoundException(baseErrorMsg +
                            String.format("Resource Not Found: [%d], Please check input values!", status));

                case 407:
                    // Unlike 401, this message carries no URL prefix.
                    throw new RestClientUnauthenticatedException(String.format("Unauthenticated: [%d], Proxy Authentication Required!", status));

                case 500:

                    errorMsg = String.format("Internal Server Error: [%d] ", status);
                    break;
                default:
                    errorMsg = String.format("Http Status: [%d].", status) + createErrorMessage(cdaError);
                    break;
            }

            // Reached for 400, 403, 500 and any other error status not thrown above. Example: 502
            // gives the base message followed by "Http Status: [502]." and any parsed details.
            throw new RestClientConnectionFailureException(baseErrorMsg + errorMsg);
        }

        // Response status is in the range
        if (status != 200 && status != 201) {

            // Covers the in-range codes other than 200 and 201, for example 204 or 304.
            String errorMsg = baseErrorMsg + String.format("Response status is: [%d]", status);
            throw new RestClientConnectionFailureException(errorMsg);
        }
    }

    /**
     * Returns an empty string for a null error, so callers can append the result unconditionally.
     * Details are added in brackets only when their string form is not blank. Example: code E1,
     * error "bad" and no details give "<br>Error Details: [E1] [bad]".
     */
    private String createErrorMessage(CDAError cdaError) {

        if (null != cdaError) {

            String errorMsg = String.format("<br>Error Details: [%s] [%s]", cdaError.getCode(), cdaError.getError());

            if (null != cdaError.getDetails() && StringUtils.isNotBlank(cdaError.getDetails().toString())) {

                return errorMsg + "[" + cdaError.getDetails().toString() + "]";
            }

            return errorMsg;
        }

        return "";
    }

    /**
     * Check for gzip response
     * @param encodingHeader http response header
     *
     * @return true if the response is compressed in GZip format
     */
    protected boolean isGzipResponse(final String encodingHeader) {

        // The substring match ignores case, so "GZIP", "x-gzip" or "gzip, deflate" all count as
        // compressed.
        return encodingHeader != null && encodingHeader.toLowerCase().indexOf("gzip") != -1;
    }

    /**
     * Both branches close the entity stream through try-with-resources. A read failure while
     * decompressing becomes a CDAPluginException, while one on the plain branch propagates as an
     * IOException.
     */
    private String readErrorResponse(final ClientResponseContext responseContext) throws IOException {

        if (isGzipResponse(responseContext.getHeaderString("Content-Encoding"))) {

            try {

                // Decompressing of gzip response
                try (final GZIPInputStream inputStream = new GZIPInputStream(responseContext.getEntityStream())) {

                    return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                }

            } catch (IOException e) {

                String errorMsg = String.format("An error occurred while trying to read GZip Error response: [%s]", e.getMessage());
                logger.error(errorMsg, e);

                throw new CDAPluginException(errorMsg);
            }

        } else {

            // Read content to a string.
            try (final BufferedReader br = new BufferedReader(new InputStreamReader(responseContext.getEntityStream(), StandardCharsets.UTF_8))) {

                // Lines are rejoined with "\n", so a trailing line break in the body is dropped.
                return br.lines().collect(Collectors.joining("\n"));
            }
        }
    }

    /**
     * The constructors of these exception types are package-private, so only code in this package
     * creates them; code elsewhere can only catch them.
     */
    public static class RestClientConnectionFailureException extends RuntimeException {

        RestClientConnectionFailureException(String message) {
            super(message);
        }
    }

    public static class RestClientResourceNotFoundException extends RuntimeException {

        RestClientResourceNotFoundException(String message) {
            super(message);
        }
    }

    public static class RestClientUnauthenticatedException extends RuntimeException {

        RestClientUnauthenticatedException(String message) {
            super(message);
        }
    }
}

/*
 * Holds one RESTEasy client, backed by an Apache HTTP engine that follows redirects and rooted at
 * the given server URL plus the data API path. From it, it builds web targets that carry the
 * logging and error filter, gzip decoding and encoding, and basic authentication. Callers close it
 * to release the client.
 */
package com.ca.cdd.plugins.cda.config;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient43Engine;
import org.jboss.resteasy.client.jaxrs.internal.BasicAuthentication;
import org.jboss.resteasy.client.jaxrs.internal.ResteasyClientBuilderImpl;
import org.jboss.resteasy.plugins.interceptors.GZIPDecodingInterceptor;
import org.jboss.resteasy.plugins.interceptors.GZIPEncodingInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CdaRestEasy implements AutoCloseable {

	private static final Logger logger = LoggerFactory.getLogger(CdaRestEasy.class);

	private ResteasyClient client;
	private String baseUrl;

	public CdaRestEasy(String baseUrl) {

        this.baseUrl = baseUrl + "/api/data/v1";

        ApacheHttpClient43Engine engine = new ApacheHttpClient43Engine();
        engine.setFollowRedirects(true);

        // Create a new client on the redirect-following engine
        this.client = new ResteasyClientBuilderImpl().httpEngine(engine).build();
    }

    @Override
	public void close() {

		// Guards the close so that it only acts when a client exists.
		if (client != null) {

            logger.info("Closing client");
			client.close();
		}
	}

	public ResteasyWebTarget getClient(Map<String, String> endpointProperties, String relativeUrl) {

	    logger.info("Creating auth client");

		// A blank relative URL targets the base path itself; otherwise the relative URL is joined
		// to it with one slash. Credentials are taken from the "username" and "password" keys of
		// the endpoint properties.
		return client.target(baseUrl + (StringUtils.isNotBlank(relativeUrl) ? "/" + relativeUrl : ""))
				.register(new CdaRequestResponseFilter())
				.register(GZIPDecodingInterceptor.class)
				.register(GZIPEncodingInterceptor.class)
				.register(new BasicAuthentication(endpointProperties.get("username"), endpointProperties.get("password")));
	}

}

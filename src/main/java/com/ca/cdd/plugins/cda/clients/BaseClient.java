package com.ca.cdd.plugins.cda.clients;

import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.responses.BaseResponse;
import com.ca.cdd.plugins.cda.utils.ModelConvert;

import java.util.Map;
import java.util.function.Supplier;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON calls to the server's REST API.
 */
public abstract class BaseClient {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final CdaRestEasy cdaRestEasy;

	protected BaseClient(CdaRestEasy cdaRestEasy) {
		this.cdaRestEasy = cdaRestEasy;
	}

	protected WebTarget createClient(Map<String, String> endpointProperties, String relativeUrl) {
		return cdaRestEasy.getClient(endpointProperties, relativeUrl);
	}

	/**
	 * Adds key=value only when value is non-blank.
	 */
	protected WebTarget addQueryString(WebTarget client, String key, String value) {
		return StringUtils.isNotBlank(value) ? client.queryParam(key, value) : client;
	}

	/**
	 * Each header given is sent with the request; null sends none.
	 */
	protected Response get(WebTarget client, Map<String, String> headers) {
		return invoke(() -> request(client, headers).get());
	}

	protected Response post(WebTarget client, String jsonString) {
		return invoke(() -> request(client, null).post(Entity.entity(jsonString, MediaType.APPLICATION_JSON_TYPE)));
	}

	/**
	 * Reads the JSON body into the given type, which keeps the HTTP status.
	 */
	protected <T extends BaseResponse> T parseResponse(Class<T> type, Response response) {
		T result = ModelConvert.readFrom(type, response.readEntity(String.class));
		result.setStatusCode(response.getStatus());
		return result;
	}

	private Invocation.Builder request(WebTarget client, Map<String, String> headers) {
		Invocation.Builder builder = client.request(MediaType.APPLICATION_JSON_TYPE);
		if (headers != null) {
			headers.forEach(builder::header);
		}
		return builder;
	}

	/**
	 * RESTEasy wraps what the response filter throws; that exception is thrown as itself, so its
	 * message is what the user sees.
	 */
	private Response invoke(Supplier<Response> call) {
		try {
			return call.get();
		} catch (ProcessingException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw e;
		}
	}
}

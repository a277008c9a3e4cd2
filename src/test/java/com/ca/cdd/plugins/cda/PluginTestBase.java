/*
 * Starts one DeploymentServerStub per test class from stubs/server/data.json, keeps its base URL,
 * and builds an in-memory RESTEasy dispatcher holding the four controllers with Jackson JSON
 * support. Tests then call post to drive a controller as the host would, and server to read back
 * what the controllers changed on the deployment server over real HTTP. The static fields are set
 * in start and shared by every helper and every test of the subclass, so no helper works before
 * start has run, and server data changed by one test stays visible to the next.
 */
package com.ca.cdd.plugins.cda;

import cdastub.DeploymentServerStub;
import com.ca.cdd.plugins.cda.controllers.ApplicationsController;
import com.ca.cdd.plugins.cda.controllers.ConnectivityController;
import com.ca.cdd.plugins.cda.controllers.DynamicValuesController;
import com.ca.cdd.plugins.cda.controllers.WorkflowsController;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;
import org.jboss.resteasy.spi.Dispatcher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Calls the plugin's controllers through RESTEasy with the host's JSON, against the
 * deployment-server stand-in started in-process on a free port. JSON is written with ' for ".
 */
abstract class PluginTestBase {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static DeploymentServerStub stub;
    static String cdaUrl;
    static Dispatcher dispatcher;

    @BeforeAll
    static void start() throws Exception {
        stub = new DeploymentServerStub(Paths.get("stubs/server/data.json"));
        // The value start(0) returns is appended as the port, so every endpoint() fragment points
        // at whatever free port the stub was given.
        cdaUrl = "http://127.0.0.1:" + stub.start(0);
        dispatcher = MockDispatcherFactory.createDispatcher();
        // Without the Jackson provider the dispatcher could not turn the request body into the
        // controllers' DTOs or write their results back as JSON.
        dispatcher.getProviderFactory().registerProvider(ResteasyJackson2Provider.class);
        for (Class<?> controller : List.of(ConnectivityController.class, ApplicationsController.class,
                DynamicValuesController.class, WorkflowsController.class)) {
            // Per-request registration builds a fresh controller for each call, so nothing is kept
            // in the controllers between calls; the only state that carries over lives in the stub
            // server.
            dispatcher.getRegistry().addPerRequestResource(controller);
        }
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * Returns a fragment with no outer braces, which callers wrap together with their own task
     * fields; the password parameter lets a test send wrong credentials.
     */
    static String endpoint(String password) {
        return String.format("'endPointProperties': {'cdaUrl': '%s', 'username': 'admin', 'password': '%s'}", cdaUrl, password);
    }

    static String endpoint() {
        return endpoint("admin123");
    }

    static JsonNode post(String path, String json) throws Exception {
        // Every ' becomes ", including those inside values, so a nested JSON string is written as
        // \' in the test text and arrives as the escaped quote \".
        MockHttpRequest request = MockHttpRequest.post(path).contentType(MediaType.APPLICATION_JSON_TYPE)
                .content(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(request, response);
        return MAPPER.readTree(response.getContentAsString());
    }

    /** What the stand-in holds now, read through its API. */
    static JsonNode server(String path) throws Exception {
        // Always authenticates as admin:admin123, whatever password the test passed to endpoint.
        HttpRequest request = HttpRequest.newBuilder(URI.create(cdaUrl + "/api/data/v1/" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8)))
                .build();
        return MAPPER.readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    static List<String> values(JsonNode output, String field) {
        List<String> values = new ArrayList<>();
        // path(field).asText() gives "" for an entry without the field, so a missing field shows
        // up as an empty string in the list instead of throwing.
        output.forEach(entry -> values.add(entry.path(field).asText()));
        return values;
    }
}

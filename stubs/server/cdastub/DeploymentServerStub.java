// Stand-in for the deployment server's REST API (/api/data/v1): that server commands other machines
// and cannot be had here. A small HTTP server on 127.0.0.1 over an in-memory store seeded from
// stubs/server/data.json; every answer is computed from the store and the request. Executions run
// for a fixed number of status reads, then succeed, or fail where the data marks the workflow
// "fails". Start it with `mvn -q test-compile exec:java [-Dexec.args=PORT]` (default port 8081).
package cdastub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeploymentServerStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String ROOT = "/api/data/v1/";
    private static final int READS_TO_END = 2;
    private static final Map<String, String> REFERENCES = Map.of(
            "folder", "folders", "application", "applications", "environment", "environments");

    private final ObjectNode store;
    private final Map<Long, ObjectNode> executions = new LinkedHashMap<>();
    private long nextId = 1000;
    private HttpServer server;
    private String baseUrl;

    public DeploymentServerStub(Path dataFile) throws IOException {
        store = (ObjectNode) MAPPER.readTree(dataFile.toFile());
    }

    public static void main(String[] args) throws IOException {
        DeploymentServerStub stub = new DeploymentServerStub(Paths.get("stubs/server/data.json"));
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Deployment-server stand-in at http://127.0.0.1:" + port + ROOT);
    }

    /** Starts on the port (0: any free one) and answers the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            authorize(exchange.getRequestHeaders().getFirst("Authorization"));
            String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
            if ("POST".equals(exchange.getRequestMethod())) {
                status = path.length == 1 ? 201 : 200;
                answer = post(path, MAPPER.readTree(exchange.getRequestBody()));
            } else {
                answer = get(path, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            status = e instanceof StubError ? ((StubError) e).status : 500;
            answer = MAPPER.createObjectNode().put("code", e instanceof StubError ? ((StubError) e).code : "ServerError")
                    .put("error", e.getMessage()).put("details", "");
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void authorize(String header) {
        if (header != null && header.startsWith("Basic ")) {
            String[] user = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            for (JsonNode known : collection("users")) {
                if (user.length == 2 && known.path("username").asText().equals(user[0]) && known.path("password").asText().equals(user[1])) {
                    return;
                }
            }
        }
        throw new StubError(401, "Unauthorized", "Wrong user name or password.");
    }

    private JsonNode get(String[] path, Map<String, String> query) {
        switch (path[0]) {
            case "applications":
                if (path.length == 3 && "components".equals(path[2])) {
                    return list(views("components", byId("applications", path[1]).path("components")), query);
                }
                return list(views("applications", collection("applications")), query);
            case "executions":
                return read(byId(executions.values(), path[1]));
            case "installations":
                return list(installations(), query);
            case "prompts":
                return prompts(query.get("application"), query.get("workflow"), query.get("package"));
            default:
                return list(views(path[0], collection(path[0])), query);
        }
    }

    private JsonNode post(String[] path, JsonNode body) {
        if ("executions".equals(path[0]) && path.length == 1) {
            return startExecution(body);
        }
        if ("packages".equals(path[0]) && path.length == 1) {
            return createPackage(body);
        }
        if ("packages".equals(path[0]) && path.length == 2) {
            return overridePackage(byId("packages", path[1]), body.path("overrides"));
        }
        throw new StubError(404, "NotFound", "No such resource: " + String.join("/", path));
    }

    /** Keeps the entries whose fields match every query parameter ("a.b" reads field b of a), at most max_results. */
    private static ObjectNode list(List<ObjectNode> views, Map<String, String> query) {
        int max = Integer.parseInt(query.getOrDefault("max_results", "0"));
        ArrayNode data = MAPPER.createArrayNode();
        for (ObjectNode view : views) {
            boolean matches = query.entrySet().stream().filter(param -> !"max_results".equals(param.getKey()))
                    .allMatch(param -> matches(view.at("/" + param.getKey().replace('.', '/')).asText(), param.getValue()));
            if (matches && (max <= 0 || data.size() < max)) {
                data.add(view);
            }
        }
        return MAPPER.createObjectNode().set("data", data);
    }

    /** A pattern ending in "%" matches by prefix, any other one as a whole; case is ignored. */
    private static boolean matches(String value, String pattern) {
        return pattern.endsWith("%") ? value.regionMatches(true, 0, pattern, 0, pattern.length() - 1) : value.equalsIgnoreCase(pattern);
    }

    private List<ObjectNode> views(String collection, JsonNode nodes) {
        List<ObjectNode> views = new ArrayList<>();
        nodes.forEach(node -> views.add(view(collection, node)));
        return views;
    }

    /** A stored entry as the API shows it: references by name become {id, name}, a package's components a list. */
    private ObjectNode view(String collection, JsonNode node) {
        ObjectNode view = node.deepCopy();
        view.remove(List.of("properties", "fails", "components"));
        REFERENCES.forEach((field, referenced) -> {
            if (node.path(field).isTextual()) {
                view.set(field, brief(find(referenced, node.get(field).asText(), null)));
            }
        });
        if ("packages".equals(collection)) {
            JsonNode application = find("applications", node.path("application").asText(), null);
            ArrayNode components = view.putObject("components").putArray("data");
            node.path("components").forEach(component -> components.add(brief(component(application, component.path("name").asText()))));
        }
        return view;
    }

    private static ObjectNode brief(JsonNode node) {
        return MAPPER.createObjectNode().put("id", node.path("id").asLong()).put("name", node.path("name").asText());
    }

    private JsonNode collection(String name) {
        if (!store.has(name)) {
            throw new StubError(404, "NotFound", "No such resource: " + name);
        }
        return store.get(name);
    }

    private JsonNode byId(String collection, String id) {
        return byId(collection(collection), id);
    }

    private static <T extends JsonNode> T byId(Iterable<T> nodes, String id) {
        for (T node : nodes) {
            if (node.path("id").asText().equals(id)) {
                return node;
            }
        }
        throw new StubError(404, "NotFound", "No entry with id " + id);
    }

    /** The entry of that name, of that application when one is given; null when there is none. */
    private JsonNode find(String collection, String name, String application) {
        for (JsonNode node : collection(collection)) {
            if (node.path("name").asText().equals(name) && (application == null || application.equals(node.path("application").asText()))) {
                return node;
            }
        }
        return null;
    }

    private JsonNode require(String collection, String name, String application) {
        JsonNode node = find(collection, name, application);
        if (node == null) {
            throw new StubError(400, "InvalidInput", String.format("No %s named [%s]%s.", collection, name,
                    application == null ? "" : " in application [" + application + "]"));
        }
        return node;
    }

    private static JsonNode component(JsonNode application, String name) {
        for (JsonNode component : application.path("components")) {
            if (component.path("name").asText().equals(name)) {
                return component;
            }
        }
        throw new StubError(400, "InvalidInput", String.format("[%s] is no component of application [%s].",
                name, application.path("name").asText()));
    }

    /** The dynamic properties of the application, workflow and package named, and of the components (the package's, else the application's). */
    private JsonNode prompts(String applicationName, String workflowName, String packageName) {
        ObjectNode answer = MAPPER.createObjectNode();
        JsonNode application = applicationName == null ? null : require("applications", applicationName, null);
        JsonNode workflow = workflowName == null ? null : require("workflows", workflowName, applicationName);
        JsonNode pkg = packageName == null ? null : require("packages", packageName, applicationName);
        answer.set("application", application == null ? MAPPER.createObjectNode() : application.path("properties"));
        answer.set("workflow", workflow == null ? MAPPER.createObjectNode() : workflow.path("properties"));
        answer.set("package", pkg == null ? MAPPER.createObjectNode() : pkg.path("properties"));
        ObjectNode components = answer.putObject("components");
        if (pkg != null) {
            JsonNode owner = find("applications", pkg.path("application").asText(), null);
            for (JsonNode component : pkg.path("components")) {
                ObjectNode properties = component(owner, component.path("name").asText()).path("properties").deepCopy();
                properties.setAll((ObjectNode) component.path("properties").deepCopy());
                components.set(component.path("name").asText(), properties);
            }
        } else if (application != null) {
            for (JsonNode component : application.path("components")) {
                if (!component.path("archived").asBoolean()) {
                    components.set(component.path("name").asText(), component.path("properties"));
                }
            }
        }
        return answer;
    }

    private JsonNode createPackage(JsonNode body) {
        String applicationName = body.path("application").asText();
        JsonNode application = require("applications", applicationName, null);
        String name = body.path("name").asText();
        if (name.isBlank() || find("packages", name, null) != null) {
            throw new StubError(400, "InvalidInput", String.format("The package name [%s] is blank or taken.", name));
        }
        require("folders", body.path("folder").asText(), null);
        ObjectNode pkg = MAPPER.createObjectNode().put("id", nextId++).put("name", name).put("application", applicationName).put("archived", false)
                .put("folder", body.path("folder").asText()).put("custom_type", body.path("custom_type").textValue());
        ArrayNode components = pkg.putArray("components");
        for (JsonNode requested : body.path("components")) {
            String component = component(application, requested.path("component").path("name").asText()).path("name").asText();
            ObjectNode stored = components.addObject().put("name", component);
            stored.putObject("properties");
            if (requested.has("artifact")) {
                stored.set("artifact", requested.get("artifact"));
            }
        }
        pkg.set("properties", body.path("dynamic").isObject() ? body.get("dynamic") : MAPPER.createObjectNode());
        ((ArrayNode) collection("packages")).add(pkg);
        return view("packages", pkg);
    }

    /** Sets component property values in the package; only properties that the component defines can be set. */
    private JsonNode overridePackage(JsonNode pkg, JsonNode overrides) {
        JsonNode application = find("applications", pkg.path("application").asText(), null);
        overrides.path("components").fields().forEachRemaining(override -> {
            JsonNode defined = component(application, override.getKey()).path("properties");
            JsonNode stored = null;
            for (JsonNode component : pkg.path("components")) {
                stored = override.getKey().equals(component.path("name").asText()) ? component : stored;
            }
            for (Map.Entry<String, JsonNode> value : (Iterable<Map.Entry<String, JsonNode>>) override.getValue()::fields) {
                if (stored == null || !defined.has(value.getKey())) {
                    throw new StubError(400, "InvalidInput", "Property " + value.getKey()
                            + " cannot be found on the object and creating new property is not supported by this endpoint.");
                }
                ((ObjectNode) stored).with("properties").set(value.getKey(), value.getValue());
            }
        });
        return view("packages", pkg);
    }

    private JsonNode startExecution(JsonNode body) {
        String applicationName = body.path("application").textValue();
        if (applicationName != null) {
            require("applications", applicationName, null);
        }
        JsonNode requested = body.path("workflow");
        JsonNode workflow = null;
        for (JsonNode candidate : collection("workflows")) {
            boolean named = requested.isNumber() ? candidate.path("id").asLong() == requested.asLong()
                    : candidate.path("name").asText().equals(requested.asText())
                    && Objects.equals(applicationName, candidate.path("application").textValue());
            workflow = named ? candidate : workflow;
        }
        if (workflow == null) {
            throw new StubError(400, "InvalidInput", String.format("No workflow [%s] of application [%s].", requested.asText(), applicationName));
        }
        if (body.path("deployment_profile").isTextual()) {
            require("profiles", body.get("deployment_profile").asText(), applicationName);
        }
        // Starting an execution in this stub only records it, with its request body, in memory,
        // and no component is deployed to any machine, unlike the deployment server it imitates,
        // which commands other machines.
        long id = nextId++;
        ObjectNode execution = MAPPER.createObjectNode().put("id", id).put("run_id", "run-" + id).put("status", "Running")
                .put("installation_url", baseUrl + "installations?execution.id=" + id)
                .put("fails", workflow.path("fails").asBoolean()).put("reads", 0);
        execution.set("workflow", brief(workflow));
        if (body.path("package").isTextual()) {
            execution.set("package", view("packages", require("packages", body.get("package").asText(), applicationName)));
        }
        execution.set("request", body);
        executions.put(id, execution);
        return execution;
    }

    /** Each status read brings the execution nearer its end. */
    private static JsonNode read(ObjectNode execution) {
        // Reading an execution's status changes it in this stub, unlike the deployment server,
        // where an execution ends when its work is done: the first read answers Running, and the
        // second (READS_TO_END) sets Succeeded, or Failed when the workflow's data has "fails" set
        // to true.
        int reads = execution.get("reads").asInt() + 1;
        execution.put("reads", reads);
        if (reads >= READS_TO_END) {
            execution.put("status", execution.get("fails").asBoolean() ? "Failed" : "Succeeded");
        }
        return execution;
    }

    /** One installation per component of an execution's package, "InProgress" while the execution runs. */
    private List<ObjectNode> installations() {
        // Installations are made up on each call from the components of each execution's package
        // rather than coming from real deployments: for execution 1000 with two components the ids
        // are 100000 and 100001, each in state InProgress while the execution is Running and then
        // in the execution's final status.
        List<ObjectNode> installations = new ArrayList<>();
        for (ObjectNode execution : executions.values()) {
            String status = execution.get("status").asText();
            for (JsonNode component : execution.path("package").path("components").path("data")) {
                ObjectNode installation = MAPPER.createObjectNode().put("id", execution.get("id").asLong() * 100 + installations.size())
                        .put("state", "Running".equals(status) ? "InProgress" : status);
                installation.set("component", component);
                installation.putObject("execution").put("id", execution.get("id").asLong());
                installations.add(installation);
            }
        }
        return installations;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static class StubError extends RuntimeException {

        private final int status;
        private final String code;

        StubError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}

/*
 * Runs the workflow task through /workflows/execute the way the host does: execute makes a single
 * call, and runToEnd keeps calling, each time sending back the previous result's executionContext,
 * until the status is no longer RUNNING. Tests check the task's status, detailedInfo and
 * outParameters, then read the stub server through server() to confirm what was really created or
 * started. The stub is shared by the whole class, so each test uses its own package names
 * (shop-auto, shop-bare, never) to keep its lookups from matching another test's data.
 */
package com.ca.cdd.plugins.cda;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The workflow task as the host runs it: a start, then polls that each send back the execution
 * context of the result before.
 */
class WorkflowTaskJobsTest extends PluginTestBase {

    private static JsonNode execute(String taskJson) throws Exception {
        // One call with no executionContext, so it returns only the first result of the task.
        return post("/workflows/execute?action=execute", "{" + endpoint() + ", " + taskJson + "}");
    }

    /** Starts the task and polls it until it ends; answers every result in turn. */
    private static List<JsonNode> runToEnd(String taskJson) throws Exception {
        // The quotes are replaced here, not in post, because the task must be parsed into an
        // ObjectNode so that executionContext can be swapped in on every loop.
        ObjectNode task = (ObjectNode) MAPPER.readTree(("{" + endpoint() + ", " + taskJson + "}").replace('\'', '"'));
        List<JsonNode> results = new ArrayList<>();
        do {
            JsonNode result = post("/workflows/execute?action=execute", task.toString());
            results.add(result);
            // Hands the result's context back on the next call, which is how the controller
            // recognises a poll of an execution it has already started rather than a new start.
            task.set("executionContext", result.path("executionContext"));
        } while ("RUNNING".equals(results.get(results.size() - 1).path("executionStatus").asText()) && results.size() < 10);
        return results;
    }

    private static JsonNode last(List<JsonNode> results) {
        return results.get(results.size() - 1);
    }

    @Test
    void applicationWorkflowOnAPackageRunsToSucceeded() throws Exception {
        List<JsonNode> results = runToEnd("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'package': 'shop-1.0',"
                + " 'deploymentProfile': 'shop-qa'}, 'deploymentBuildNumbers': [{'application': 'db', 'change': '12'}]");
        assertEquals("RUNNING", results.get(0).path("executionStatus").asText());
        JsonNode end = last(results);
        assertEquals("SUCCEEDED", end.path("executionStatus").asText(), end.toString());
        // The executionID given on the first call must be carried through the polls unchanged to
        // the final result.
        assertEquals(results.get(0).path("outParameters").path("executionID"), end.path("outParameters").path("executionID"));
        assertEquals("shop-1.0", end.path("outParameters").path("packageName").asText());
        // components is a JSON array serialised to text, because output parameters are plain
        // strings.
        assertEquals("[\"web\",\"db\"]", end.path("outParameters").path("components").asText());
        assertTrue(end.path("outParameters").path("installations").asText().endsWith("installations?execution.id="
                + end.path("outParameters").path("executionID").asText()));
        assertEquals("12", end.path("deploymentChanges").get(0).path("change").asText());
    }

    @Test
    void buildNumbersOverrideLastSuccessfulChangeOfThePackagesComponents() throws Exception {
        JsonNode result = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'package': 'shop-1.1'},"
                + " 'deploymentBuildNumbers': [{'application': 'web', 'change': 'b-17'}, {'application': 'API', 'change': 'b-4'},"
                + " {'application': 'cart', 'change': 'b-1'}]");
        JsonNode components = server("prompts?application=shop&package=shop-1.1").path("components");
        // Prompt keys start with a slash, so the field name itself is "/last_successful_change".
        assertEquals("b-17", components.path("web").path("/last_successful_change").asText());
        assertEquals("b-4", components.path("api").path("/last_successful_change").asText());
        assertTrue(result.path("detailedInfo").asText().contains("Could not find the component(s) [cart] in the package [shop-1.1]"), result.toString());

        // db is part of shop-1.0, but that package defines no last_successful_change for it, so
        // the change cannot be set and the message says so.
        JsonNode undefined = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'package': 'shop-1.0'},"
                + " 'deploymentBuildNumbers': [{'application': 'db', 'change': 'b-2'}]");
        assertTrue(undefined.path("detailedInfo").asText().contains("\"last_successful_change\" for the component [db] was not defined"), undefined.toString());
    }

    @Test
    void createAPackageCreatesItOnceAndRunsOnIt() throws Exception {
        List<JsonNode> results = runToEnd("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'createAPackage': 'true',"
                + " 'packageNamePrefix': 'shop-auto', 'packageType': 'Release', 'appendTimestamp': 'false',"
                + " 'artifacts': '{\\'Artifacts\\': [{\\'Component Name\\': \\'web\\', \\'Artifact Name\\': \\'web.war\\'}]}',"
                + " 'packageDynamicProperties': '[{\\'/version\\': \\'2.0\\'}]'},"
                + " 'entityModel': [{'application': 'web', 'change': '5'}, {'application': 'db', 'change': '6'}], 'executionContext': null");
        JsonNode end = last(results);
        assertEquals("SUCCEEDED", end.path("executionStatus").asText(), end.toString());
        // More than two results means the task was polled several times after the package was
        // created.
        assertTrue(results.size() > 2);
        // %25 decodes to %, so this lists the packages whose names start with shop-auto; exactly
        // one, over all those polls, shows the package is created only once.
        JsonNode packages = server("packages?name=shop-auto%25").path("data");
        assertEquals(1, packages.size());
        assertEquals("Retail", packages.get(0).path("folder").path("name").asText());
        // The package's components follow the order of entityModel, web then db.
        assertEquals(List.of("web", "db"), values(packages.get(0).path("components").path("data"), "name"));
        // The /version value from packageDynamicProperties ends up in the package's prompts.
        assertEquals("2.0", server("prompts?application=shop&package=shop-auto").path("package").path("/version").asText());
        assertEquals("shop-auto", server("executions/" + end.path("outParameters").path("executionID").asText())
                .path("package").path("name").asText());

        JsonNode noArtifacts = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'createAPackage': 'true',"
                + " 'packageNamePrefix': 'shop-bare', 'packageType': 'Release', 'artifacts': '{}'}, 'entityModel': [{'application': 'db'}]");
        assertEquals("RUNNING", noArtifacts.path("executionStatus").asText(), noArtifacts.toString());
        assertEquals(List.of("db"), values(server("packages?name=shop-bare").path("data").get(0).path("components").path("data"), "name"));
    }

    @Test
    void aFailedMainWorkflowStartsTheCompensationWorkflow() throws Exception {
        List<JsonNode> results = runToEnd("'taskProperties': {'application': 'shop', 'workflow': 'Deploy Broken', 'package': 'shop-1.0',"
                + " 'compensationParameters': 'true', 'compensationapplication': 'shop', 'compensationworkflow': 'Rollback'}");
        // The first result already says compensation has not started, because the main workflow's
        // failure only becomes known on a later poll.
        assertTrue(results.get(0).path("detailedInfo").asText().contains("The compensation workflow has not started."));
        String mainId = results.get(0).path("outParameters").path("executionID").asText();
        JsonNode end = last(results);
        assertEquals("SUCCEEDED", end.path("executionStatus").asText(), end.toString());
        // The compensation id is found only in executionContext, which runToEnd passed along from
        // poll to poll.
        String compensationId = end.path("executionContext").path("compensationExecutionId").asText();
        assertEquals("Rollback", server("executions/" + compensationId).path("workflow").path("name").asText());
        assertTrue(end.path("detailedInfo").asText().startsWith("Execution [" + mainId + "] is [Failed]."), end.toString());
        // Once compensation runs, executionID reports the compensation execution rather than
        // mainId.
        assertEquals(compensationId, end.path("outParameters").path("executionID").asText());
    }

    @Test
    void compensationDoesNotStartAfterASuccess() throws Exception {
        // Rollback succeeds, so the compensation workflow named here (Deploy) must not start at
        // all.
        JsonNode end = last(runToEnd("'taskProperties': {'application': 'shop', 'workflow': 'Rollback',"
                + " 'compensationParameters': 'true', 'compensationapplication': 'shop', 'compensationworkflow': 'Deploy'}"));
        assertEquals("SUCCEEDED", end.path("executionStatus").asText(), end.toString());
        assertFalse(end.path("executionContext").has("compensationExecutionId"));
    }

    @Test
    void generalWorkflowRunsByTheIdOfTheWorkflowOfNoApplication() throws Exception {
        // With no application given, the workflow is looked up by name among the workflows that
        // belong to no application.
        List<JsonNode> results = runToEnd("'taskProperties': {'workflow': 'Cleanup'}");
        assertEquals("SUCCEEDED", last(results).path("executionStatus").asText(), last(results).toString());
        JsonNode execution = server("executions/" + last(results).path("outParameters").path("executionID").asText());
        // asInt() gives 0 if the field is missing, so this also checks that the request named the
        // workflow by its numeric id.
        assertEquals(421, execution.path("request").path("workflow").asInt());
    }

    @Test
    void stopGivesAStoppedResultAndAnUnknownActionAFailure() throws Exception {
        // Built by hand because post is called directly, with a different action for each call.
        String task = "{" + endpoint() + ", 'taskProperties': {'workflow': 'Cleanup'}}";
        assertEquals("STOPPED", post("/workflows/execute?action=stop", task).path("executionStatus").asText());
        JsonNode unknown = post("/workflows/execute?action=pause", task);
        assertEquals("FAILED", unknown.path("executionStatus").asText());
        // The response is not passed through the quote replacement, so 'pause' really appears in
        // single quotes in detailedInfo.
        assertTrue(unknown.path("detailedInfo").asText().contains("'pause'"), unknown.toString());
    }

    @Test
    void invalidTasksAreRefusedWithTheReason() throws Exception {
        JsonNode both = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'package': 'shop-1.0', 'createAPackage': 'true'}");
        assertTrue(both.path("detailedInfo").asText().contains("either provide a package or create a package"), both.toString());

        JsonNode blank = execute("'taskProperties': {'application': 'shop', 'workflow': ' '}");
        // A blank value counts as missing, since PropertiesValidator tests it with
        // StringUtils.isBlank.
        assertEquals("Property [workflow] is missing", blank.path("detailedInfo").asText());

        JsonNode notComponent = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'createAPackage': 'true',"
                + " 'packageNamePrefix': 'never', 'packageType': 'Release'}, 'entityModel': [{'application': 'web'}, {'application': 'billing'}]");
        assertTrue(notComponent.path("detailedInfo").asText().contains("[billing] are not components"), notComponent.toString());
        // No package with the prefix never exists, so the entity model is checked before any
        // package is created.
        assertEquals(0, server("packages?name=never%25").path("data").size());
    }

    @Test
    void dynamicPropertyOverridesAreSentWithTheExecution() throws Exception {
        // additionalDynamicProperties is a JSON string, while dynamicProperty component/web/port
        // with dynamicPropertyValue 9090 must become overrides.components.web."/port" = 9090.
        JsonNode result = execute("'taskProperties': {'application': 'shop', 'workflow': 'Deploy', 'package': 'shop-1.0',"
                + " 'additionalDynamicProperties': '{\\'application\\': {\\'/region\\': \\'us\\'}}',"
                + " 'dynamicProperty': 'component/web/port', 'dynamicPropertyValue': '9090', 'installationMode': 'Full Install'}");
        JsonNode request = server("executions/" + result.path("outParameters").path("executionID").asText()).path("request");
        assertEquals("us", request.path("overrides").path("application").path("/region").asText(), request.toString());
        assertEquals("9090", request.path("overrides").path("components").path("web").path("/port").asText());
        // The mode label "Full Install" is sent with its space removed, as FullInstall.
        assertEquals("FullInstall", request.path("install_mode").asText());
    }
}

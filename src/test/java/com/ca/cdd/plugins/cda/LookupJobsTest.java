/*
 * Exercises the plugin's HTTP endpoints end to end: connectivity tests, application import and the
 * dynamic-values lookups. Each test posts a JSON body built from endpoint() and, for lookups that
 * depend on context, a pluginServiceContext. It then compares the values read from the reply as
 * ordered lists, so both the data and the order the plugin keeps them in are fixed by these
 * assertions.
 */
package com.ca.cdd.plugins.cda;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Connectivity, application import and the dynamic-value lookups against the stand-in's data.
 */
class LookupJobsTest extends PluginTestBase {

    /**
     * A lookup context that names the application shop, its workflow Deploy, its package shop-1.0,
     * and the compensation application shipping with its own Deploy workflow, each given as a key
     * and a value.
     */
    private static final String CONTEXT = "'pluginServiceContext': {'application': {'key': '101', 'value': 'shop'},"
            + " 'workflow': {'key': '401', 'value': 'Deploy'}, 'package': {'key': '501', 'value': 'shop-1.0'},"
            + " 'compensation_application': {'key': '102', 'value': 'shipping'}, 'compensation_workflow': {'key': '411', 'value': 'Deploy'}}";

    /**
     * Wraps the body in braces and posts it to a dynamic-values path, which may carry a query such
     * as ?filter=sh. It returns the value field of each entry under values, in the order received.
     */
    private static List<String> lookup(String path, String body) throws Exception {
        return values(post("/dynamic-values/" + path, "{" + body + "}").path("values"), "value");
    }

    @Test
    void connectivityTestSucceedsWithRightCredentials() throws Exception {
        // endpoint() supplies endPointProperties with working credentials; only the success flag
        // is checked.
        JsonNode result = post("/connectivity-tests/connect", "{" + endpoint() + "}");
        // On failure the whole reply becomes the assertion message, which shows the plugin's
        // reason.
        assertTrue(result.path("success").asBoolean(), result.toString());
    }

    @Test
    void connectivityTestFailsWithTheReason() throws Exception {
        // endpoint("wrong") makes the server answer 401, which the plugin reports with the
        // Unauthenticated text checked below.
        JsonNode wrongPassword = post("/connectivity-tests/connect", "{" + endpoint("wrong") + "}");
        assertFalse(wrongPassword.path("success").asBoolean());
        assertTrue(wrongPassword.path("message").asText().contains("Unauthenticated: [401], Please check credentials!"), wrongPassword.toString());

        // Appending /x to the server URL reaches no resource; endsWith requires the 404 text to
        // come last in the message.
        JsonNode wrongPath = post("/connectivity-tests/connect", "{'endPointProperties': {'cdaUrl': '" + cdaUrl + "/x', 'username': 'admin', 'password': 'admin123'}}");
        assertTrue(wrongPath.path("message").asText().endsWith("Resource Not Found: [404], Please check input values!"), wrongPath.toString());

        // With no endpoint properties at all, the message is exactly the name of the missing
        // argument.
        JsonNode noProperties = post("/connectivity-tests/connect", "{'endPointProperties': {}}");
        assertEquals("endpointProperties", noProperties.path("message").asText());

        // Here the message must mention password, although the URL is the same port 1 where the
        // next case expects a refused connection.
        JsonNode noPassword = post("/connectivity-tests/connect", "{'endPointProperties': {'cdaUrl': 'http://127.0.0.1:1', 'username': 'admin'}}");
        assertTrue(noPassword.path("message").asText().contains("password"), noPassword.toString());

        // Port 1 of the local host normally has no listener, so the client's connection error text
        // reaches the message.
        JsonNode closedPort = post("/connectivity-tests/connect", "{'endPointProperties': {'cdaUrl': 'http://127.0.0.1:1', 'username': 'a', 'password': 'b'}}");
        assertTrue(closedPort.path("message").asText().contains("Connection refused"), closedPort.toString());

        // A value that is not a URL gives a message that names the cdaUrl property.
        JsonNode badUrl = post("/connectivity-tests/connect", "{'endPointProperties': {'cdaUrl': 'no url', 'username': 'a', 'password': 'b'}}");
        assertTrue(badUrl.path("message").asText().contains("cdaUrl"), badUrl.toString());
    }

    @Test
    void importGivesEachUnarchivedComponentWithTheApplicationsEnvironments() throws Exception {
        // Each component of the application shop becomes one external application.
        JsonNode response = post("/applications/get", "{" + endpoint() + ", 'applicationSourceProperties': {'application': 'shop'}}");
        JsonNode applications = response.path("applications");
        assertEquals(List.of("web", "db", "api"), values(applications, "name"));
        // The ids are the component ids as decimal strings, in the server's order.
        assertEquals(List.of("201", "202", "203"), values(applications, "id"));
        // Two profiles deploy to QA, the Staging one is archived; ids are hex(component) + hex(environment).
        assertEquals(List.of("QA", "Production"), values(applications.get(0).path("environments"), "name"));
        // 201 is c9 in hex; QA's environment id 11 is b and Production's 12 is c, giving c9b and
        // c9c. For api, 203 is cb, giving cbb and cbc, in the lowercase digits of
        // Long.toHexString.
        assertEquals(List.of("c9b", "c9c"), values(applications.get(0).path("environments"), "id"));
        assertEquals(List.of("cbb", "cbc"), values(applications.get(2).path("environments"), "id"));
    }

    @Test
    void importKeepsOnlyTheFolderGivenAndFailsWithoutComponents() throws Exception {
        // With the folder Retail Archive given, only api is imported, and web and db drop out.
        JsonNode inFolder = post("/applications/get", "{" + endpoint() + ", 'applicationSourceProperties': {'application': 'shop', 'folder': 'Retail Archive'}}");
        assertEquals(List.of("api"), values(inFolder.path("applications"), "name"));

        // An unknown application fails, and its name appears in brackets in the details.
        JsonNode unknown = post("/applications/get", "{" + endpoint() + ", 'applicationSourceProperties': {'application': 'nope'}}");
        assertFalse(unknown.path("success").asBoolean());
        assertTrue(unknown.path("details").asText().contains("[nope]"), unknown.toString());

        // ledger yields no components, which is reported as a failure rather than as an empty
        // list.
        JsonNode noComponents = post("/applications/get", "{" + endpoint() + ", 'applicationSourceProperties': {'application': 'ledger'}}");
        assertTrue(noComponents.path("details").asText().contains("No CDA component data found"), noComponents.toString());
    }

    @Test
    void generalWorkflowsAreThoseOfNoApplication() throws Exception {
        // General workflows come in server order; the filter cl still matches Cleanup, so the
        // match ignores case.
        assertEquals(List.of("Cleanup", "Backup", "Purge", "Cleanup Old"), lookup("general-workflows", endpoint()));
        assertEquals(List.of("Cleanup", "Cleanup Old"), lookup("general-workflows?filter=cl", endpoint()));
    }

    @Test
    void dynamicPropertiesAreTheFullNamesOfTheContextsPrompts() throws Exception {
        // Each prompt of the context's application, package, workflow and components is listed by
        // its full name with the owner first, the form that Prompt.addOverride splits back into a
        // map and a key.
        assertEquals(List.of("application/region", "package/version", "workflow/timeout", "component/web/last_successful_change",
                "component/web/port", "component/db/schema"), lookup("dynamic-property", endpoint() + ", " + CONTEXT));
        // The compensation lookup reads the compensation application and workflow instead, and
        // yields one component prompt.
        assertEquals(List.of("component/tracker/last_successful_change"), lookup("compensation-dynamic-property", endpoint() + ", " + CONTEXT));
        // PORT matches port, so this filter ignores case as well.
        assertEquals(List.of("component/web/port"), lookup("dynamic-property?filter=PORT", endpoint() + ", " + CONTEXT));
        // With only an application in the context, the list is empty instead of failing.
        assertEquals(List.of(), lookup("dynamic-property", endpoint() + ", 'pluginServiceContext': {'application': {'key': '101', 'value': 'shop'}}"));
    }

    @Test
    void applicationsByPrefixFilterAndMaxResults() throws Exception {
        // sh matches both shop and shipping, and max_results=1 keeps only the first of them.
        assertEquals(List.of("shop", "shipping"), lookup("applications?filter=sh", endpoint()));
        assertEquals(List.of("shop"), lookup("applications?filter=sh&max_results=1", endpoint()));
    }

    @Test
    void applicationWorkflowsOfTheContextOrCompensationApplication() throws Exception {
        // The context's application shop gives three workflows. A compensationApplication key
        // alone gives shipping's workflows. A context holding only a workflow gives none.
        assertEquals(List.of("Deploy", "Rollback", "Deploy Broken"), lookup("application-workflows", endpoint() + ", " + CONTEXT));
        assertEquals(List.of("Deploy", "Notify"), lookup("application-workflows",
                endpoint() + ", 'pluginServiceContext': {'compensationApplication': {'key': '102', 'value': 'shipping'}}"));
        assertEquals(List.of(), lookup("application-workflows", endpoint() + ", 'pluginServiceContext': {'workflow': {'key': '1', 'value': 'Deploy'}}"));
    }

    @Test
    void packagesOfTheContextApplication() throws Exception {
        // Both packages of shop, in server order.
        assertEquals(List.of("shop-1.0", "shop-1.1"), lookup("packages", endpoint() + ", " + CONTEXT));
    }

    @Test
    void foldersByPrefixAtMostMaxResults() throws Exception {
        assertEquals(List.of("Retail", "Retail Archive", "Finance"), lookup("folders", endpoint()));
        // Two folders match Retail, and max_results=1 keeps the first.
        assertEquals(List.of("Retail"), lookup("folders?filter=Retail&max_results=1", endpoint()));
    }

    @Test
    void profilesOfTheContextApplication() throws Exception {
        // All three profiles of shop, in server order.
        assertEquals(List.of("shop-qa", "shop-qa-nightly", "shop-prod"), lookup("profiles", endpoint() + ", " + CONTEXT));
    }

    @Test
    void aFailingLookupGivesAnEmptyList() throws Exception {
        // A lookup that fails, here because of bad credentials, answers with an empty values list
        // rather than an error body.
        JsonNode output = post("/dynamic-values/applications", "{" + endpoint("wrong") + "}");
        assertEquals(0, output.path("values").size(), output.toString());
    }
}

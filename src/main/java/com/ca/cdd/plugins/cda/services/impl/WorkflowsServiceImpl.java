/*
 * Starts or polls a workflow run on a CDA server for an external task. When asked to, it first
 * creates a package from the CDA application's components matching the task's CDD applications,
 * and it sets each matching component's "last_successful_change" property on the package. The
 * entry method is called again on each poll, and the task's execution context map keeps flags, the
 * package name and execution ids between calls so that each step runs only once. If the main
 * workflow fails and a compensation workflow is configured, that one is started and polled in its
 * place. Once a run is no longer running, the result gets the installed component names and the
 * installations URL.
 */
package com.ca.cdd.plugins.cda.services.impl;

import com.ca.cdd.plugins.cda.clients.ApplicationClient;
import com.ca.cdd.plugins.cda.clients.ExecutionClient;
import com.ca.cdd.plugins.cda.clients.InstallationClient;
import com.ca.cdd.plugins.cda.clients.PackageClient;
import com.ca.cdd.plugins.cda.clients.WorkflowClient;
import com.ca.cdd.plugins.cda.config.CdaRestEasy;
import com.ca.cdd.plugins.cda.converters.TaskInputsConverter;
import com.ca.cdd.plugins.cda.models.BaseModel;
import com.ca.cdd.plugins.cda.models.Component;
import com.ca.cdd.plugins.cda.models.DetailModel;
import com.ca.cdd.plugins.cda.models.Installation;
import com.ca.cdd.plugins.cda.models.Prompt;
import com.ca.cdd.plugins.cda.models.Workflow;
import com.ca.cdd.plugins.cda.requests.CreatePackageRequest;
import com.ca.cdd.plugins.cda.requests.ExecuteWorkflowRequest;
import com.ca.cdd.plugins.cda.requests.UpdatePackageRequest;
import com.ca.cdd.plugins.cda.responses.ApplicationResponse;
import com.ca.cdd.plugins.cda.responses.CreatePackageResponse;
import com.ca.cdd.plugins.cda.responses.ExecutionResponse;
import com.ca.cdd.plugins.cda.responses.InstallationResponse;
import com.ca.cdd.plugins.cda.responses.PackageResponse;
import com.ca.cdd.plugins.cda.responses.WorkflowResponse;
import com.ca.cdd.plugins.cda.services.WorkflowsService;
import com.ca.cdd.plugins.cda.utils.UtilsCommon;
import com.ca.cdd.plugins.cda.utils.UtilsValidator;
import com.ca.cdd.plugins.cda.utils.UtilsWorkflows;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.utils.PropertyUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.PluginModelApplicationVersionChange;
import com.ca.rp.plugins.dto.model.PluginModelEntity;
import com.ca.rp.plugins.dto.model.PollableResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowsServiceImpl implements WorkflowsService {

	private static final Logger logger = LoggerFactory.getLogger(WorkflowsServiceImpl.class);

	/**
	 * Upper bound in milliseconds for polling installations in getInstallations, read from the
	 * "get_installation_timeout" property with a default of 10000.
	 */
	private static final Long TIMEOUT_MILLIS = Long.parseLong(PropertyUtils.getInstance().getProperty("get_installation_timeout", "10000"));

	/**
	 * Pause in milliseconds after each installation poll; with the default timeout this allows at
	 * most 50 rounds, since each round sleeps 200 ms.
	 */
	private static final int SLEEP_TIME = 200;

	/**
	 * Installation state that isUpdatingInstallations compares without regard to case to decide
	 * whether to keep polling.
	 */
	private static final String INSTALLATION_STATE_IN_PROGRESS = "InProgress";

	/**
	 * @param taskInputs
	 * @return the external task result
	 */
	@SuppressWarnings("squid:S2095")
	@Override
	public ExternalTaskResult tryExecuteOrGetTaskStatus(ExternalTaskInputs taskInputs) {
		ExternalTaskResult externalTaskResult = executeOrGetTaskStatus(taskInputs);
		// The core work is done first; UtilsWorkflows then adds the deployment change to the
		// result it returns.
		externalTaskResult = UtilsWorkflows.setDeploymentChange(taskInputs, externalTaskResult);
		logger.debug("External Task Result. Status: {}, RunID: {}, ExecutionID: {}, Package Name: {}",
				externalTaskResult.getStatus(),externalTaskResult.getOutParameters().get("runID"),externalTaskResult.getOutParameters().get("executionID"),
				externalTaskResult.getOutParameters().get("packageName"));
		return externalTaskResult;
	}

	/**
	 * @param taskInputs
	 * @return the external task result
	 */
	@SuppressWarnings("squid:S2095")
	private ExternalTaskResult executeOrGetTaskStatus(ExternalTaskInputs taskInputs) {
		CreatePackageRequest createPackageRequest = TaskInputsConverter.toCreatePackageRequest(taskInputs, "");
		ExecuteWorkflowRequest executeWorkflowRequest = TaskInputsConverter.toMainExecuteWorkflowRequest(taskInputs);
		// May be null, and null means no compensation workflow, which every later compensation
		// branch checks for.
		ExecuteWorkflowRequest compensationExecuteWorkflowRequest = TaskInputsConverter.toCompensationExecuteWorkflowRequest(taskInputs);

		// A fresh map is used when none exists; it is set back on the task inputs below so its
		// flags last into the next poll.
		Map<String, String> executionContext = taskInputs.getExecutionContext() == null ? new HashMap<>() : taskInputs.getExecutionContext();
		// Default package name from the task property, replaced below when a package is created.
		String packageName = taskInputs.getTaskProperties().get("package");
		String componentsMsg = "";

		// Creates a package when "createAPackage" is "true" and no PACKAGE_CREATED flag exists
		// yet, or when the flag exists but is not "true". For example, the first call with
		// createAPackage=true and an empty context creates the package, and later polls see
		// PACKAGE_CREATED=true and skip it.
		if (
			(taskInputs.getTaskProperties().containsKey("createAPackage") &&
				"true".equalsIgnoreCase(taskInputs.getTaskProperties()
					.get("createAPackage")) &&
					!executionContext
						.containsKey("PACKAGE_CREATED")) ||
				(MapUtils.isNotEmpty(taskInputs.getExecutionContext())
					&& taskInputs.getExecutionContext().containsKey("PACKAGE_CREATED")
					&& !"true".equalsIgnoreCase(
					taskInputs.getExecutionContext().get("PACKAGE_CREATED")))
			) {
			UtilsValidator.validateCreatePackageInputs(taskInputs.getTaskProperties());
			// Narrows the request to the components that match the task's CDD applications before
			// the package is created, and throws if any application has no matching component.
			useCDDApplicationsAsCDAComponents(createPackageRequest, taskInputs.getEntityModel());
			packageName = createPackage(taskInputs, createPackageRequest);
			// The flag stops later polls from creating a second package, and the main workflow is
			// pointed at the new package name.
			executionContext.put("PACKAGE_CREATED", "true");
			executeWorkflowRequest.setPck(packageName);

		}

		// PACKAGE_NAME is recorded only once. Later calls keep the first value, and the "package"
		// task property is updated to match it, which the warning in overrideLastSuccessfulChange
		// reads.
		if (StringUtils.isBlank(executionContext.get("PACKAGE_NAME"))) {
			taskInputs.getTaskProperties().put("package", packageName);
			executionContext.put("PACKAGE_NAME", packageName);
		}

		// Must come before overrideLastSuccessfulChange, which reads PACKAGE_NAME from the task's
		// execution context.
		taskInputs.setExecutionContext(executionContext);

		// Runs the property update only on the first call. Its message is kept in COMPONENTS_MSG
		// so that every later poll can still add it to the status text.
		if ((StringUtils.isBlank(executionContext.get("LAST_SUCCESSFUL_CHANGE_OVERRIDDEN")) &&
			!"true".equalsIgnoreCase(executionContext.get("LAST_SUCCESSFUL_CHANGE_OVERRIDDEN")))) {
			componentsMsg = overrideLastSuccessfulChange(taskInputs);
			executionContext.put("LAST_SUCCESSFUL_CHANGE_OVERRIDDEN", "true");
			executionContext.put("COMPONENTS_MSG", componentsMsg);
		}


		ExternalTaskResult externalTaskResult;
		try (CdaRestEasy cdaRestEasy = new CdaRestEasy(
				taskInputs.getEndPointProperties().get("cdaUrl"))) {

			// Starts or polls the main workflow under the "executionID" key, passing the package
			// name taken from the context.
			externalTaskResult = executeOrGetTaskStatus(taskInputs, cdaRestEasy, "executionID",
					executeWorkflowRequest, executionContext.get("PACKAGE_NAME"));

		}

		// On later polls the main execution is looked up again and still reports FAILED, so the
		// compensation workflow is polled under its own "compensationExecutionId" key instead of
		// being started again.
		if (compensationExecuteWorkflowRequest != null && externalTaskResult.getExecutionStatus() == PollableResult.ExecutionStatus.FAILED) {
			ExternalTaskResult compensationTaskResult;
			try (CdaRestEasy cdaRestEasy = new CdaRestEasy(
					taskInputs.getEndPointProperties().get("cdaUrl"))) {

				compensationTaskResult = executeOrGetTaskStatus(taskInputs, cdaRestEasy, "compensationExecutionId",
						compensationExecuteWorkflowRequest, null);

			}
			// The detailed text shown joins the main workflow's failure text with the compensation
			// run's text.
			compensationTaskResult.setDetailedInfo(
					new TextNode(UtilsWorkflows.decorateDetailedStatusMessage(externalTaskResult.getDetailedInfo().asText(),
							compensationTaskResult.getDetailedInfo().asText(), "", compensationTaskResult.getExecutionStatus())));

			return updateOutputParams(taskInputs, compensationTaskResult, compensationExecuteWorkflowRequest, "compensationExecutionId");
		} else {
			String not_started_status_message = null;
			// While the main workflow runs and a compensation workflow is configured, the text
			// notes that compensation has not started.
			if (externalTaskResult.getExecutionStatus() == PollableResult.ExecutionStatus.RUNNING && compensationExecuteWorkflowRequest != null) {
				not_started_status_message = UtilsWorkflows.getNotStartedStatusMessage();
			}

			externalTaskResult.setDetailedInfo(new TextNode(
					UtilsWorkflows.decorateDetailedStatusMessage(externalTaskResult.getDetailedInfo().asText(), not_started_status_message,
							executionContext.get("COMPONENTS_MSG"), externalTaskResult.getExecutionStatus())));
		}
		return updateOutputParams(taskInputs, externalTaskResult, executeWorkflowRequest, "executionID");
	}

	/**
	 * Checks that every CDD application names a CDA component, then keeps only those components.
	 * For example, applications [A, B] against components [A, B, C] pass and the package is built
	 * from A and B, while applications [A, D] fail with an IllegalArgumentException that names D.
	 */
	private void useCDDApplicationsAsCDAComponents(CreatePackageRequest createPackageRequest,
			List<PluginModelEntity> entityModel) {
		List<String> applications = extractCDDApplicationsFromTaskInput(entityModel);
		List<String> componentNames = extractCDAComponentsFromTaskInput(createPackageRequest.getComponents());

		List<String> cddAppsNotCddComponent = ListUtils.subtract(applications, componentNames);
		if (null != cddAppsNotCddComponent && !cddAppsNotCddComponent.isEmpty()) {
			String errorMsg = String.format("Failed to create a package. The CDD application(s) %s are not "
							+ "components of the CDA application [%s].",
					Arrays.toString(cddAppsNotCddComponent.toArray()), createPackageRequest.getApplication());
			logger.error(errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}

		// Keeps the component names, in their order, that appear among the applications.
		List<String> cddAppsCdaComponent = ListUtils.retainAll(componentNames, applications);
		logger.debug("CDA components filtered against CDD Applications: {}.",
				Arrays.toString(cddAppsCdaComponent.toArray()));
		useFilteredComponentsToCreateAPackage(createPackageRequest, cddAppsCdaComponent);
	}

	/**
	 * Fills an array of the original length with the kept components and then drops the null
	 * slots. For example, with three components of which A and B are kept, [A, B, null] becomes
	 * [A, B].
	 */
	private void useFilteredComponentsToCreateAPackage(CreatePackageRequest createPackageRequest,
			List<String> cddAppsCdaComponent) {
		Object[] packageComponents = createPackageRequest.getComponents();
		Component[] filteredComponents = new Component[packageComponents.length];
		int index = 0;
		for (Object obj : packageComponents) {
			Component component = (Component) obj;
			// Assumes each component's JSON is an object with a "name" field, as the extract
			// method below also does.
			String componentName = ((ObjectNode)component.getComponent()).get("name").asText();
			if (!cddAppsCdaComponent.contains(componentName)) {
				logger.debug("Component: [{}] filtered out, not specified as a CDD application.", componentName);
			} else {
				filteredComponents[index++] = component;
			}
		}

		logger.debug("[{}] out of [{}] Components filtered to create a package.", index, packageComponents.length);
		createPackageRequest
				.setComponents(Arrays.stream(filteredComponents).filter(Objects::nonNull).toArray(Component[]::new));
	}

	/**
	 * Returns names in request order, with duplicates kept.
	 */
	private List<String> extractCDAComponentsFromTaskInput(Object[] packageComponents) {
		List<String> componentNames = new ArrayList<>(packageComponents.length);
		for (Object obj : packageComponents) {
			Component component = (Component) obj;
			String componentName = ((ObjectNode)component.getComponent()).get("name").asText();
			componentNames.add(componentName);
		}
		logger.debug("CDA components specified: {}.", Arrays.toString(componentNames.toArray()));
		return componentNames;
	}

	/**
	 * A null or empty entity model stops package creation with PluginMissingInputException.
	 * Otherwise each entity is cast to an application version change and its application name is
	 * collected.
	 */
	private List<String> extractCDDApplicationsFromTaskInput(List<PluginModelEntity> entityModel) {
		List<String> applications;
		if (null == entityModel || entityModel.isEmpty()) {
			String errorMsg = String.format("Failed to create a package. There are no applications that "
					+ "associated with this task which are correlate to the CDA application's components)");
			logger.error(errorMsg);
			throw new PluginMissingInputException(errorMsg);
		} else {
			applications = new ArrayList<>(entityModel.size());
			for (PluginModelEntity entity : entityModel) {
				PluginModelApplicationVersionChange applicationVersionChange = (PluginModelApplicationVersionChange) entity;
				applications.add(applicationVersionChange.getApplication());
			}
			logger.debug("CDD Applications specified: {}.", Arrays.toString(applications.toArray()));
		}
		return applications;
	}

	@SuppressWarnings("squid:S2095")
	private String createPackage(ExternalTaskInputs taskInputs, CreatePackageRequest createPackageRequest) {
		String pkg;
		if (MapUtils.isEmpty(taskInputs.getTaskProperties())
			|| StringUtils.isBlank(taskInputs.getTaskProperties().get("application"))) {
			throw new GenericPluginException("Application is required for creating the package");
		}
		ApplicationResponse applicationResponse;
		try (CdaRestEasy cdaRestEasy = new CdaRestEasy(taskInputs.getEndPointProperties().get("cdaUrl"))) {
			applicationResponse = new ApplicationClient(cdaRestEasy)
				.getApplications(taskInputs.getEndPointProperties(), taskInputs.getTaskProperties().get("application"), 1);
		}
		// An error or an empty result stops package creation, because the folder fallback below
		// needs the first entry.
		if (applicationResponse.hasError() || applicationResponse.getData().isEmpty()) {
			throw new GenericPluginException("Not able to retrieve application while creating the package");
		}
		String folder = taskInputs.getTaskProperties().get("folder");
		if (StringUtils.isBlank(folder)) {
			logger.debug("Input folder is not specified, using folder of specified application...");
			folder = applicationResponse.getData().get(0).getFolder().getName();
		}
		createPackageRequest.setFolder(folder);
		try (CdaRestEasy cdaRestEasy = new CdaRestEasy(taskInputs.getEndPointProperties().get("cdaUrl"))) {
			CreatePackageResponse createPackageResponse = new PackageClient(cdaRestEasy)
				.createPackage(taskInputs.getEndPointProperties(), createPackageRequest);
			pkg = createPackageResponse.getName();
		}
		return pkg;
	}

	@SuppressWarnings("squid:S2095")
	private String overrideLastSuccessfulChange(ExternalTaskInputs taskInputs) {
		List<PluginModelApplicationVersionChange> applicationVersionChanges = taskInputs.getDeploymentBuildNumbers();
		List<String> existedComponents = new ArrayList<>();
		StringBuilder componentsMsgApp = new StringBuilder();
		Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
		PackageResponse packageResponse;
		try (CdaRestEasy cdaRestEasy = new CdaRestEasy(taskInputs.getEndPointProperties().get("cdaUrl"))) {
			packageResponse = new PackageClient(cdaRestEasy)
				.getPackages(endPointProperties,
					taskInputs.getTaskProperties().get("application"),
					taskInputs.getExecutionContext().get("PACKAGE_NAME"), 0, false);
		}
		if (packageResponse.hasError() || packageResponse.getData().isEmpty()) {
			throw new GenericPluginException(String.format("Not able to retrieve the package [%s] to update \"last_successful_change\"",
				taskInputs.getExecutionContext().get("PACKAGE_NAME")));
		}
		// Only the first package returned is used.
		for (DetailModel detailModel : packageResponse.getData().get(0).getComponents().getData()) {
			componentsMsgApp.append(applicationVersionChanges.stream().
					filter(applicationVersionChange -> detailModel.getName().equalsIgnoreCase(applicationVersionChange.getApplication()))
					.map(applicationVersionChange -> {
							HashMap<String, Object> variablesMap = new HashMap<>();

							HashMap<String, HashMap<String, Object>> componentsWithOverrides = new HashMap<>();

							Prompt overrides = new Prompt();

							UpdatePackageRequest request = new UpdatePackageRequest();

							existedComponents.add(applicationVersionChange.getApplication());

							variablesMap.put("/last_successful_change", applicationVersionChange.getChange());

							componentsWithOverrides.put(detailModel.getName(), variablesMap);

							overrides.setPromptComponents(componentsWithOverrides);

							request.setOverrides(overrides);
								// A new client is opened for each component update and closed when
								// that update returns.
								try (CdaRestEasy cdaRestEasy = new CdaRestEasy(taskInputs.getEndPointProperties().get("cdaUrl"))) {
									// The component name and the application name are same
									return new PackageClient(cdaRestEasy).updatePackage(
											endPointProperties,
											packageResponse.getData().get(0).getId(),
											detailModel.getName(),
											request);
								}
						}
					).collect(Collectors.joining(",\n")));
		}
		// Fewer matched components than changes means some applications had no component in the
		// package. Those applications are listed by removing the matched names from all of them.
		if (existedComponents.size() < applicationVersionChanges.size()) {
			List<String> applications = applicationVersionChanges.stream().map(applicationVersionChange -> applicationVersionChange.getApplication()).collect(Collectors.toList());
			applications.removeAll(existedComponents);
			componentsMsgApp.append(String.format("%nWarning! Could not find the component(s) [%s] in the package [%s] - the Dynamic Property \"last_successful_change\" was not updated.",
				String.join(", ", applications),
				taskInputs.getTaskProperties().get("package")));
		}
		return componentsMsgApp.toString();
	}

	/**
	 * A stored execution id of 0 under the given key means this workflow has not started yet, so
	 * the workflow ids are resolved and the workflow is started. Otherwise the existing execution
	 * is polled. Both paths share the caller's client and are turned into a task result by
	 * UtilsWorkflows.
	 */
	private ExternalTaskResult executeOrGetTaskStatus(ExternalTaskInputs taskInputs, CdaRestEasy cdaRestEasy,
			String executionIdKey, ExecuteWorkflowRequest executeWorkflowRequest, String packageName) {
		ExecutionResponse executionResponse;
		String failMessage;
		long executionId = UtilsWorkflows.getExecutionId(taskInputs.getExecutionContext(), executionIdKey);
		boolean startExecute = executionId == 0;
		Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
		if (startExecute) {
			setWorkflowIds(taskInputs, cdaRestEasy, executeWorkflowRequest);
			executionResponse = new WorkflowClient(cdaRestEasy).execute(endPointProperties, executeWorkflowRequest);
			failMessage = "Failed to start workflow.";
		} else {
			executionResponse = new ExecutionClient(cdaRestEasy).getExecution(endPointProperties, executionId);
			failMessage = "Failed to get execution status.";
		}
		return UtilsWorkflows.convertToExternalTaskResult(executionResponse, taskInputs, failMessage, executionIdKey, packageName);
	}

	@SuppressWarnings("squid:S2095")
	private void setWorkflowIds(ExternalTaskInputs taskInputs, CdaRestEasy cdaRestEasy, ExecuteWorkflowRequest executeWorkflowRequest) {
		String application = executeWorkflowRequest.getApplication();
		String workflow = executeWorkflowRequest.getWorkflow() != null ? executeWorkflowRequest.getWorkflow().toString() : "";
		if (StringUtils.isNotBlank(application) || StringUtils.isBlank(workflow)) {
			return;
		}
		Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
		WorkflowClient client = new WorkflowClient(cdaRestEasy);
		WorkflowResponse workflowResponse = client.getWorkflows(endPointProperties, "", workflow, 0);
		if (workflowResponse.hasError()) {
			return;
		}
		List<Workflow> workflows = UtilsCommon.unarchivedData(workflowResponse.getData());
		for(Workflow wrkf :workflows) {
			if (wrkf.getApplication() == null && workflow.trim().equalsIgnoreCase(wrkf.getName())) {
				executeWorkflowRequest.setWorkflow(wrkf.getId());
			}
		}
	}

	/**
	 * Returns the result unchanged when no execution id is stored under the key. When the request
	 * has an application and the run is not RUNNING, it reads the execution and its installations
	 * and adds the distinct component names as a JSON array, such as ["A","B"], along with the
	 * execution's installations URL.
	 */
	@SuppressWarnings("squid:S2095")
	private ExternalTaskResult updateOutputParams(ExternalTaskInputs taskInputs, ExternalTaskResult externalTaskResult,
			ExecuteWorkflowRequest executeWorkflowRequest, String executionIdKey) {
		Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
		long executionId = UtilsWorkflows.getExecutionId(taskInputs.getExecutionContext(), executionIdKey);
		if (executionId == 0) {
			return externalTaskResult;
		}

		if (executeWorkflowRequest.getApplication() != null && externalTaskResult.getExecutionStatus() != PollableResult.ExecutionStatus.RUNNING) {
			ExecutionResponse executionResponse;
			try (CdaRestEasy cdaRestEasy = new CdaRestEasy(
				taskInputs.getEndPointProperties().get("cdaUrl"))) {
				executionResponse = new ExecutionClient(cdaRestEasy).getExecution(endPointProperties, executionId);
			}

			if (executionResponse.hasError()) {
				String errorMsg = String.format("Cannot get the Execution with id = %d. %s", executionId, executionResponse.buildErrorMessage());
				logger.error(errorMsg);
				throw new GenericPluginException(errorMsg);
			}
			InstallationResponse responseInstallations = getInstallations(taskInputs, executionResponse.getId());
			// A null response becomes an empty list of components; getInstallations returns null
			// only when its loop never runs, which happens when the timeout is not positive.
			List<BaseModel> components = responseInstallations != null ?
				responseInstallations.getData().stream()
				.map(Installation::getComponent).distinct().collect(Collectors.toList())
				: Collections.emptyList();

			List<String> componentNames = components.stream().map(BaseModel::getName).collect(Collectors.toList());
			ObjectMapper mapper = new ObjectMapper();
			String jsonComponents ;
			try {
				jsonComponents = mapper.writeValueAsString(componentNames);
			} catch (JsonProcessingException jsonError){
				throw new GenericPluginException("Failed to convert Component List to JSON string" + jsonError);
			}

			externalTaskResult.setOutputParameter("components", jsonComponents);
			externalTaskResult.setOutputParameter("installations", executionResponse.getInstallationUrl());
		}
		return externalTaskResult;
	}

	/**
	 * Polls the installations until none of them is in progress or the timeout passes, and sleeps
	 * even after the last poll. On timeout it returns the last response, which may still hold
	 * installations that are in progress. Any error response stops polling with
	 * GenericPluginException.
	 */
	private InstallationResponse getInstallations(ExternalTaskInputs taskInputs, long executionId) {
		boolean isCompleted = false;
		InstallationResponse responseInstallations = null;
		LocalDateTime start = LocalDateTime.now();
		Map<String, String> endPointProperties = taskInputs.getEndPointProperties();
		while (!isCompleted && Duration.between(start, LocalDateTime.now()).toMillis() < TIMEOUT_MILLIS) {
			try (CdaRestEasy cdaRestEasy = new CdaRestEasy(
				taskInputs.getEndPointProperties().get("cdaUrl"))) {
				responseInstallations = new InstallationClient(cdaRestEasy).getInstallations(endPointProperties, executionId);
			}
			if (responseInstallations.hasError()) {
				String errorMsg = String.format("Cannot get the Installation information of Execution id = %d. %s", executionId, responseInstallations.buildErrorMessage());
				logger.error(errorMsg);
				throw new GenericPluginException(errorMsg);
			}

			if (!isUpdatingInstallations(responseInstallations)) {
				isCompleted = true;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				throw new GenericPluginException(String.format("Cannot get the Installation information. %s", e));
			}
		}
		return responseInstallations;
	}

	/**
	 * True when any installation's state equals "InProgress" ignoring case; empty data yields
	 * false, which ends polling.
	 */
	private boolean isUpdatingInstallations(InstallationResponse response) {
		return response.getData().stream().anyMatch(x -> INSTALLATION_STATE_IN_PROGRESS.equalsIgnoreCase(x.getState()));
	}
}

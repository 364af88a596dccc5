package lormeTro;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZephyrIntegration {

	public static String baseProjectPath = System.getProperty("user.dir");
	/**
	 * Configuration is read from config.property in the working directory when the class loads, so
	 * every static setting is fixed for the life of the JVM.
	 */
	public static PropertyUtils configProperty = new PropertyUtils(baseProjectPath.concat("/config.property"));
	public static String integrationWithZapi = configProperty.getProperty("INTEGRATE_WITH_ZAPI");
	public static URL url = null;
	/**
	 * Shared by all instances and scenarios; entries are added by addstepresult, read back by
	 * postTestCaseResult and cleared by setScenarioId.
	 */
	public static HashMap<String, HashMap<String, String>> results = new HashMap<String, HashMap<String, String>>();
	public static String Authorization = configProperty.getProperty("AUTHORIZATION");
	/**
	 * Built once when the class loads; AUTHORIZATION is expected to hold the Basic credential
	 * value without the "Basic " prefix.
	 */
	public static String basicAuthorization = "Basic".concat(" ").concat(Authorization);
	public static String projectID = configProperty.getProperty("PROJECT_ID");
	public static String VersionID = configProperty.getProperty("VERSION_ID");
	public static String cycleID = configProperty.getProperty("CYCLE_ID");
	public static String zapiURL = configProperty.getProperty("ZAPI_URL");
	public static HttpURLConnection httpurlconn = null;
	private static final Logger LOG = LoggerFactory.getLogger(ZephyrIntegration.class);
	public static boolean isFirstStep = true;

	/**
	 * This method fetches the Execution from zephyr using REST API
	 * 
	 */
	public static void getScenariosInExecutionPojo() throws Exception, Throwable {
		HashMap<String, Execution> execResultSetPojo = new HashMap<String, Execution>();
		LOG.info("Start of method to get all scenario ids and id n isssue id");
		// Only a masked placeholder is logged, so the credential stays out of the log.
		LOG.info("basicAuthorization****");
		String endpoint;
		endpoint = zapiURL.concat("/rest/zapi/latest/execution");
		endpoint = endpoint.concat("?").concat("projectId").concat("=").concat(projectID).concat("&").concat("versionId").concat("=")
				.concat(VersionID).concat("&").concat("cycleId").concat("=").concat(cycleID);

		LOG.info("EndPoint is ::{}", endpoint);
		try {
			LOG.debug("In getting executon ids from zephyr");
			CloseableHttpClient client = HttpClientBuilder.create().build();
			HttpGet request = new HttpGet(endpoint);
			LOG.debug("The request to fetch scenarios is ::{}", request);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", basicAuthorization);
			CloseableHttpResponse response = client.execute(request);
			HttpEntity httpentitiy = response.getEntity();

			String result = EntityUtils.toString(httpentitiy);
			LOG.debug("Scenario result is ::" + result);
			response.close();
			JSONObject jsonob = new JSONObject(result);
			LOG.info("json object is ::" + jsonob);
			JSONArray jsonarr = (JSONArray) jsonob.get("executions");
			for (int i = 0; i < jsonarr.length(); i++) {
				if (jsonarr.get(i) instanceof JSONObject) {
					JSONObject json = (JSONObject) jsonarr.get(i);
					Execution execution = new Execution();
					execution.setExecutionId((Integer) json.get("id"));
					execution.setExecutionIssueId((Integer) json.get("issueId"));
					execution.setExecutionKey((String) json.get("issueKey"));
					execution.setExecutionSummary((String) json.get("summary"));
					// Keyed by issueKey, so the scenario id set through setScenarioId must equal
					// the issue key; a repeated key keeps the last execution.
					execResultSetPojo.put(execution.getExecutionKey(), execution);
				}
			}
			response.close();
		} catch (Exception exception) {
			LOG.error("Error Exception occured in ::" + exception.getMessage());
			exception.printStackTrace();
		}
		// Stored even when the request or parsing failed, in which case it replaces any earlier
		// set with an empty or partly filled map.
		LocalTestDataManager.setExecResultSetPojo(execResultSetPojo);
		LOG.info("Execution set is ::" + LocalTestDataManager.getExecResultSetPojo());
	}

	/**
	 * This method is used to get execution/scenario ids from zephyr
	 */
	public void fetchZephyrScenarioAndStepIds() {

		try {
			// Boolean.valueOf is true only for "true" in any case; a missing property gives null
			// and therefore false.
			if (Boolean.valueOf(integrationWithZapi)) {
				LOG.info("Integration with zapi is enabled");
				getScenariosInExecutionPojo();
				getallZephyrStepIdsforCurrentScenarioID();
			} else {
				LOG.info("Integration with zapi is disabled");
			}
		} catch (Exception exception) {
			LOG.error(
					"Error in getting the zephyr scenario ids for current scenarios::" + exception.getMessage());
		} catch (Throwable throwable) {
			LOG.error(
					"Exception in getting the zephyr scenario ids for current scenarios::" + throwable.getMessage());

		}
	}

	/**
	 * This method fetches the step ids of the current scenario from zephyr
	 * 
	 * @return step result set from zephyr
	 */
	public static HashMap<Integer, Integer> getallZephyrStepIdsforCurrentScenarioID() {
		try {
			LOG.info("getCurrentZephyrScenarioID()" + getCurrentZephyrScenarioID());
			// Both id getters write to the same stored current scenario id; the execution id
			// lookup runs last, so the stored value ends as the execution id, not the issue id.
			getStepiOrderIdAndIssueIdMap(getCurrentZephyrScenarioIssueID());
			// The orderId map is keyed from the issue's test steps, while the step result map
			// comes from the execution, so both must be loaded before getCurrentZephyrStepID can
			// resolve a step.
			getStepiID(getCurrentZephyrScenarioID());
		} catch (Exception e) {
			LOG.error("Error in getting the stepids for::" + e.getMessage());
		} catch (Throwable e) {
			LOG.error("Error in getting the stepids for::" + e.getMessage());
		}

		return LocalTestDataManager.getStepResultSet();
	}

	/**
	 * This method Finds the current zephyr execution issue iD
	 * 
	 * @return currentZephyrScenarioId
	 */

	public static int getCurrentZephyrScenarioIssueID() {
		try {
			LOG.info("The current scenario issue id is :: " + LocalTestDataManager.getScenarioID());
			LocalTestDataManager.setCurrentZephyrScenarioId(
					LocalTestDataManager.getExecResultSetPojo().get(LocalTestDataManager.getScenarioID()).getExecutionIssueId());
			LOG.info("current Zephyr scenario issue id is ::" + LocalTestDataManager.getCurrentZephyrScenarioId());
		} catch (Exception exception) {
			LOG.error("Here it is failed",exception.getMessage());
			LocalTestDataManager.setCurrentZephyrScenarioId(0);
			exception.printStackTrace();
		}
		
		return LocalTestDataManager.getCurrentZephyrScenarioId();
	}

	/**
	 * This method Finds the current zephyr execution ID
	 * 
	 * @return currentZephyrScenarioId
	 */

	public static int getCurrentZephyrScenarioID() {
		try {
			LOG.info("The current scenario id is :: " + LocalTestDataManager.getScenarioID());
			System.out.println("Testcases: " + LocalTestDataManager.getExecResultSetPojo());
			// Throws and is logged if the scenario id is not in the execution set, and 0 is stored
			// and returned.
			LocalTestDataManager.setCurrentZephyrScenarioId(
					LocalTestDataManager.getExecResultSetPojo().get(LocalTestDataManager.getScenarioID()).getExecutionId());
			LOG.info("current Zephyr scenario id is ::" + LocalTestDataManager.getCurrentZephyrScenarioId());
		} catch (Exception exception) {
			LOG.error("Exceprion in getting scenario id ::{}",exception.getMessage());
			LocalTestDataManager.setCurrentZephyrScenarioId(0);
			exception.printStackTrace();
		}
		
		return LocalTestDataManager.getCurrentZephyrScenarioId();
	}


	/**
	 * This method adds the step a key values set for MAP
	 * 
	 * @param execid
	 * @return result set for all the steps
	 * @throws Exception
	 * @throws Throwable
	 */
	public static HashMap<Integer, Integer> getStepiID(int execid) throws Exception, Throwable {

		LOG.info("exec id ::" + execid);
		HashMap<Integer, Integer> stepResultSet = new HashMap<Integer, Integer>();
		LocalTestDataManager.setStepResultSet(stepResultSet);
		// An id of 0 skips the request and returns the empty step result set.
		if (!(execid == 0)) {
			try {
				generateStepsinZaphyr(execid);

				String execidendPoint;

				execidendPoint = zapiURL.concat("/rest/zapi/latest/stepResult?executionId=").concat(Integer.toString(execid));
				LOG.debug("End point to fetch steps for a particular exec id is ::::{}", execidendPoint);
				CloseableHttpClient client = HttpClientBuilder.create().build();
				HttpGet request = new HttpGet(execidendPoint);
				request.addHeader("Accept", "application/json");
				request.addHeader("Authorization", basicAuthorization);
				CloseableHttpResponse response = client.execute(request);
				HttpEntity httpentitiy = response.getEntity();
				String result = EntityUtils.toString(httpentitiy);
				LOG.debug("Get step ID result is ::" + result);
				response.close();

				JSONArray jsonarr = new JSONArray(result);

				for (int i = 0; i < jsonarr.length(); i++) {
					if (jsonarr.get(i) instanceof JSONObject) {
						JSONObject json = (JSONObject) jsonarr.get(i);
						// Maps test step id to step result id; a repeated stepId keeps the last
						// entry.
						stepResultSet.put((Integer) json.get("stepId"), (Integer) json.get("id"));

					}
				}

				LOG.info("result set is::" + stepResultSet);

			} catch (Exception exception) {

				LOG.error("Error while getting the step IDs in zephyr::" + exception.getMessage());
				throw new Exception(exception);
			}
		}
		return LocalTestDataManager.getStepResultSet();

	}

	/**
	 * This method maps the order id of each test step to its step id
	 * 
	 * @param execIssueId
	 * @return result set for all the steps
	 * @throws Exception
	 * @throws Throwable
	 */
	public static HashMap<Integer, Integer> getStepiOrderIdAndIssueIdMap(int execIssueId) throws Exception, Throwable {

		LOG.info("exec id id ::" + execIssueId);
		HashMap<Integer, Integer> stepiOrderIdAndIssueIdMap = new HashMap<Integer, Integer>();
		LocalTestDataManager.setStepiOrderIdAndIssueIdResultSet(stepiOrderIdAndIssueIdMap);
		if (!(execIssueId == 0)) {
			try {
				generateStepsinZaphyr(getCurrentZephyrScenarioID());

				String execidendPoint;

				execidendPoint = zapiURL.concat("/rest/zapi/latest/teststep/").concat(Integer.toString(execIssueId));
				LOG.debug("End point to fetch steps for a particular exec id is ::::{}", execidendPoint);
				CloseableHttpClient client = HttpClientBuilder.create().build();
				HttpGet request = new HttpGet(execidendPoint);
				request.addHeader("Accept", "application/json");
				request.addHeader("Authorization", basicAuthorization);
				CloseableHttpResponse response = client.execute(request);
				HttpEntity httpentitiy = response.getEntity();
				String result = EntityUtils.toString(httpentitiy);
				LOG.debug("Result set for ordered step id and isssue id is ::" + result);
				response.close();
				JsonParser parser = new JsonParser();
				JsonObject json1 = (JsonObject) parser.parse(result);
				System.out.println("Value of json object: " + json1.get("stepBeanCollection"));
				JsonArray jsonarray = json1.get("stepBeanCollection").getAsJsonArray();
				for (int i = 0; i < jsonarray.size(); i++) {

					JsonObject json = (JsonObject) jsonarray.get(i);
					System.out.println("Json is: " + json);
					// Maps orderId to test step id; a repeated orderId keeps the last entry.
					stepiOrderIdAndIssueIdMap.put(json.get("orderId").getAsInt(), json.get("id").getAsInt());

				}

				LOG.info("result set is::" + stepiOrderIdAndIssueIdMap);

			} catch (Exception exception) {

				LOG.error("Error while getting the step IDs in zephyr::" + exception.getMessage());
				throw new Exception(exception);
			}
		}
		return LocalTestDataManager.getStepiOrderIdAndIssueIdResultSet();

	}

	/**
	 * This Function posts the result
	 * 
	 * @param requestURI
	 * @param stringPayload
	 * @return response
	 * 
	 */
	public static String putResultToZapi(String requestURI, String stringPayload) {
		Response response = null;
		try {
			LOG.info("The request uri is ::" + requestURI + "payload is ::" + stringPayload);
			Client client = ClientBuilder.newClient();
			Entity<String> payload = Entity.json(stringPayload);
			response = client.target(requestURI).request(MediaType.APPLICATION_JSON_TYPE).header("Authorization", basicAuthorization)
					.put(payload);
			LOG.info("Response::" + response.toString());

		} catch (Exception exception) {
			LOG.error("Error while posting results to zephyr::" + exception.getMessage());

		}
		// Returns the Response's toString, not the response body, or "null" if the request failed.
		return String.valueOf(response);
	}

	/**
	 * This method expands the check steps of an execution in zephyr.
	 */

	public static void generateStepsinZaphyr(int execid) {
		try {
			// Requests the execution with checksteps expanded before its step results are read;
			// the response code is only logged and any failure is swallowed, so the following
			// fetch still runs.
			url = new URL(zapiURL.concat("/rest/zapi/latest/execution").concat("/").concat(Integer.toString(execid))
					.concat("?expand=checksteps"));
			httpurlconn = (HttpURLConnection) url.openConnection();
			httpurlconn.setRequestMethod("GET");
			httpurlconn.setRequestProperty("Accept", "application/json");
			httpurlconn.setRequestProperty("Authorization", basicAuthorization);

			httpurlconn.connect();
			if (httpurlconn.getResponseCode() == 200) {
				LOG.info("Expanding checksteps was Successful");
			}

		} catch (Exception exception) {

			LOG.error("Error while generating the steps in zephyr::" + exception.getMessage());
		}
	}

	/**
	 * This method return the current test step no
	 * 
	 * @return stepnumber
	 */
	public static int getCurrentStepNumber() {
		return LocalTestDataManager.getStepNumber();
	}

	/**
	 * This method increments the test step no
	 * 
	 * 
	 * @return stepnumber after increment
	 */
	public static int incrementStepNumber() {
		LocalTestDataManager.setStepNumber((LocalTestDataManager.getStepNumber()) + 1);
		return LocalTestDataManager.getStepNumber();

	}

	/**
	 * This method return the current Scenario id
	 * 
	 * @return currentScenario
	 */
	public static String getCurrentScenarioID() {
		return LocalTestDataManager.getScenarioID();

	}

	public static String getCurrentZephyrScenarioSummary() {
		try {
			// This log prints the summary stored before this lookup, which may belong to the
			// previous scenario.
			LOG.info("The current scenario Summary is :: " + LocalTestDataManager.getCurrentZephyrScenarioSummary());
			LocalTestDataManager.setCurrentZephyrScenarioSummary(LocalTestDataManager.getExecResultSetPojo()
					.get(LocalTestDataManager.getScenarioID()).getExecutionSummary());
			LOG.info("current Zephyr scenario summary is ::" + LocalTestDataManager.getCurrentZephyrScenarioSummary());
		} catch (Exception exception) {
			LOG.error("Exception while getting the scenario summary::{}",exception.getMessage());
		}
		return LocalTestDataManager.getCurrentZephyrScenarioSummary();
	}

	/**
	 * This method return the current Step id
	 * 
	 * @return currentStepNo
	 */
	public static int getCurrentZephyrStepID() {
		try {
			LOG.info("getCurrentStepNumber()" + getCurrentStepNumber());
			if (!(LocalTestDataManager.getStepResultSet() == null)) {
				// Two lookups: step number to test step id through the orderId map, then test step
				// id to step result id. For example, step 2 with orderId 2 mapped to 501 and 501
				// mapped to 9003 yields 9003. If the step result set is null, the previously
				// stored step id is returned; if a lookup fails, 0 is stored.
				LocalTestDataManager.setCurrentZephyrStepId(
						LocalTestDataManager.getStepResultSet().get(LocalTestDataManager.getStepiOrderIdAndIssueIdResultSet()
								.get(getCurrentStepNumber())));
			}

		} catch (Exception exception) {

			LOG.error("Error in getting the current zephyr scenario ID ");
			exception.printStackTrace();
			LocalTestDataManager.setCurrentZephyrStepId(0);
		}
		System.out.println("Step ID returning: " + LocalTestDataManager.getCurrentZephyrStepId());
		return LocalTestDataManager.getCurrentZephyrStepId();

	}

	/**
	 * This method generate the target URL for a particular step for a particular
	 * exec id from zephyr
	 * 
	 * @return URL to update step result
	 */

	public String generateStepResultTargetURL(int stepID) {

		String currentStepIDURL = null;
		try {
			currentStepIDURL = zapiURL.concat("/rest/zapi/latest/stepResult/").concat(Integer.toString(stepID));
			LOG.info("currentStepIDURL" + currentStepIDURL);

		} catch (Exception exception) {

			LOG.error("Error in generating step result::" + exception.getMessage());
		}
		return currentStepIDURL;
	}

	/**
	 * This method generated the updated for particular execution or scenario id
	 * 
	 * @return URL to update execution result
	 */

	public String generateExecutionResultTargetURL(int scenarioID) {
		String currentExecutionIDURL = null;
		try {
			currentExecutionIDURL = zapiURL.concat("/rest/zapi/latest/execution/").concat(Integer.toString(scenarioID))
					.concat("/execute");
			LOG.debug("currentexecutionIDURL is " + currentExecutionIDURL);

		} catch (Exception exception) {
			LOG.error("Error in generating execution result::" + exception.getMessage());
		}
		return currentExecutionIDURL;
	}

	/**
	 * This method generate the payload for each step
	 * 
	 * @param status
	 * @param comment
	 * @return payload for a step
	 */
	public String generateStepExecutionUpdatePayload(String status, String comment) {
		int stepUpdateStatus = 2;
		String stepUpdatePayload = null;
		try {
			// Comparisons are case sensitive: "Pass" maps to 1, "Fail" to 2, "blocked" to 4, and
			// any other value keeps the default 2.
			if (status.equals("Pass")) {
				stepUpdateStatus = 1;
			} else if (status.equals("Fail")) {
				stepUpdateStatus = 2;
			} else if (status.equals("blocked")) {
				stepUpdateStatus = 4;
			}
			Payload payload = new Payload();
			payload.setStatus(Integer.toString(stepUpdateStatus));
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm-");
			String dateToString = format.format(new Date());
			// The comment is prefixed with the run time in the pattern dd-MM-yyyy-HH:mm- followed
			// by the caller's comment.
			payload.setComment("Executed on -".concat(dateToString).concat(comment));

			stepUpdatePayload = JSONUtil.getJsonFromObject(payload);
			LOG.info("Payload is ::{}{}{}", stepUpdatePayload);

		} catch (Exception exception) {

			LOG.error("Error in generating step result payload for zapi::" + exception.getMessage());

		}
		return stepUpdatePayload;

	}

	/**
	 * This method generate the payload for each Execution
	 * 
	 * @param status
	 * @param comment
	 * @return payload for an Execution
	 */
	public String generateExecutionUpdatePayload(String status, String comment) {
		int stepUpdateStatus = 2;
		String stepUpdatePayload = null;
		try {
			// Only "Pass" maps to 1; every other status maps to 2.
			if (status.equals("Pass")) {
				stepUpdateStatus = 1;
			} else {
				stepUpdateStatus = 2;
			}
			Payload payload = new Payload();
			payload.setStatus(Integer.toString(stepUpdateStatus));
			stepUpdatePayload = JSONUtil.getJsonFromObject(payload);
			LOG.info("payload is ::" + stepUpdatePayload);

		} catch (Exception exception) {
			LOG.error("Error in generating execution result payload ::" + exception.getMessage());
		}
		return stepUpdatePayload;

	}

	/**
	 * This method uploads the screenshot for a particular step in Zephyr.
	 * 
	 * @param stepID
	 * @param screenshotfilepath
	 * @throws Exception
	 */
	public void takeScreenShotUploadToZephyrForStep(int stepID, String screenshotfilepath) throws Exception {

		try {
			String execidendPoint;
			execidendPoint = zapiURL.concat("/rest/zapi/latest/attachment?entityType=TESTSTEPRESULT&entityId=").concat(Integer.toString(stepID));
			CloseableHttpClient client = HttpClientBuilder.create().build();
			HttpPost request = new HttpPost(execidendPoint);
			request.addHeader("Accept", "application/json");
			request.addHeader("Authorization", basicAuthorization);
			// Jira rejects multipart attachment uploads without this header, which turns off its
			// XSRF check for this request.
			request.addHeader("X-Atlassian-Token", "no-check");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			File screenshotfile = new File(screenshotfilepath);
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH:mm-");
			String dateToString = format.format(new Date());
			// The attachment name is date, scenario id, "step" and the step number, for example
			// "<date>_ABC-12_step_3.jpeg" for scenario "ABC-12" at step 3.
			builder.addBinaryBody("file", screenshotfile, ContentType.APPLICATION_OCTET_STREAM, dateToString.concat("_")
					.concat(LocalTestDataManager.getScenarioID()).concat("_").concat("step").concat("_")
					.concat(Integer.toString(LocalTestDataManager.getStepNumber())).concat(".").concat("jpeg"));

			HttpEntity multipart = builder.build();
			request.setEntity(multipart);
			CloseableHttpResponse response = client.execute(request);
			HttpEntity httpentitiy = response.getEntity();
			String result = EntityUtils.toString(httpentitiy);
			LOG.debug("Result set for ordered step id and isssue id is ::" + result);
			response.close();

		} catch (Exception exception) {
			LOG.info("Error while getting the step IDs in zephyr::" + exception.getMessage());
			exception.printStackTrace();
			throw new Exception(exception);
		}

	}

	/**
	 * This method generated the step result for every step and use the other method
	 * for uploading the screen shot in Zephyr
	 * 
	 * @param status
	 * @param comment
	 * @param screenshotFile
	 */

	public void generateStepResults(String status, String comment, String screenshotFile) {

		try {

			LOG.info("current scenario is ::" + LocalTestDataManager.getScenarioID());
			LOG.info("Step status ::" + status);
			System.out.print("for step no::"+ getCurrentStepNumber());
			if (Boolean.valueOf(integrationWithZapi)) {
				// Once an earlier step has set the scenario status to "Fail", every later step is
				// posted as blocked with a fixed comment instead of its own status.
				if (!("Fail".equals(LocalTestDataManager.getScenarioStatus()))) {
					putResultToZapi(generateStepResultTargetURL(getCurrentZephyrStepID()),
							generateStepExecutionUpdatePayload(status, comment));
					if (status.equals("Fail")) {
						// Runs before incrementStepNumber, so the uploaded file name carries this
						// step's number.
						try {
							takeScreenShotUploadToZephyrForStep(getCurrentZephyrStepID(), screenshotFile);
						} catch (Exception exception) {
							LOG.error("Error in uploading the screenshot ::" + exception.getMessage());
						}
					}
				}
				
				else if ("Fail".equals(LocalTestDataManager.getScenarioStatus())) {
					putResultToZapi(generateStepResultTargetURL(getCurrentZephyrStepID()),
							generateStepExecutionUpdatePayload("blocked", "Blocked due to previous failed step"));
					if (status.equals("Fail")) {
						try {
							takeScreenShotUploadToZephyrForStep(getCurrentZephyrStepID(), screenshotFile);
						} catch (Exception exception) {
							LOG.error("Error in uploading the screenshot ::" + exception.getMessage());
						}
					}

				}
		}

			// Runs even when integration is disabled, so the step count stays aligned with the
			// steps reported.
			incrementStepNumber();
			LOG.info("Current scenario status was::{}", LocalTestDataManager.getScenarioStatus());
			// The failure is recorded only after this step is posted, so the failing step itself
			// goes out as "Fail" and only the steps after it are blocked.
			if (status.equals("Fail")) {
				LOG.info("Current scenario status was::{}", LocalTestDataManager.getScenarioStatus());
				LOG.info("set current scenario status to fail");
				LocalTestDataManager.setScenarioStatus("Fail");
			}

		} catch (Exception exception) {
			LOG.error("Error in logging the step resluts ::" + exception.getMessage());

		}

	}

	/**
	 * This method bulds the results into hashmap
	 * 
	 * @param status
	 * @param comment
	 * @param screenshotPath
	 */
	public void addstepresult(String status, String comment, String screenshotPath) {

		HashMap<String, String> stepDetails = new HashMap<String, String>();
		stepDetails.put("Status", status);
		stepDetails.put("Comment", comment);
		stepDetails.put("Screenshot", screenshotPath);
		if (isFirstStep) {
			isFirstStep = false;
		}
		// Keyed by the current step number as a string, then the number is advanced so the next
		// call gets the next key.
		results.put((LocalTestDataManager.getStepNumber()).toString(), stepDetails);
		incrementStepNumber();
	}

	/**
	 * This Method posts all the collected step results when the isPostStepResult
	 * flag is not "true", and then posts the scenario result
	 */

	public void postTestCaseResult() {
		// Step numbers restart at 1 so that replaying the buffered results through
		// generateStepResults, which increments after each step, walks the same numbers
		// addstepresult used as keys.
		LocalTestDataManager.setStepNumber(1);

		// Once postTestStepResult has set the flag to "true", steps were already posted one by
		// one, so only the scenario result is sent and the buffered results are not replayed.
		if (!(((LocalTestDataManager.isPostStepResult()).equalsIgnoreCase("true")))) {
			// Looks up keys "1" to "n" with n = results.size(), so the buffered entries must be
			// keyed consecutively from 1; setScenarioId starting the step number at 1 is what
			// gives that.
			for (int i = 1; i <= results.size(); i++) {
				System.out.println("Size :"+ results.size());
				System.out.println("Result Set:"+ results.get(String.valueOf(i)));
				String status = results.get(String.valueOf(i)).get("Status");
				String comment = results.get(String.valueOf(i)).get("Comment");
				String screenshot = results.get(String.valueOf(i)).get("Screenshot");
				generateStepResults(status, comment, screenshot);

			}
			generateScenarioResults(LocalTestDataManager.getScenarioStatus());
		} else {
			generateScenarioResults(LocalTestDataManager.getScenarioStatus());
		}

	}

	/**
	 * This methods updates the scenario result in zephyr
	 * 
	 * @param status
	 */
	public void generateScenarioResults(String status) {

		try {

			if (Boolean.valueOf(integrationWithZapi)) {
				LOG.info("Integration with Zephyr is true");
				// Uses the step payload builder, so the scenario comment gets the date prefix and
				// a "blocked" status would map to 4. The summary must resolve for the current
				// scenario, or concat fails and the error is only logged.
				putResultToZapi(generateExecutionResultTargetURL(getCurrentZephyrScenarioID()), generateStepExecutionUpdatePayload(status,
						getCurrentZephyrScenarioSummary().concat(":").concat(status)));
			} else {
				LOG.info("Intergration with Zephyr is flase");

			}

		} catch (Exception exception) {

			LOG.error("Error in in generating scenario results::" + exception.getMessage());
		}

	}

	/**
	 * This method set the scenario ID and get all the step ids for that particular
	 * scenario.
	 * 
	 * @param scenarioId
	 */
	public void setScenarioId(String scenarioId) {
		LocalTestDataManager.setScenarioID(scenarioId);
		results.clear();
		// The ids are fetched before the step number and status are reset; the status starts as
		// "Pass" so that only a failure within this scenario blocks later steps.
		fetchZephyrScenarioAndStepIds();
		LocalTestDataManager.setStepNumber(1);
		LocalTestDataManager.setScenarioStatus("Pass");
		LocalTestDataManager.setPostStepResult("false");

	}

	/**
	 * This Method update every test step in Zephyr.
	 * 
	 * @param status
	 * @param comment
	 * @param screenshotPath
	 */

	public void postTestStepResult(String status, String comment, String screenshotPath) {
		if ((LocalTestDataManager.isPostStepResult()).equalsIgnoreCase("false")) {
			// Marks that steps are posted as they happen, so postTestCaseResult will not post them
			// again from the buffer.
			LocalTestDataManager.setPostStepResult("true");
		}
		generateStepResults(status, comment, screenshotPath);
	}

}

/*
 * Exercises ZephyrIntegration against a ZapiStandIn HTTP server that is started on a free loopback
 * port before each test and stopped after it, with ZephyrIntegration's static URL, switch,
 * credential and results reset in between. Tests drive ZephyrIntegration through its public calls,
 * then check what the server recorded: each step result's status, comment and attachment, each
 * execution's status and comment, and the list of calls made. Most tests use scenario DCTFS-6849,
 * whose execution 701 has three test steps. Three tests check payloads, URLs and JSON conversion
 * without calling the server.
 */
package lormeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zapi.ZapiStandIn;

public class ZephyrIntegrationTest {

	private ZapiStandIn zapi;
	/**
	 * JUnit builds a new instance for each test, but the ZephyrIntegration fields set in startZapi
	 * are static and shared by all tests.
	 */
	private final ZephyrIntegration zi = new ZephyrIntegration();

	@Before
	public void startZapi() throws Exception {
		// Port 0 picks a free port, and the server gets ZephyrIntegration's own Authorization
		// value, so the credential built below matches the one it checks.
		zapi = new ZapiStandIn("stubs/zapi-data.properties", ZephyrIntegration.Authorization, 0);
		// The port is read from getPort because it is only known once the server is bound.
		ZephyrIntegration.zapiURL = "http://127.0.0.1:" + zapi.getPort();
		ZephyrIntegration.integrationWithZapi = "true";
		ZephyrIntegration.basicAuthorization = "Basic ".concat(ZephyrIntegration.Authorization);
		// Emptied so that nothing an earlier test left in results carries into this one.
		ZephyrIntegration.results.clear();
	}

	@After
	public void stopZapi() {
		zapi.stop();
	}

	/** The step result of execution 701 (DCTFS-6849) for the given test step. */
	private ZapiStandIn.StepResult stepResult(int stepId) {
		// Searches every stored step result; for example, stepResult(402) finds the result of test
		// step 402 in execution 701, whichever id from 9001 up it was given.
		for (ZapiStandIn.StepResult stepResult : zapi.stepResults.values()) {
			if (stepResult.executionId == 701 && stepResult.stepId == stepId) {
				return stepResult;
			}
		}
		throw new AssertionError("no step result for step " + stepId);
	}

	private static String screenshot(int number) {
		return ZephyrIntegration.baseProjectPath.concat("/screenshots/" + number + ".png");
	}

	private static String status(String payload) {
		// Parses the payload and returns its status field, so the checks compare codes such as
		// "1".
		return new JSONObject(payload).getString("status");
	}

	@Test
	public void payloadsMapStatusesAndDateTheStepComment() {
		// For a step, Pass is expected as 1, Fail as 2 and blocked as 4.
		assertEquals("1", status(zi.generateStepExecutionUpdatePayload("Pass", "c")));
		assertEquals("2", status(zi.generateStepExecutionUpdatePayload("Fail", "c")));
		assertEquals("4", status(zi.generateStepExecutionUpdatePayload("blocked", "c")));
		// Lowercase pass is expected as 2, so only the exact word Pass counts as passed.
		assertEquals("2", status(zi.generateStepExecutionUpdatePayload("pass", "c")));
		assertTrue(new JSONObject(zi.generateStepExecutionUpdatePayload("Pass", "done")).getString("comment")
				.matches("Executed on -\\d\\d-\\d\\d-\\d{4}-\\d\\d:\\d\\d-done"));
		assertEquals("1", status(zi.generateExecutionUpdatePayload("Pass", "c")));
		// The execution payload maps blocked to 2, unlike the step payload's 4.
		assertEquals("2", status(zi.generateExecutionUpdatePayload("blocked", "c")));
	}

	@Test
	public void targetUrlsUseTheConfiguredServer() {
		assertEquals(ZephyrIntegration.zapiURL + "/rest/zapi/latest/stepResult/9002", zi.generateStepResultTargetURL(9002));
		assertEquals(ZephyrIntegration.zapiURL + "/rest/zapi/latest/execution/701/execute", zi.generateExecutionResultTargetURL(701));
	}

	@Test
	public void jsonUtilWritesAndReadsPayloadsAndRethrowsBadJson() throws Exception {
		Payload payload = new Payload();
		payload.setStatus("4");
		payload.setComment("blocked");
		String json = JSONUtil.getJsonFromObject(payload);
		// The JSON text is compared exactly: status before comment, with no spaces.
		assertEquals("{\"status\":\"4\",\"comment\":\"blocked\"}", json);
		assertEquals("blocked", JSONUtil.getObjectFromJson(json, Payload.class).getComment());
		try {
			JSONUtil.getObjectFromJson("{\"status\":", Payload.class);
			fail("bad JSON was read");
		} catch (Exception expected) {
			// The exact class is checked, so bad JSON must surface as a plain Exception, not a
			// subclass.
			assertEquals(Exception.class, expected.getClass());
		}
	}

	@Test
	public void setScenarioIdResolvesEachStepToItsStepResult() {
		zi.setScenarioId("DCTFS-6849");
		for (int step = 1; step <= 3; step++) {
			// Step n is expected to resolve to the result of test step 400 + n; for example, step
			// 2 resolves to that of test step 402.
			assertEquals(stepResult(400 + step).id, ZephyrIntegration.getCurrentZephyrStepID());
			ZephyrIntegration.incrementStepNumber();
		}
	}

	@Test
	public void bufferedStepsArePostedWithTheCaseResult() {
		zi.setScenarioId("DCTFS-6849");
		zi.addstepresult("Pass", "step 1", screenshot(34));
		zi.addstepresult("Fail", "step 2", screenshot(35));
		zi.addstepresult("Pass", "step 3", screenshot(36));
		// Still -1, so none of the three buffered steps has been sent yet.
		assertEquals("-1", stepResult(401).status);
		zi.postTestCaseResult();

		assertEquals("1", stepResult(401).status);
		assertTrue(stepResult(401).comment.endsWith("-step 1"));
		assertEquals("2", stepResult(402).status);
		// Only the failed step gets an attachment, so step 401 must have none.
		assertTrue(stepResult(402).attachment.endsWith("_DCTFS-6849_step_2.jpeg (67 bytes)"));
		assertNull(stepResult(401).attachment);
		// Step 3 was added as Pass but is expected as blocked (4), because step 2 failed.
		assertEquals("4", stepResult(403).status);
		assertTrue(stepResult(403).comment.endsWith("-Blocked due to previous failed step"));
		assertEquals("2", zapi.executions.get(701).status);
		assertTrue(zapi.executions.get(701).comment.endsWith("-Login with valid credentials:Fail"));
		// Execution 702 stays untouched until DCTFS-6850 is posted below.
		assertEquals("-1", zapi.executions.get(702).status);

		zi.setScenarioId("DCTFS-6850");
		zi.addstepresult("Pass", "step 1", screenshot(34));
		zi.addstepresult("Pass", "step 2", screenshot(35));
		zi.postTestCaseResult();
		// Five step-result PUTs means three for DCTFS-6849 and two for DCTFS-6850, so the first
		// scenario's steps were not sent again.
		assertEquals(5, zapi.calls.stream().filter(call -> call.startsWith("PUT /rest/zapi/latest/stepResult/")).count());
		assertEquals("1", zapi.executions.get(702).status);
	}

	@Test
	public void postedStepsGoAtOnceAndTheCaseResultSendsOnlyTheExecution() {
		zi.setScenarioId("DCTFS-6849");
		zi.postTestStepResult("Pass", "step 1", screenshot(34));
		// postTestStepResult sends at once: step 401 shows 1 before the case result is posted.
		assertEquals("1", stepResult(401).status);
		zi.postTestStepResult("Fail", "step 2", screenshot(35));
		zi.postTestStepResult("Pass", "step 3", screenshot(36));
		assertEquals("4", stepResult(403).status);
		zi.postTestCaseResult();

		// Three step PUTs means postTestCaseResult resent none of them. The single POST is the
		// attachment of failed step 2, since the execution update goes by PUT.
		assertEquals(3, zapi.calls.stream().filter(call -> call.startsWith("PUT /rest/zapi/latest/stepResult/")).count());
		assertEquals(1, zapi.calls.stream().filter(call -> call.startsWith("POST")).count());
		assertEquals("2", zapi.executions.get(701).status);
	}

	@Test
	public void aFailedUploadOrPostStillCountsTheStep() {
		zi.setScenarioId("DCTFS-6849");
		// Screenshot 99 is expected to give no attachment, yet the status is still stored and the
		// step still counted.
		zi.postTestStepResult("Fail", "step 1", screenshot(99));
		assertEquals("2", stepResult(401).status);
		assertNull(stepResult(401).attachment);
		assertEquals(2, ZephyrIntegration.getCurrentStepNumber());
		assertEquals("Fail", LocalTestDataManager.getScenarioStatus());
		zi.postTestStepResult("Pass", "step 2", screenshot(35));
		assertEquals("4", stepResult(402).status);
		// With the server stopped, the post of step 3 cannot connect, yet the step number must
		// still reach 4.
		zapi.stop();
		zi.postTestStepResult("Pass", "step 3", screenshot(36));
		assertEquals(4, ZephyrIntegration.getCurrentStepNumber());
	}

	@Test
	public void anUnknownScenarioOrAWrongCredentialStoresNothing() throws Exception {
		// A new thread starts with no LocalTestDataManager values, since they are kept per thread.
		Thread newTest = new Thread(() -> {
			zi.setScenarioId("DCTFS-6850");
			ZephyrIntegration.getCurrentZephyrStepID();
			// An unknown key: the posts after it are expected to store nothing.
			zi.setScenarioId("DCTFS-1");
			zi.postTestStepResult("Fail", "step 1", screenshot(35));
			zi.postTestCaseResult();
		});
		newTest.start();
		// join lets the thread finish before the credential changes and the server state is
		// checked.
		newTest.join();
		// A credential other than the one ZapiStandIn checks, so each call gets 401.
		ZephyrIntegration.basicAuthorization = "Basic d3Jvbmc6d3Jvbmc=";
		zi.setScenarioId("DCTFS-6849");
		zi.postTestStepResult("Fail", "step 1", screenshot(35));
		zi.postTestCaseResult();

		for (ZapiStandIn.StepResult stepResult : zapi.stepResults.values()) {
			assertEquals("-1", stepResult.status);
			assertNull(stepResult.attachment);
		}
		for (ZapiStandIn.Execution execution : zapi.executions.values()) {
			assertEquals("-1", execution.status);
		}
	}

	@Test
	public void withIntegrationOffNothingIsSentAndStepsStillCount() {
		// Turned off before setScenarioId, so even its lookups must make no call.
		ZephyrIntegration.integrationWithZapi = "false";
		zi.setScenarioId("DCTFS-6849");
		zi.postTestStepResult("Pass", "step 1", screenshot(34));
		zi.postTestStepResult("Fail", "step 2", screenshot(35));
		assertEquals(3, ZephyrIntegration.getCurrentStepNumber());
		zi.postTestCaseResult();
		// calls records every request handled, so an empty list means no request was made at all.
		assertTrue(zapi.calls.isEmpty());
	}
}

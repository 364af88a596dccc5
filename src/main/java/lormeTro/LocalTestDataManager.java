/*
 * Holds the data of the running test in ThreadLocal fields, reached through pairs of static
 * getters and setters. A value set on one thread is never seen by another, so each test thread
 * reads back only what it set itself. On a thread that has not set them, the two Zephyr id fields
 * give 0 and every other field gives null. Values stay on a thread until they are set again.
 */
package lormeTro;

import java.util.HashMap;

/**
 * Data of the test that is running, kept per thread so that each running test has its own.
 */
public final class LocalTestDataManager {

	private static final ThreadLocal<String> scenarioID = new ThreadLocal<String>();
	/**
	 * The getter returns the very map set on this thread, so entries added to it are seen by later
	 * calls on the same thread.
	 */
	private static final ThreadLocal<HashMap<String, Execution>> execResultSetPojo = new ThreadLocal<HashMap<String, Execution>>();
	/**
	 * withInitial starts this at 0 on every thread, so the getter's unboxing to int never meets
	 * null.
	 */
	private static final ThreadLocal<Integer> currentZephyrScenarioId = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<String> currentZephyrScenarioSummary = new ThreadLocal<String>();
	private static final ThreadLocal<HashMap<Integer, Integer>> stepResultSet = new ThreadLocal<HashMap<Integer, Integer>>();
	private static final ThreadLocal<HashMap<Integer, Integer>> stepiOrderIdAndIssueIdResultSet = new ThreadLocal<HashMap<Integer, Integer>>();
	private static final ThreadLocal<Integer> currentZephyrStepId = ThreadLocal.withInitial(() -> 0);
	/**
	 * No initial value: getStepNumber gives null on a thread that has not set it, which is why it
	 * returns Integer rather than int.
	 */
	private static final ThreadLocal<Integer> stepNumber = new ThreadLocal<Integer>();
	private static final ThreadLocal<String> scenarioStatus = new ThreadLocal<String>();
	private static final ThreadLocal<String> postStepResult = new ThreadLocal<String>();

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private LocalTestDataManager() {
	}

	public static String getScenarioID() {
		return scenarioID.get();
	}

	public static void setScenarioID(String id) {
		scenarioID.set(id);
	}

	public static HashMap<String, Execution> getExecResultSetPojo() {
		return execResultSetPojo.get();
	}

	public static void setExecResultSetPojo(HashMap<String, Execution> resultSet) {
		execResultSetPojo.set(resultSet);
	}

	public static int getCurrentZephyrScenarioId() {
		return currentZephyrScenarioId.get();
	}

	public static void setCurrentZephyrScenarioId(int id) {
		currentZephyrScenarioId.set(id);
	}

	public static String getCurrentZephyrScenarioSummary() {
		return currentZephyrScenarioSummary.get();
	}

	public static void setCurrentZephyrScenarioSummary(String summary) {
		currentZephyrScenarioSummary.set(summary);
	}

	public static HashMap<Integer, Integer> getStepResultSet() {
		return stepResultSet.get();
	}

	public static void setStepResultSet(HashMap<Integer, Integer> resultSet) {
		stepResultSet.set(resultSet);
	}

	public static HashMap<Integer, Integer> getStepiOrderIdAndIssueIdResultSet() {
		return stepiOrderIdAndIssueIdResultSet.get();
	}

	public static void setStepiOrderIdAndIssueIdResultSet(HashMap<Integer, Integer> resultSet) {
		stepiOrderIdAndIssueIdResultSet.set(resultSet);
	}

	public static int getCurrentZephyrStepId() {
		return currentZephyrStepId.get();
	}

	public static void setCurrentZephyrStepId(int id) {
		currentZephyrStepId.set(id);
	}

	public static Integer getStepNumber() {
		return stepNumber.get();
	}

	public static void setStepNumber(Integer number) {
		stepNumber.set(number);
	}

	public static String getScenarioStatus() {
		return scenarioStatus.get();
	}

	public static void setScenarioStatus(String status) {
		scenarioStatus.set(status);
	}

	/**
	 * Returns the stored String, or null if unset, not a boolean.
	 */
	public static String isPostStepResult() {
		return postStepResult.get();
	}

	public static void setPostStepResult(String flag) {
		postStepResult.set(flag);
	}
}

/*
 * Plain holder for one execution's id, issue id, key and summary, set and read only through its
 * getters and setters, which store and return values without checks.
 */
package lormeTro;

/**
 * One execution of the test cycle in Zephyr.
 */
public class Execution {

	/**
	 * The int fields read 0 and the String fields null until their setters are called.
	 */
	private int executionId;
	private int executionIssueId;
	private String executionKey;
	private String executionSummary;

	public int getExecutionId() {
		return executionId;
	}

	public void setExecutionId(int executionId) {
		this.executionId = executionId;
	}

	public int getExecutionIssueId() {
		return executionIssueId;
	}

	public void setExecutionIssueId(int executionIssueId) {
		this.executionIssueId = executionIssueId;
	}

	public String getExecutionKey() {
		return executionKey;
	}

	public void setExecutionKey(String executionKey) {
		this.executionKey = executionKey;
	}

	public String getExecutionSummary() {
		return executionSummary;
	}

	public void setExecutionSummary(String executionSummary) {
		this.executionSummary = executionSummary;
	}
}

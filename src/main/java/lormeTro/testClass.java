/*
 * Reports three steps of one scenario id twice through ZephyrIntegration, with each screenshot
 * path built under baseProjectPath/screenshots.
 */
package lormeTro;

public class testClass {
	public static void main(String[] args) {
		ZephyrIntegration zi = new ZephyrIntegration();
		zi.setScenarioId("DCTFS-6849");
		// In this round each step is handed over with addstepresult, and postTestCaseResult is
		// called once after all three.
		zi.addstepresult("Pass", "Successfully executed scenario 1", ZephyrIntegration.baseProjectPath.concat("/screenshots/34.png"));
		zi.addstepresult("Fail", "Successfully executed scenario 2", ZephyrIntegration.baseProjectPath.concat("/screenshots/35.png"));
		zi.addstepresult("Pass", "Successfully executed scenario 3", ZephyrIntegration.baseProjectPath.concat("/screenshots/36.png"));
		 zi.postTestCaseResult();
		System.out.println("Successfull");

		zi.setScenarioId("DCTFS-6849");
		// The second round calls postTestStepResult for each step instead, then closes with
		// postTestCaseResult again.
		zi.postTestStepResult("Pass", "Successfully executed scenario 1", ZephyrIntegration.baseProjectPath.concat("/screenshots/34.png"));
		zi.postTestStepResult("Fail", "Successfully executed scenario 2", ZephyrIntegration.baseProjectPath.concat("/screenshots/35.png"));
		zi.postTestStepResult("Pass", "Successfully executed scenario 3", ZephyrIntegration.baseProjectPath.concat("/screenshots/36.png"));
		 zi.postTestCaseResult();
	System.out.println("Successfull");
	}
}

/*
 * Stand-in for a Jira server's Zephyr REST API (ZAPI), for local runs and tests. It is not a Jira
 * server: it serves only the calls that ZephyrIntegration makes, answers them from the data file
 * stubs/zapi-data.properties, keeps what it is sent, and prints one line for each call it handles.
 */
package zapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZapiStandIn {

	private static final String PREFIX = "/rest/zapi/latest/";

	/** One execution of the cycle, with the status and comment last sent for it. */
	public static final class Execution {
		public final int id;
		public final int issueId;
		public final String issueKey;
		public final String summary;
		public String status = "-1";
		public String comment;

		Execution(int id, int issueId, String issueKey, String summary) {
			this.id = id;
			this.issueId = issueId;
			this.issueKey = issueKey;
			this.summary = summary;
		}
	}

	/** The result of one test step in one execution, with what was sent and attached to it. */
	public static final class StepResult {
		public final int id;
		public final int stepId;
		public final int executionId;
		public String status = "-1";
		public String comment;
		/** Name and size of the file last attached. */
		public String attachment;

		StepResult(int id, int stepId, int executionId) {
			this.id = id;
			this.stepId = stepId;
			this.executionId = executionId;
		}
	}

	/**
	 * Kept in memory only, so all updates are lost when the server stops, unlike Jira, which
	 * stores them.
	 */
	public final Map<Integer, Execution> executions = new LinkedHashMap<Integer, Execution>();
	public final Map<Integer, StepResult> stepResults = new LinkedHashMap<Integer, StepResult>();
	/** One line for each call handled, as printed. */
	public final List<String> calls = new ArrayList<String>();
	/** Issue id to its test steps, each as {id, orderId}. */
	private final Map<Integer, List<int[]>> testSteps = new HashMap<Integer, List<int[]>>();
	private final String projectId;
	private final String versionId;
	private final String cycleId;
	private final String basicAuthorization;
	private final HttpServer server;

	/**
	 * Loads the data file and starts listening on loopback; port 0 takes a free port.
	 */
	public ZapiStandIn(String dataFile, String authorization, int port) throws IOException {
		Properties data = load(dataFile);
		projectId = data.getProperty("projectId");
		versionId = data.getProperty("versionId");
		cycleId = data.getProperty("cycleId");
		basicAuthorization = "Basic " + authorization;
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("teststeps.")) {
				List<int[]> steps = new ArrayList<int[]>();
				for (String step : data.getProperty(key).split(",")) {
					String[] idAndOrder = step.trim().split(":");
					steps.add(new int[] { Integer.parseInt(idAndOrder[0]), Integer.parseInt(idAndOrder[1]) });
				}
				testSteps.put(Integer.parseInt(key.substring("teststeps.".length())), steps);
			}
		}
		int nextStepResultId = 9001;
		for (String id : data.getProperty("executions").split(",")) {
			String[] fields = data.getProperty("execution." + id.trim()).split("\\|");
			Execution execution = new Execution(Integer.parseInt(id.trim()), Integer.parseInt(fields[0]), fields[1], fields[2]);
			executions.put(execution.id, execution);
			for (int[] step : testSteps.getOrDefault(execution.issueId, new ArrayList<int[]>())) {
				stepResults.put(nextStepResultId, new StepResult(nextStepResultId, step[0], execution.id));
				nextStepResultId++;
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PREFIX, this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String[] path = uri.getPath().substring(PREFIX.length()).split("/");
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				// Query values are used as sent, without URL decoding, unlike a real Jira server,
				// which decodes them.
				query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		int code = 200;
		Object answer = null;
		String stored = "";
		try {
			// The method, the first path segment and how many segments follow it.
			String route = method + " " + path[0] + "/" + (path.length - 1);
			if (!basicAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				code = 401;
			} else if (route.equals("GET execution/0")) {
				JSONArray list = new JSONArray();
				if (projectId.equals(query.get("projectId")) && versionId.equals(query.get("versionId"))
						&& cycleId.equals(query.get("cycleId"))) {
					for (Execution execution : executions.values()) {
						list.put(toJson(execution));
					}
				}
				answer = new JSONObject().put("executions", list);
			} else if (route.equals("GET execution/1") || route.equals("PUT execution/2") && path[2].equals("execute")) {
				Execution execution = executions.get(Integer.parseInt(path[1]));
				if (execution == null) {
					code = 404;
				} else {
					if (method.equals("PUT")) {
						JSONObject update = new JSONObject(new String(body, StandardCharsets.UTF_8));
						execution.status = update.optString("status", null);
						execution.comment = update.optString("comment", null);
						stored = " stored execution " + execution.id + " status=" + execution.status + " comment=" + execution.comment;
					}
					answer = toJson(execution);
				}
			} else if (route.equals("GET teststep/1")) {
				JSONArray steps = new JSONArray();
				for (int[] step : testSteps.getOrDefault(Integer.parseInt(path[1]), new ArrayList<int[]>())) {
					steps.put(new JSONObject().put("id", step[0]).put("orderId", step[1]));
				}
				answer = new JSONObject().put("stepBeanCollection", steps);
			} else if (route.equals("GET stepResult/0")) {
				JSONArray list = new JSONArray();
				for (StepResult stepResult : stepResults.values()) {
					if (String.valueOf(stepResult.executionId).equals(query.get("executionId"))) {
						list.put(toJson(stepResult));
					}
				}
				answer = list;
			} else if (route.equals("PUT stepResult/1")) {
				StepResult stepResult = stepResults.get(Integer.parseInt(path[1]));
				if (stepResult == null) {
					code = 404;
				} else {
					JSONObject update = new JSONObject(new String(body, StandardCharsets.UTF_8));
					stepResult.status = update.optString("status", null);
					stepResult.comment = update.optString("comment", null);
					stored = " stored step result " + stepResult.id + " status=" + stepResult.status + " comment=" + stepResult.comment;
					answer = toJson(stepResult);
				}
			} else if (route.equals("POST attachment/0") && "TESTSTEPRESULT".equals(query.get("entityType"))) {
				StepResult stepResult = stepResults.get(Integer.parseInt(query.get("entityId")));
				if (!"no-check".equals(exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
					code = 403;
				} else if (stepResult == null) {
					code = 404;
				} else {
					// Only the file's name and size are kept, unlike Jira, which stores the
					// attached file itself.
					stepResult.attachment = readFilePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
					stored = " stored attachment " + stepResult.attachment + " on step result " + stepResult.id;
					answer = toJson(stepResult);
				}
			} else {
				// Any other route gets 404, while the real ZAPI serves many more.
				code = 404;
			}
		} catch (RuntimeException exception) {
			code = 400;
			answer = null;
			stored = " " + exception;
		}
		String line = method + " " + uri + " -> " + code + stored;
		calls.add(line);
		System.out.println(line);
		byte[] out = (answer == null ? new JSONObject().put("status", code) : answer).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	/**
	 * @return "name (size bytes)" of the first file part of a multipart body
	 */
	private static String readFilePart(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int headersEnd = text.indexOf("\r\n\r\n");
		Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(0, headersEnd));
		if (!text.startsWith(boundary) || !name.find()) {
			throw new IllegalArgumentException("no file part");
		}
		int size = text.indexOf("\r\n" + boundary, headersEnd) - headersEnd - 4;
		return name.group(1) + " (" + size + " bytes)";
	}

	private static JSONObject toJson(Execution execution) {
		return new JSONObject().put("id", execution.id).put("issueId", execution.issueId).put("issueKey", execution.issueKey)
				.put("summary", execution.summary).put("executionStatus", execution.status).put("comment", execution.comment);
	}

	private static JSONObject toJson(StepResult stepResult) {
		return new JSONObject().put("id", stepResult.id).put("stepId", stepResult.stepId).put("executionId", stepResult.executionId)
				.put("status", stepResult.status).put("comment", stepResult.comment).put("attachment", stepResult.attachment);
	}

	private static Properties load(String file) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Listens at the port of config.property's ZAPI_URL and takes its AUTHORIZATION as the
	 * credential; run from the project's root.
	 */
	public static void main(String[] args) throws IOException {
		Properties config = load("config.property");
		ZapiStandIn standIn = new ZapiStandIn("stubs/zapi-data.properties", config.getProperty("AUTHORIZATION"),
				URI.create(config.getProperty("ZAPI_URL")).getPort());
		System.out.println("ZAPI stand-in listening on port " + standIn.getPort());
	}
}

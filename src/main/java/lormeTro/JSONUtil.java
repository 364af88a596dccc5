/*
 * Converts Java objects to JSON text and JSON text back to objects with the Jackson 1.x
 * ObjectMapper. Each call builds its own mapper, so calls share no state. Any failure is logged
 * and rethrown as a plain Exception.
 */
package lormeTro;

import com.google.gson.JsonParseException;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JSONUtil {

	/**
	 * The class offers only static helpers, and the private constructor stops instances from being
	 * made.
	 */
	private JSONUtil() {
	}

	private static final Logger LOG = LoggerFactory.getLogger(JSONUtil.class);

	public static <T> String getJsonFromObject(T object) throws Exception {

		ObjectMapper mapper = new ObjectMapper();
		// Both Jackson exception types are subclasses of IOException, so they must be caught
		// before it, or their catch blocks would be unreachable.
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonGenerationException jGE) {
			LOG.error("Error while reading JSON generation, {}", jGE.getMessage());
			// Only the message is passed on, and the original exception is not attached as the
			// cause.
			throw new Exception(jGE.getMessage());
		} catch (JsonMappingException jsonMappingException) {
			LOG.error("Error while reading JSON mapping, {}", jsonMappingException.getMessage());
			throw new Exception(jsonMappingException.getMessage());
		} catch (IOException io) {
			LOG.error("Error while reading JSON data from request, {}", io.getMessage());
			throw new Exception(io.getMessage());
		}
	}

	public static <T> T getObjectFromJson(String jsonString, Class<T> clasz) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// clasz names the type that Jackson binds the JSON into, so the caller gets a T
			// without casting.
			return mapper.readValue(jsonString, clasz);
		} catch (JsonParseException jsonParseException) {
			LOG.error("Error while reading JSON parsing, {}", jsonParseException.getMessage());
			throw new Exception(jsonParseException.getMessage());
		} catch (JsonMappingException jsonMappingException) {
			LOG.error("Error while reading JSON mapping, {}", jsonMappingException.getMessage());
			throw new Exception(jsonMappingException.getMessage());
		} catch (IOException ioException) {
			LOG.error("Error while getting output stream from response, {}", ioException.getMessage());
			throw new Exception(ioException.getMessage());
		}
	}

}

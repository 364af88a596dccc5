package lormeTro;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings loaded from one properties file.
 */
public class PropertyUtils {

	private final Properties properties = new Properties();

	public PropertyUtils(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/**
	 * @return the value of the key, or null where it is not set
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

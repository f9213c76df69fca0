/*
 * Stand-in for the shared library's configuration: a Java system property, else the file named by
 * the "globalconfig" property (stubs/data/globalconfig.properties by default).
 */
package un.globalConfig.util;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import so.kernel.core.DataField;

public class GlobalConfigUtilities {

	private static Properties properties;

	public static synchronized String getProperty(String key) {
		if (properties == null) {
			properties = new Properties();
			try (Reader reader = Files.newBufferedReader(Path.of(System.getProperty("globalconfig", "stubs/data/globalconfig.properties")))) {
				properties.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return System.getProperty(key, properties.getProperty(key));
	}

	public static BigDecimal getBigDecimal(DataField field, String format, BigDecimal whenEmpty) {
		return field == null || field.getContent() == null ? whenEmpty : new BigDecimal(field.getString("").trim());
	}
}

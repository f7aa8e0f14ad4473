// Stand-in for the receipt platform's settings: fills a config's fields from <ebg.config.dir>/<bank login>.properties.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.Properties;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class EBConfigBuilder {
    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    public <T> T buildConfig(Class<T> type, String bankLogin) {
        Properties settings = new Properties();
        try (Reader reader = new FileReader(System.getProperty("ebg.config.dir") + "/" + bankLogin + ".properties")) {
            settings.load(reader);
            T config = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                field.set(config, settings.getProperty(field.getName()));
            }
            return config;
        } catch (Exception e) {
            throw new ReceiptException("settings of " + bankLogin + ": " + e, e);
        }
    }
}

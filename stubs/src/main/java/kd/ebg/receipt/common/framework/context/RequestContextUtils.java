// Stand-in for the receipt platform's request context: parameters kept for the current thread.
package kd.ebg.receipt.common.framework.context;

import java.util.HashMap;
import java.util.Map;

public class RequestContextUtils {
    private static final ThreadLocal<Map<String, String>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    public static void setRunningParam(String key, String value) {
        PARAMS.get().put(key, value);
    }

    public static String getRunningParam(String key) {
        return PARAMS.get().get(key);
    }

    public static void setZipName(String zipName) {
        setRunningParam("zipName", zipName);
    }
}

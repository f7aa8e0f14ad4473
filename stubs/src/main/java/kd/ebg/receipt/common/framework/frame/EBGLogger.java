// Stand-in for the receipt platform's logger: writes to the console.
package kd.ebg.receipt.common.framework.frame;

public class EBGLogger {
    private final String name;

    private EBGLogger(String name) {
        this.name = name;
    }

    public static EBGLogger getInstance() {
        return new EBGLogger("");
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(type.getSimpleName());
    }

    public void info(String msg) {
        System.out.println(name + " " + msg);
    }

    public void error(String msg) {
        System.err.println(name + " " + msg);
    }

    public void error(String msg, Throwable e) {
        error(msg + " " + e);
    }
}

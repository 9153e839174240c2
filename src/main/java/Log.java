/**
 * Console log lines; debug lines are printed only while GameController.showDebug is set.
 */
public class Log {
    public static void debug(String message) {
        if (GameController.showDebug) {
            System.out.println("DEBUG: " + message);
        }
    }

    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }
}

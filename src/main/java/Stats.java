import java.util.Vector;

/**
 * Scores handed in during this session.
 */
public class Stats {
    private static Vector scores = new Vector();

    public static void submitScore(int type, int stage, int level, int score) {
        scores.addElement(new int[]{type, stage, level, score});
    }

    public static void reset() {
        scores.removeAllElements();
    }

    /**
     * One line per score: type, stage, level and score.
     */
    public static String dump() {
        StringBuffer sb = new StringBuffer("stats: ").append(scores.size());
        for (int i = 0; i < scores.size(); ++i) {
            int[] s = (int[])scores.elementAt(i);
            sb.append('\n').append(s[0]).append(' ').append(s[1]).append(' ').append(s[2]).append(' ').append(s[3]);
        }
        return sb.toString();
    }
}

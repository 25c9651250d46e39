// Stand-in for the online score service, which can't be had here (see the README).
package scores;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the online score service, which can't be had here. It keeps, for as long as the
 * game runs, each leaderboard's best score and each event's latest value, and prints them when it
 * is asked to show them.
 */
public class ScoreService {
    private final Map<String, Long> leaderboards = new TreeMap<>();
    private final Map<String, Long> events = new TreeMap<>();

    public synchronized void submitScore(final String leaderboard, final long score) {
        leaderboards.merge(leaderboard, score, Math::max);
    }

    public synchronized void setEvent(final String event, final long value) {
        events.put(event, value);
    }

    public synchronized void showLeaderboards() {
        show("Leaderboards", leaderboards);
    }

    public synchronized void showEvents() {
        show("Events", events);
    }

    private static void show(final String title, final Map<String, Long> board) {
        System.out.println(title + ":");
        board.forEach((name, value) -> System.out.println("  " + name + " " + value));
    }
}

/*
 * Named loggers prefix each message with their name and forward it to the one shared target,
 * dropping it while no target is set.
 */
package DormeTo;

/**
 * Named loggers over one process-wide target; InternalConnection sets the target to its log.
 */
public class LogManager {
	public interface Target {
		void log(String message, int level);
	}

	public static volatile Target target;

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static class Logger {
		private final String name;

		Logger(String name) {
			this.name = name;
		}

		public void log(int level, String message) {
			Target t = target;
			if (t != null)
				t.log("[" + name + "] " + message, level);
		}
	}
}

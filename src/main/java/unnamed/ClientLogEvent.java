package unnamed;

/**
 * One client log entry sent to the server in a request's {@code <clientlog>}.
 */
final class ClientLogEvent {
	String time;
	String level;
	String className;
	String location;
	String name;
	String value;

	ClientLogEvent(String time, String level, String className, String location, String name, String value) {
		this.time = time;
		this.level = level;
		this.className = className;
		this.location = location;
		this.name = name;
		this.value = value;
	}
}

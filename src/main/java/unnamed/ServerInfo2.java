package unnamed;

public final class ServerInfo2 {
	public String version;
	public boolean secure;
	public String url;
	public String region;
	public String name;
	public String description;
}

package unnamed;

public interface ScreenListener
{
	void onEvent(PackageDetailsResponse line);
	void flush();
}

package unnamed;

public final class LabelHolder2 {
	public String name;
}

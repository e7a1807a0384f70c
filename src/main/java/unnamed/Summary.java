package unnamed;

public class Summary {
    public int code;
    public int weight;
    public String label;

    public Summary() {
    }
}

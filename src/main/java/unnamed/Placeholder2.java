package unnamed;

final class Placeholder2 {
}

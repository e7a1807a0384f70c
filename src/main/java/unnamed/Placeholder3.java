package unnamed;

final class Placeholder3 {
}

package unnamed;

/** The metadata of a ResourceInfo (nothing in the program reads its contents). */
public final class EdArrayHolder {
}

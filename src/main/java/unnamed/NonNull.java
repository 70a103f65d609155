package unnamed;

/** Marks a parameter or return value that is never null. */
public @interface NonNull {
}

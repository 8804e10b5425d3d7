package blob.annotations;

// Marks a class that is kept whole, under its own name
public @interface Keep {
}

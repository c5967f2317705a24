package type;

/**
 * Common parent of the scalar types, which RelType.isEquivTo accepts as single-attribute matches.
 */
public abstract class TipoBase extends Type {

public abstract String toString ();

public abstract boolean isEquivTo (Type type);

public abstract boolean isNull ();

}

/*
 * Holds one package-private name field and no behavior; the name starts out null.
 */
package DormeTo;

/** A named entity. */
public class Entity {
	String name;
}

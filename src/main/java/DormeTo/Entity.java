package DormeTo;

/** A named entity; equal to another entity of the same name. */
public class Entity {
	String name;

	public Entity(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Entity && java.util.Objects.equals(name, ((Entity) obj).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}

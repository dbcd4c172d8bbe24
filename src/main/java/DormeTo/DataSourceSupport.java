package DormeTo;

/** Marks a type that supports data sources. */
public interface DataSourceSupport {
}

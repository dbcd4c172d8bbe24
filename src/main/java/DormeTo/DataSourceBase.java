package DormeTo;

/** Marks a data source. */
public interface DataSourceBase {
}

package DormeTo;

/**
 * This interface provides a common base for types that implement DataSourceBase and DataSourceSupport.
 */
public interface DataSource2 extends DataSourceBase, DataSourceSupport
{
}

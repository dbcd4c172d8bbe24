/*
 * Both constructors fill the same four fields, and each derives the missing form of the type
 * through JDBCType.
 */
package DormeTo;

import java.sql.JDBCType;

/** A result column: name, SQL type (java.sql.Types) with its name, and size. */
public class ColumnDefinition {
	public String name;
	public String typeName;
	public int size;
	public int sqlType;

	public ColumnDefinition(String name, int size, int sqlType) {
		this.name = name;
		this.size = size;
		this.sqlType = sqlType;
		// JDBCType.valueOf throws IllegalArgumentException for a code that has no JDBCType
		// constant.
		this.typeName = JDBCType.valueOf(sqlType).getName();
	}

	public ColumnDefinition(String name, String typeName, int size) {
		this.name = name;
		this.typeName = typeName;
		this.size = size;
		// The name is upper-cased before lookup, so "varchar" gives Types.VARCHAR (12); an unknown
		// name throws.
		this.sqlType = JDBCType.valueOf(typeName.toUpperCase()).getVendorTypeNumber();
	}
}

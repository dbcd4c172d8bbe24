/*
 * Declares callbacks that report a status code with a message and that add column, field,
 * list-field and table definitions or free-text notes to a report.
 */
package DormeTo;

public interface ReportWriter {
    void reportCode(int code, String message);

    void addColumnDef(String name, String table, String type, String label, String description, String defaultValue, int size, int scale);

    void addFieldDef(String name, String type, String description, boolean required, String defaultValue, int size);

    void addListField(String name, String type, String[] values);

    void addTableDef(String name, String schema, String catalog, int rowCount, int columnCount, String description, String type, String remarks, boolean readOnly);

    void addNote(String note);
}

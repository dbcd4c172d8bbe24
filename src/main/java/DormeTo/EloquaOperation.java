/*
 * Runs the operation named in the request: it checks the name, builds an input record from the
 * request item and applies the general, write, export and custom-element inputs. It then passes
 * the record to a handler through the context, with this object as the row callback. For searches
 * it keeps the offset and next-page tokens seen in rows and, if any were found, emits them as a
 * one-row LastResultInfo table.
 */
package DormeTo;

public class EloquaOperation extends ElementQueryBase implements DataSource, Describable {
	private String offsetToken;
	private String nextToken;

	public void execute(RequestContext ctx) throws DataException {
		// Stored on the base class; onRow uses it to report each processed row.
		context = ctx;

		String operation = context.getAttribute("operation");
		if (StringUtil.isEmpty(operation)) {
			throw ErrorFactory.create("Operation", "No operation was specified for executeOperation.", new Object[0]);
		}

		// init input record
		DataRecord input = RecordFactory.fromItem(ctx.getItem());

		// Write preparation runs only for update and append, and before the general inputs.
		if ((operation.equals("eloquaUpdateRow")) || (operation.equals("eloquaAppendRow"))) {
			prepareWrite();
			applyWriteInputs(input);
		}

		applyInputs(input);

		if (operation.equals("CreateExportDefinition"))
			applyExportInputs(input);

		String elementName = input.getValue("elementName");
		if (!StringUtil.isEmpty(elementName) && elementName.startsWith("Custom_"))
			applyCustomElement(elementName, input);

		// Decided after any custom element inputs have been applied to the record.
		boolean isBulkApi = isBulkApi(input, elementName);

		if (operation.equals("eloquaSearch")) {
			input.setValue("depth", "complete");
			applySearchInputs(input, isBulkApi);

			if (isBulkApi) {
				((ServiceExecutor) context).run(new BulkExportHandler(), input, this);
			} else {
				((ServiceExecutor) context).run(new EntitySearch(), input, this);
			}
			
			// Empty unless some row carried both tokens; the last such row supplies the values.
			if (!StringUtil.isEmpty(offsetToken)) {
				TableHelper table = new TableHelper(context);
				table.setName("LastResultInfo");
				ColumnDefinition[] columns = new ColumnDefinition[]{					
					new ColumnDefinition("Offset", "VARCHAR", 255),
					new ColumnDefinition("NextToken", "VARCHAR", 255)
				};
				table.setColumns(columns);
				table.addRow("LastResultInfo", columns, new String[]{offsetToken, nextToken});
			}
		} else if (operation.equals("eloquaUpdateRow")) {
			// Row-level updates, inserts and deletes are refused when the bulk API is in use.
			if (isBulkApi) throw ErrorFactory.create("Method", "The operation '{0}' is not supported in Bulk API.", new Object[]{"UPDATE"});
			
			((ServiceExecutor) context).run(new UpdateRowOperation(), input, this);
		} else if (operation.equals("eloquaAppendRow")) {
			if (isBulkApi) throw ErrorFactory.create("Method", "The operation '{0}' is not supported in Bulk API.", new Object[]{"INSERT"});
			
			((ServiceExecutor) context).run(new InsertRowOperation(), input, this);
		} else if (operation.equals("eloquaDeleteRow")) {
			if (isBulkApi) throw ErrorFactory.create("Method", "The operation '{0}' is not supported in Bulk API.", new Object[]{"DELETE"});
			
			((ServiceExecutor) context).run(new DeleteRowOperation(), input, this);

		} else if (operation.equals("CreateExportDefinition")
				|| operation.equals("GetExportDefinition")
				|| operation.equals("DeleteExport")) {
			// Export definition operations work only through the bulk API.
			if (!isBulkApi) {
				throw ErrorFactory.create("BulkExport", "Bulk export failed: {0}", new Object[]{"Property UseBulkApi should be set to true"});
			}
			input.setValue("isProcedure", "true");
			((ServiceExecutor) context).run(new BulkExportHandler(), input, this);
			
		} else {
			throw ErrorFactory.create("Operations", "The following operation is not supported: {0}", new Object[]{operation});
		}
	}

	/**
	 * Gives an empty description.
	 */
	public String describe() {
		return "";
	}

	public void onRow(DataRecord row) throws DataException {
		context.rowProcessed();
		
		String currentToken = row.getValue("EloquaOffset");
		String outputToken = row.getValue("rows@next");
		// A row overwrites the tokens only when it has both, so rows without paging data keep
		// earlier values.
		if (!StringUtil.isEmpty(currentToken) && !StringUtil.isEmpty(outputToken)) {
			this.offsetToken = currentToken;
			this.nextToken = outputToken;
		}
	}

}

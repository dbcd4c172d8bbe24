package DormeTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a script run gives back: the rows it pushed, and the named tables its ops added. */
public class ResultSink {
	public final List<TokenResponse> rows = new ArrayList<TokenResponse>();
	public final Map<String, List<TokenResponse>> tables = new LinkedHashMap<String, List<TokenResponse>>();
	public final Map<String, ColumnDefinition[]> tableColumns = new LinkedHashMap<String, ColumnDefinition[]>();

	public void push(TokenResponse row) {
		rows.add(row);
	}
}

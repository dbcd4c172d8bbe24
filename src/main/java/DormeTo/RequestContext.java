/*
 * Hands the page, input item, output record and row receiver unchanged to ActionContext and adds
 * nothing of its own.
 */
package DormeTo;

import java.util.function.Consumer;

/** The context an op receives (see ActionContext). */
public class RequestContext extends ActionContext {
	public RequestContext(PageContext page, TokenResponse input, DataRecord output, Consumer<DataRecord> receiver) {
		super(page, input, output, receiver);
	}
}

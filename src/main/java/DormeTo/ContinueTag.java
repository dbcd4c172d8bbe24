package DormeTo;

/**
 * inner tag for <code>rsb:loop</code>, controls loop flow.
 */
public class ContinueTag implements ImportHandler {
	
	private TagContext tagContext;

	/**
	 * rsb:continue takes no attributes, and any attribute fails at construction.
	 */
	public ContinueTag(TagContext ctx) throws TagException { 
		tagContext = ctx;
		if ((ctx.attributes != null) && (ctx.attributes.size() != 0)) {
			throw new TagException(
				"rsb:continue",
				"rsb:continue should not have any attributes.",
				tagContext
			);
		}
	}

	/**
	 * Never returns normally. Output is closed and loop state restored before the exception
	 * leaves.
	 */
	public void execute(PageContext pageContext) throws ContinueException {	
		// make sure buffer is closed
		pageContext.closeBuffer();
		// re-init to loop entry state
		pageContext.restoreState(tagContext.loopEntryState);
		// throw special exception to be caught by looptag
		throw new ContinueException(tagContext);
	}	
}

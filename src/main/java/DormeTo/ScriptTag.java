/*
 * Runs rsb: keywords against a PageContext. The constructor resolves the keyword and compiles each
 * attribute into a ValueExpression, which process evaluates at run time before branching by kind.
 * script, equals, call and loop re-enter runChildren for nested tags. call pushes one item per row
 * its op emits, and loop catches what continue and break throw.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The keywords the catalog's scripts use: rsb:script (a block run for its method only, matched
 * ignoring case), rsb:info (metadata, skipped when run), rsb:set, rsb:call, rsb:push, rsb:equals,
 * rsb:throw; and rsb:loop, the loop rsb:continue serves.
 */
public class ScriptTag implements ImportHandler {
	private static final String[] KINDS = { "script", "info", "set", "call", "push", "equals", "throw", "loop" };
	private final TagContext tag;
	private final String kind;
	private final HashMap<String, ValueExpression> attrs = new HashMap<String, ValueExpression>();

	public ScriptTag(TagContext tag) throws TagException {
		this.tag = tag;
		// The keyword is the text after the first colon, lowercased: "rsb:Set" gives "set".
		String k = tag.name.substring(tag.name.indexOf(':') + 1).toLowerCase();
		String found = null;
		for (String known : KINDS)
			if (known.equals(k))
				found = known;
		if (found == null)
			throw new TagException(tag.name, "Unknown keyword " + tag.name + ".", tag);
		kind = found;
		// process does nothing for info, so its attributes are never compiled.
		if (!kind.equals("info"))
			for (Attribute a : tag.attributes)
				attrs.put(a.getName().toLowerCase(), new ValueExpression(a.getValue(), tag));
	}

	private String eval(PageContext page, String name) {
		ValueExpression e = attrs.get(name);
		return e == null ? null : e.evaluate(page);
	}

	public static void runChildren(TagContext tag, PageContext page) throws ActionException {
		// Only children with a handler run; children of a non-rsb element are not reached from
		// here.
		for (TagContext child : new ArrayList<TagContext>(tag.getChildren()))
			if (child.handler != null)
				((ImportHandler) child.handler).process(page);
	}

	public void process(PageContext page) throws ActionException {
		page.setLocation(tag.location);
		if (kind.equals("script")) {
			String method = eval(page, "method");
			// Without a method attribute the block runs for every method.
			if (method == null || method.equalsIgnoreCase(page.getMethod()))
				runChildren(tag, page);
		} else if (kind.equals("set")) {
			set(page);
		} else if (kind.equals("call")) {
			call(page);
		} else if (kind.equals("push")) {
			push(page);
		} else if (kind.equals("equals")) {
			String actual = page.lookup(eval(page, "attr"));
			// The comparison is case-sensitive, and a missing item value skips the children.
			if (actual != null && actual.equals(eval(page, "value")))
				runChildren(tag, page);
		} else if (kind.equals("throw")) {
			throw new ActionException(eval(page, "code"), eval(page, "desc"));
		} else if (kind.equals("loop")) {
			loop(page);
		}
	}

	/** The item an "item.attr" name writes to (made when missing), or the current item. */
	private TokenResponse target(PageContext page, String ref) {
		int dot = ref.indexOf('.');
		// Example: "out.id" writes key "id" on item out, creating out if needed, while "id" writes
		// on the current item.
		if (dot < 0)
			return page.currentItem();
		String name = ref.substring(0, dot);
		TokenResponse item = page.item(name);
		if (item == null)
			page.setItem(name, item = new VariableScope(name, null));
		return item;
	}

	private void set(PageContext page) {
		String ref = eval(page, "attr");
		if (ref == null)
			throw new TagException(tag.name, "Attribute 'attr' must be specified for rsb:set.", tag);
		String item = eval(page, "item");
		// item="row" with attr="id" becomes "row.id".
		if (item != null)
			ref = item + "." + ref;
		String value = eval(page, "value");
		// Without a dot, indexOf gives -1 and the key is the whole ref; an absent value is stored
		// as "".
		target(page, ref).set(ref.substring(ref.indexOf('.') + 1), value == null ? "" : value);
	}

	private void call(final PageContext page) {
		String opName = eval(page, "op");
		final Describable op = page.getEngine().createOp(opName);
		if (op == null)
			throw new ActionException("rsb:call", "Unknown operation " + opName + ".");
		String inputName = eval(page, "input");
		TokenResponse input = inputName == null ? page.currentItem() : page.item(inputName);
		if (input == null)
			throw new ActionException("rsb:call", "The item " + inputName + " does not exist.");
		String out = eval(page, "out");
		// out takes precedence over output; with neither, each row is reachable only as the
		// current item.
		final String outName = out != null ? out : eval(page, "output");
		final String ignore = eval(page, "ignoreprefix");
		// The receiver runs once per emitted row: the row becomes the current item for this tag's
		// children, and finally pops it even when a child throws.
		op.execute(new RequestContext(page, input, new DataRecord(), row -> {
			VariableScope item = new VariableScope(outName, null);
			for (String name : row.getNames())
				if (ignore == null || !TokenResponse.matches(name, ignore + "*"))
					for (Object v : row.entry(name).values)
						item.add(name, v);
			if (outName != null)
				page.setItem(outName, item);
			page.pushItem(item);
			try {
				runChildren(tag, page);
			} finally {
				page.popItem();
			}
		}));
	}

	private void push(PageContext page) {
		String name = eval(page, "item");
		TokenResponse item = name == null ? page.currentItem() : page.item(name);
		if (item == null)
			throw new ActionException("rsb:push", "The item " + name + " does not exist.");
		TokenResponse row = new TokenResponse();
		// A new row filled through addAll is pushed, not the item itself.
		row.addAll(item);
		page.getResult().push(row);
	}

	/** Runs the children "count" times; rsb:continue goes on with the next pass, rsb:break ends. */
	private void loop(PageContext page) {
		// count goes through StringUtil.parseInt with 0 as the second argument; a count of zero or
		// less runs no pass.
		int count = StringUtil.parseInt(eval(page, "count"), 0);
		try {
			for (int i = 0; i < count; i++) {
				// Each pass gives this loop's rsb:continue tags the state saved at the start of
				// the pass; nested loops are skipped so their continue tags keep their own state.
				markContinues(tag, page.saveState());
				try {
					runChildren(tag, page);
				} catch (ContinueException e) {
				}
			}
		} catch (BreakException e) {
		}
	}

	private static void markContinues(TagContext t, Object state) {
		for (TagContext c : t.getChildren()) {
			if (c.handler instanceof ContinueTag)
				c.loopEntryState = state;
			else if (!(c.handler instanceof ScriptTag && ((ScriptTag) c.handler).kind.equals("loop")))
				markContinues(c, state);
		}
	}
}

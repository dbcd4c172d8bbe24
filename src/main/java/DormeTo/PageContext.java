/*
 * Holds the per-run state a script is evaluated against. Named items live in a map keyed by
 * lowercased name, so lookups ignore case. A list serves as the stack of current items that
 * unqualified references use. enterScope and exitScope count nesting so getVariable gives each
 * level its own name. saveState and restoreState unwind the stack and the depth together.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One run of a script: its method, its items by name (ignoring case), the stack of current items
 * and the rows it pushes. It also answers the ops' language service.
 */
public class PageContext implements LanguageService {
	private final ScriptEngine engine;
	private final String method;
	private final ResultSink result;
	/**
	 * setItem and item always lowercase the key, so "Row" and "row" name one entry.
	 */
	private final HashMap<String, TokenResponse> items = new HashMap<String, TokenResponse>();
	/**
	 * Used as a stack whose last element is the current item; popItem and setCurrentScope on an
	 * empty stack throw IndexOutOfBoundsException.
	 */
	private final List<TokenResponse> current = new ArrayList<TokenResponse>();
	private int depth;
	private Object location;

	public PageContext(ScriptEngine engine, String method, ResultSink result) {
		this.engine = engine;
		this.method = method;
		this.result = result;
	}

	public ScriptEngine getEngine() {
		return engine;
	}

	public String getMethod() {
		return method;
	}

	public ResultSink getResult() {
		return result;
	}

	public TokenResponse item(String name) {
		return items.get(name.toLowerCase());
	}

	public void setItem(String name, TokenResponse item) {
		items.put(name.toLowerCase(), item);
	}

	/** The item as a VariableScope (read through when it is a plain TokenResponse), or null. */
	private static VariableScope scope(TokenResponse item, String name) {
		// A null item stays null through the cast and a VariableScope is returned as is; anything
		// else gets a new wrapper on each call.
		if (item == null || item instanceof VariableScope)
			return (VariableScope) item;
		return new VariableScope(name, item);
	}

	public VariableScope getItem(String name) {
		return scope(item(name), name);
	}

	public VariableScope findItem(String name) {
		return getItem(name);
	}

	public TokenResponse currentItem() {
		return current.isEmpty() ? null : current.get(current.size() - 1);
	}

	public VariableScope getCurrentItem() {
		return scope(currentItem(), null);
	}

	public void pushItem(TokenResponse item) {
		current.add(item);
	}

	public void popItem() {
		current.remove(current.size() - 1);
	}

	public void setCurrentScope(VariableScope scope) {
		current.set(current.size() - 1, scope);
	}

	/** The value of "item.attr", or of "attr" on the current item; null when absent. */
	public String lookup(String ref) {
		int dot = ref.indexOf('.');
		// Without a dot the whole ref is an attribute of the current item; otherwise the text
		// before the first dot names the item and the rest is the attribute, so "row.a.b" asks row
		// for "a.b".
		TokenResponse item = dot < 0 ? currentItem() : item(ref.substring(0, dot));
		if (item == null)
			throw new EvalException(ref, "The item " + (dot < 0 ? "" : ref.substring(0, dot)) + " does not exist.");
		return item.get(dot < 0 ? ref : ref.substring(dot + 1));
	}

	public void enterScope() {
		depth++;
	}

	public void exitScope() {
		depth--;
	}

	/** A per-scope variable: its name with the scope depth, e.g. "_enum" then "_enum2" nested. */
	public String getVariable(String name) {
		// Depths 0 and 1 share the bare name, so only nesting beyond the first scope adds a
		// suffix: depth 3 turns "_enum" into "_enum3".
		return depth <= 1 ? name : name + depth;
	}

	/** The item of that name, made empty the first time. */
	public VariableScope getScope(String name) {
		VariableScope s = getItem(name);
		if (s == null)
			setItem(name, s = new VariableScope(name, null));
		return s;
	}

	public Object saveState() {
		// Only the stack height and the depth are saved, not the items map or the values on the
		// stack.
		return new int[] { current.size(), depth };
	}

	/** Goes back to a state saveState gave: the current items and scope depth of that time. */
	public void restoreState(Object state) {
		int[] s = (int[]) state;
		while (current.size() > s[0])
			popItem();
		depth = s[1];
	}

	public void setLocation(Object location) {
		this.location = location;
	}

	// The engine keeps no text output, so a statement has nothing to begin and output nothing to
	// flush, write or close.
	public void beginStatement() {
	}

	public void flush() {
	}

	public void writeTag(String name) {
	}

	public void closeBuffer() {
	}

	public TokenResponse getElement(String name) {
		return item(name);
	}

	public TokenResponse getSettings(String name) {
		return item(name);
	}
}

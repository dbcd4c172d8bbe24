/*
 * Two settings a renderer reads to decide how variables are written.
 */
package DormeTo;

/** How Token.render writes a variable: "?" when raw, else the prefix and the variable's name. */
public interface RenderContext {
	boolean isRaw();

	String getVariablePrefix();
}

/*
 * Answers namespace questions from a list of attribute maps, one per open element, where the last
 * map is the current element. The list is kept by reference, so changes made by its creator show
 * here. The collect and lookup methods count only xmlns and xmlns:-prefixed keys as declarations.
 * resolve takes any key and searches from the innermost scope outward.
 */
package DormeTo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The namespace declarations (xmlns, xmlns:p) of the open elements of an XmlProcessor. */
class NamespaceResolver {
    private final ArrayList<Map<String, String>> scopes;

    NamespaceResolver(ArrayList<Map<String, String>> scopes) {
        this.scopes = scopes;
    }

    private static boolean isDeclaration(String name) {
        return name.equals("xmlns") || name.startsWith("xmlns:");
    }

    /** The declarations of the current element. */
    public void collectNamespaceKeys(StringList keys) {
        for (String name : scopes.get(scopes.size() - 1).keySet())
            if (isDeclaration(name))
                keys.add(name);
    }

    /** The declarations in scope from the ancestors that the current element does not redeclare. */
    public void collectAncestorNamespaces(StringList keys) {
        for (String name : ancestorDeclarations().keySet())
            keys.add(name);
    }

    public boolean lookupNamespace(String key, TextBuffer out) {
        String value = scopes.get(scopes.size() - 1).get(key);
        // Looks only at the current element; a key that is present but is not a declaration, such
        // as an ordinary attribute, gives false.
        if (value == null || !isDeclaration(key))
            return false;
        out.append(value);
        return true;
    }

    public boolean lookupAncestorNamespace(String key, TextBuffer out) {
        String value = ancestorDeclarations().get(key);
        if (value == null)
            return false;
        out.append(value);
        return true;
    }

    /**
     * Walks from outermost to innermost, so a key declared at several levels keeps the innermost
     * value. put replaces the value, while LinkedHashMap keeps the order of the first insertion.
     */
    private Map<String, String> ancestorDeclarations() {
        Map<String, String> found = new LinkedHashMap<String, String>();
        Map<String, String> own = scopes.get(scopes.size() - 1);
        for (int i = 0; i < scopes.size() - 1; i++)
            for (Map.Entry<String, String> e : scopes.get(i).entrySet())
                if (isDeclaration(e.getKey()) && !own.containsKey(e.getKey()))
                    found.put(e.getKey(), e.getValue());
        return found;
    }

    /** The namespace a declaration key stands for where the parser is, or null. */
    String resolve(String key) {
        for (int i = scopes.size() - 1; i >= 0; i--)
            if (scopes.get(i).containsKey(key))
                return scopes.get(i).get(key);
        return null;
    }
}

/*
 * Holds an XML namespace uri and prefix, with a strict flag, as a node. It renders as an xmlns
 * attribute and compares equal to plain strings by uri.
 */
package DormeTo;

public class XmlNamespace extends XmlNodeBase {
    private String uri;
    private String prefix;
    private boolean strict;

    public XmlNamespace() {
        // The default namespace has an empty uri and an empty prefix.
        this("", "");
    }

    public XmlNamespace(String uri, String prefix) {
        this.uri = uri;
        this.prefix = prefix;
    }

    public String getUri() {
        return this.uri;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof String) {
            String text = (String)other;
            // For text containing a colon after the first character, both sides get the same
            // prefix, so the result still depends only on text matching the uri; "a:b" matches the
            // uri "a:b".
            if (text.indexOf(":") > 0) {
                String qualified = this.prefix + ":" + text;
                String own = this.prefix + ":" + this.uri;
                return qualified.equals(own);
            } else {
                return text.equals(this.uri);
            }
        } else {
            return super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("xmlns");
        // The prefix "xmlns" renders as xmlns="uri"; the prefix "p" renders as xmlns:p="uri".
        if (!this.prefix.equals("xmlns")) {
            buffer.append(":" + this.prefix);
        }

        buffer.append("=\"" + this.uri + "\"");
        return buffer.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean matchesUri(String uri) {
        return TextUtil.matches(this.uri, uri);
    }
}

/*
 * Tag handler that rejects any attributes when constructed; on execute it flushes the page, writes
 * its own tag name, then throws BreakException to stop the surrounding processing.
 */
package DormeTo;

public class BreakTag implements ImportHandler {
    private TagContext element;

    public BreakTag(TagContext definition) throws TagException {
        element = definition;

        if (element.attributes != null && element.attributes.size() != 0)
            throw new TagException("rsb:break", "rsb:break should not have any attributes.", element);
    }

    public void execute(PageContext page) throws BreakException {
        page.flush();
        page.writeTag(element.name);

        throw new BreakException(element);
    }
}

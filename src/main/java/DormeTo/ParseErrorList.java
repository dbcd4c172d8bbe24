package DormeTo;

import java.util.ArrayList;

/**
 * The messages of the key blocks that could not be parsed.
 */
class ParseErrorList extends ArrayList<String> {
}

package DormeTo;

/** Base of handler classes. */
class BaseHandler {
}

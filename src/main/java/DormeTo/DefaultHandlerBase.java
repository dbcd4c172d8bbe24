package DormeTo;

/** Base of DefaultHandlerStub. */
class DefaultHandlerBase {
}

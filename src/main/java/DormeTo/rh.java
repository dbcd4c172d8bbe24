package DormeTo;

/** Base of DefaultHandlerStub (the name is the one the code gives it). */
class rh {
}

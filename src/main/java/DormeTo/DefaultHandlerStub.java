/*
 * Empty subclass that takes all of its behaviour from DefaultHandlerBase.
 */
package DormeTo;

class DefaultHandlerStub extends DefaultHandlerBase {
}

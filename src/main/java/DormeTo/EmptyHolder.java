/*
 * Declares an empty package-private class with no members.
 */
package DormeTo;

class EmptyHolder {}

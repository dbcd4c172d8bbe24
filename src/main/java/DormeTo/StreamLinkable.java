/*
 * A Linkable that can also be attached to another Linkable acting as its sink.
 */
package DormeTo;

interface StreamLinkable extends Linkable {

  void attach(Linkable sink);

}
